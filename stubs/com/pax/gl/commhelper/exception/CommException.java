package com.pax.gl.commhelper.exception;

/**
 * Stand-in for the PAX GL comm helper's error type.
 */
public class CommException extends Exception {
    public CommException(String message) {
        super(message);
    }
}
