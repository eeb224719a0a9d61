/*
 * Runs a store lookup against the payment server on a background thread and saves the resulting
 * server settings in the stored configuration. The static factories build a Credential whose map
 * is keyed by parameter names. authenticate copies that map into its own CDTEFMobile, blanks the
 * stored server and store fields, and runs the lookup. When the result code is 0, it writes back
 * the HTTP settings or the IP and port settings, plus the CNPJ. The caller gets the outcome
 * through Callback as a Result that reads its values from that same CDTEFMobile.
 */
package com.belrelia.dtefmobile.sdk;

import android.content.Context;

import com.belrelia.dtefmobile.CDTEFMobile;
import com.belrelia.dtefmobile.config.CConfig;
import com.belrelia.dtefmobile.model.ParameterType;
import com.belrelia.dtefmobile.model.TransactionType;
import com.belrelia.dtefmobile.provider.TransactionProviderType;

import java.util.HashMap;
import java.util.Map;

public class Auth {
    private final UICallback uiCallback;
    private final CDTEFMobile cdtefMobile;

    /**
     * Each Auth creates its own CDTEFMobile, so parameters set here stay within this instance.
     */
    public Auth(Context context, UICallback uiCallback) {
        this.uiCallback = uiCallback;
        this.cdtefMobile = new CDTEFMobile();
        this.cdtefMobile.setContext(context);
    }

    public void authenticate(final Credential credential, final Callback callback) {
        // The credential's parameters are copied on the caller's thread, before the worker starts.
        for (Map.Entry<String, String> entry : credential.getParameters().entrySet()) {
            cdtefMobile.setParameter(entry.getKey(), entry.getValue());
        }
        Thread thread = new Thread() {
            @Override
            public void run() {
                CConfig config = new CConfig(cdtefMobile.getContext());
                // Because these fields are blanked before the lookup, a non-zero result leaves
                // them empty as far as this method is concerned.
                config.putString("HTTPServidor", "");
                config.putString("SenhaHTTPServidor", "");
                config.putString("IPServidor", "");
                config.putString("PortaServidor", "");
                config.putString("environment", "");
                config.putString("CNPJESTAB", "");
                config.putString("NUMPDV", "");
                config.putString("NUMLOJA", "");
                config.putString("NUMESTAB", "");
                int resultCode = cdtefMobile.executeTransactionX(TransactionType.CONSULTA_LOJA_DTEF, new PromptXToUICallback(uiCallback, true));
                // Only result code 0 counts as success, both here and in the isSuccess flag passed
                // to the callback.
                if (resultCode == 0) {
                    if (credential.isHttps) {
                        config.putString("HTTPServidor", credential.getParameter(ParameterType.HTTP_SERVIDOR));
                        config.putString("SenhaHTTPServidor", credential.getParameter(ParameterType.SENHA_HTTP_SERVIDOR));
                        // The environment marker is written only for SANDBOX, so for any other
                        // environment it keeps the empty value from the reset.
                        if (Environment.SANDBOX == credential.environment) {
                            config.putString("environment", Environment.SANDBOX.name());
                        }
                    } else {
                        config.putString("IPServidor", credential.getParameter(ParameterType.IP_SERVIDOR));
                        config.putString("PortaServidor", credential.getParameter(ParameterType.PORTA_SERVIDOR));
                    }
                    config.putString("CNPJESTAB", credential.getParameter(ParameterType.CNPJ_AUTOMACAO));
                }
                Result result = new Result(cdtefMobile, resultCode);
                // onResult runs on this worker thread and not on the caller's, so any Android UI
                // work it does must be posted to the main thread.
                callback.onResult(resultCode == 0, result);
            }
        };
        thread.start();
    }

    public interface Callback {
        void onResult(boolean isSuccess, Result result);
    }

    public static class AuthCredential {
        /**
         * Builds an HTTPS credential whose server URL is environment.getValue(), and sets
         * environment so that authenticate can write the sandbox marker.
         */
        public static Credential getCredential(Environment environment, String cnpj, String appToken) {
            Credential credential = new Credential();
            credential.isHttps = true;
            credential.environment = environment;
            credential.add(ParameterType.HTTP_SERVIDOR, environment.getValue());
            credential.add(ParameterType.CNPJ_AUTOMACAO, cnpj);
            credential.add(ParameterType.SENHA_HTTP_SERVIDOR, appToken);
            credential.add(ParameterType.TIPO_SERVIDOR_TEF, "" + TransactionProviderType.DTEF.getValue());
            return credential;
        }
    }

    public static class CustomCredential {

        /**
         *
         * @param address IP_SERVIDOR ou HTTP_SERVIDOR
         * @param portOrToken PORTA_SERVIDOR ou SENHA_HTTP_SERVIDOR
         * @param cnpjAutomacao CNPJ automação
         */
        public static Credential getCredential(String address, String portOrToken, String cnpjAutomacao) {

            Credential credential = new Credential();
            if (address.toUpperCase().contains("HTTP")) {
                credential.isHttps = true;
                credential.add(ParameterType.HTTP_SERVIDOR, address);
                credential.add(ParameterType.CNPJ_AUTOMACAO, cnpjAutomacao);
                credential.add(ParameterType.SENHA_HTTP_SERVIDOR, portOrToken);
            } else {
                credential.isHttps = false;
                credential.add(ParameterType.IP_SERVIDOR, address);
                credential.add(ParameterType.PORTA_SERVIDOR, portOrToken + "");
                credential.add(ParameterType.CNPJ_AUTOMACAO, cnpjAutomacao);
                credential.add(ParameterType.TIPO_SERVIDOR_TEF, TransactionProviderType.DTEF.getValue() + "");
            }
            return credential;
        }
    }

    /**
     * Entries are keyed by ParameterType.getValue(), so both getParameter overloads see the same
     * data, and a repeated add replaces the earlier value.
     */
    public static class Credential {
        private Environment environment;
        private final Map<String, String> parameters = new HashMap<>();
        private boolean isHttps = true;

        Credential() {
        }

        void add(ParameterType key, String value) {
            this.parameters.put(key.getValue(), value);
        }

        /**
         * Returns the live map itself, not a copy.
         */
        Map<String, String> getParameters() {
            return parameters;
        }

        String getParameter(ParameterType key) {
            return this.parameters.get(key.getValue());
        }

        String getParameter(String key) {
            return this.parameters.get(key);
        }
    }

    /**
     * The getters read from the CDTEFMobile at call time, so they return whatever values that
     * instance holds at that moment.
     */
    public static class Result {
        private final CDTEFMobile cdtefMobile;
        private final int resultCode;

        public Result(CDTEFMobile cdtefMobile, int resultCode) {
            this.cdtefMobile = cdtefMobile;
            this.resultCode = resultCode;
        }

        public int getResultCode() {
            return resultCode;
        }

        public TransactionType getType() {
            // Always reports the store lookup type, whatever resultCode holds.
            return TransactionType.CONSULTA_LOJA_DTEF;
        }

        public String getCompanyCode() {
            return this.cdtefMobile.getParameter(ParameterType.NUMERO_EMPRESA);
        }

        public String getStoreCode() {
            return this.cdtefMobile.getParameter(ParameterType.NUMERO_LOJA);
        }

        public String getPointOfSale() {
            return this.cdtefMobile.getParameter(ParameterType.NUMERO_PDV);
        }

        public String getParameter(String key) {
            return this.cdtefMobile.getParameter(key);
        }

        public String getParameter(ParameterType key) {
            return this.cdtefMobile.getParameter(key);
        }
    }
}
