package com.belrelia.dtefmobile.provider;

/**
 * Providers a configuration can pick; the value, as text, is what TIPO_SERVIDOR_TEF holds.
 */
public enum TransactionProviderType {
    DTEF(0),
    SITEF(1),
    CIELO_MOBILE(2),
    POYNT_REDE(3),
    GETNET_POSDIGITAL(4),
    RENVAFEN(5);

    private final int value;

    TransactionProviderType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public String getIdxConfig() {
        return String.valueOf(value);
    }
}
