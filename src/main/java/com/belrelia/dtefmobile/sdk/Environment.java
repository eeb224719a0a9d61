package com.belrelia.dtefmobile.sdk;

/**
 * DTEF server environments; the value is the server's HTTPS address, taken from the system
 * property the environment names ("" when it is not set).
 */
public enum Environment {
    SANDBOX("dtef.sandbox.url"),
    PRODUCTION("dtef.production.url");

    private final String setting;

    Environment(String setting) {
        this.setting = setting;
    }

    public String getValue() {
        return System.getProperty(setting, "");
    }
}
