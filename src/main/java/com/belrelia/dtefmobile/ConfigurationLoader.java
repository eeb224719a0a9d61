package com.belrelia.dtefmobile;

import com.belrelia.dtefmobile.config.CConfig;
import com.belrelia.dtefmobile.config.Configuration;
import com.belrelia.dtefmobile.model.ParameterType;
import com.belrelia.dtefmobile.provider.TransactionProviderType;

/**
 * Builds the Configuration from the parameters of the last CDTEFMobile created and, for what they
 * leave unset, from the settings stored in CConfig.
 */
public class ConfigurationLoader {
    private static final String TIMEOUT_HOST = "30";

    private static CDTEFMobile cdtefMobile;

    public static void init(CDTEFMobile cdtefMobile) {
        ConfigurationLoader.cdtefMobile = cdtefMobile;
    }

    public static Configuration get() {
        CConfig cConfig = new CConfig(cdtefMobile.getContext());

        String serverHost = read(cConfig, ParameterType.HTTP_SERVIDOR);
        if (serverHost.isEmpty()) {
            serverHost = read(cConfig, ParameterType.IP_SERVIDOR);
        }

        TransactionProviderType providerType = TransactionProviderType.DTEF;
        String sTipoServidor = cdtefMobile.getParameter(ParameterType.TIPO_SERVIDOR_TEF);
        for (TransactionProviderType type : TransactionProviderType.values()) {
            if (String.valueOf(type.getValue()).equals(sTipoServidor)) {
                providerType = type;
            }
        }

        return new Configuration(serverHost,
                read(cConfig, ParameterType.SENHA_HTTP_SERVIDOR),
                read(cConfig, ParameterType.CNPJ_AUTOMACAO),
                TIMEOUT_HOST,
                providerType,
                "1".equals(cConfig.getString("PinPadAtivo", "0")),
                read(cConfig, ParameterType.PDV));
    }

    /**
     * The parameter when set and not empty, else the stored setting of the same key, else "".
     */
    private static String read(CConfig cConfig, ParameterType key) {
        String value = cdtefMobile.getParameter(key);
        if (value == null || value.isEmpty()) {
            value = cConfig.getString(key.getValue(), "");
        }
        return value == null ? "" : value;
    }
}
