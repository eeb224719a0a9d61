package com.alnolix.lar.bc;

/**
 * Receives the result of a pinpad command that was started.
 */
public interface PinpadOutputHandler {
    void onPinpadResult(PinpadOutput output);
}
