package com.belrelia.dtefmobile.sdk;

/**
 * DTEF server environments; the value is the server's HTTPS address.
 */
public enum Environment {
    SANDBOX("https://sandbox.dtef.belrelia.com.br/dtef"),
    PRODUCTION("https://dtef.belrelia.com.br/dtef");

    private final String value;

    Environment(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
