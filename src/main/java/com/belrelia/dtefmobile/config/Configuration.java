/*
 * Immutable settings for one call. Every field is final and set once in the constructor, and each
 * getter returns the stored value as it is.
 */
package com.belrelia.dtefmobile.config;

import com.belrelia.dtefmobile.provider.TransactionProviderType;

/**
 * Server, store and provider settings in force for one call, as ConfigurationLoader reads them.
 */
public class Configuration {
    private final String serverHost;
    /**
     * ConfigurationLoader fills this from SENHA_HTTP_SERVIDOR, or "" when it is unset.
     */
    private final String tokenHttp;
    private final String cnpj;
    /**
     * Kept as text because the loader passes the constant "30" as a string.
     */
    private final String timeoutHost;
    /**
     * ConfigurationLoader falls back to DTEF when TIPO_SERVIDOR_TEF matches no provider value.
     */
    private final TransactionProviderType transactionProviderType;
    /**
     * ConfigurationLoader sets this to true only when the stored PinPadAtivo setting is exactly
     * "1".
     */
    private final boolean pinpadEnabled;
    /**
     * Comes from the PDV parameter, else from the stored setting, else "".
     */
    private final String terminalNumber;

    public Configuration(String serverHost, String tokenHttp, String cnpj, String timeoutHost,
                         TransactionProviderType transactionProviderType, boolean pinpadEnabled,
                         String terminalNumber) {
        this.serverHost = serverHost;
        this.tokenHttp = tokenHttp;
        this.cnpj = cnpj;
        this.timeoutHost = timeoutHost;
        this.transactionProviderType = transactionProviderType;
        this.pinpadEnabled = pinpadEnabled;
        this.terminalNumber = terminalNumber;
    }

    /**
     * The HTTPS address, else the IP address of the server; "" when neither is set.
     */
    public String getServerHost() {
        return serverHost;
    }

    public String getTokenHttp() {
        return tokenHttp;
    }

    public String getCnpj() {
        return cnpj;
    }

    /**
     * Seconds, as text.
     */
    public String getTimeoutHost() {
        return timeoutHost;
    }

    public TransactionProviderType getTransactionProviderType() {
        return transactionProviderType;
    }

    public boolean isPinpadEnabled() {
        return pinpadEnabled;
    }

    public String getTerminalNumber() {
        return terminalNumber;
    }
}
