package com.belrelia.dtefmobile.sdk;

/**
 * One piece of the data shown with a QR code.
 */
public class Tag {
    private final String value;

    public Tag(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
