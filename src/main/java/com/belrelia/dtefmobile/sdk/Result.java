package com.belrelia.dtefmobile.sdk;

/**
 * Answer to an input or confirmation request from UICallback.
 */
public interface Result {
    void success(String data);

    void canceled();

    void returnLastStep();
}
