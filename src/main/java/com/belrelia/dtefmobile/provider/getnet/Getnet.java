/*
 * Groups the fixed strings exchanged with the Getnet POS Digital app into enums: the deep link,
 * the request extra keys, the answer extra keys, and the payment and credit type values. Each
 * constant wraps one string and hands it back from getValue.
 */
package com.belrelia.dtefmobile.provider.getnet;

/**
 * Names used in the requests to the Getnet POS Digital app.
 */
public class Getnet {

    public enum Transaction {
        /**
         * GetnetBuilder.build parses this value into the data URI of an ACTION_VIEW Intent.
         */
        PAYMENT("getnet://pagamento/payment");

        private final String value;

        Transaction(String value) {
            this.value = value;
        }

        /**
         * The deep link that opens the app.
         */
        public String getValue() {
            return value;
        }
    }

    /**
     * Keys of the extras a request carries along with the deep link.
     */
    public enum Request {
        AMOUNT("amount"),
        PAYMENT_TYPE("paymentType"),
        CREDIT_TYPE("creditType"),
        INSTALLMENTS("installments"),
        EXTRA_SCREENS("extraScreens"),
        DISABLE_TYPED_TRANSACTION("disableTypedTransaction"),
        DISABLE_MAG_STRIPE("disableMagStripe");

        private final String value;

        Request(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Extras of the app's answer.
     */
    public enum Response {
        /**
         * GetnetPosDigitalProvider copies each of these extras, when present, into a CDTEFMobile
         * parameter; for example, RESULT becomes CODIGO_RESPOSTA and RESULT_DETAILS becomes
         * MENSAGEM_ERRO.
         */
        RESULT("result"),
        RESULT_DETAILS("resultDetails"),
        NSU("nsu"),
        AUTHORIZATION_CODE("authorizationCode"),
        BRAND("brand"),
        /**
         * Same string as Request.INSTALLMENTS, so one key names installments in both the request
         * and the answer.
         */
        INSTALLMENTS("installments");

        private final String value;

        Response(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum PaymentType {
        CREDIT("credit"),
        DEBIT("debit"),
        VOUCHER("voucher");

        private final String value;

        PaymentType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum CreditType {
        /**
         * GetnetPosDigitalProvider picks CREDIT_ISSUER for FinancialType.ISSUER and
         * CREDIT_MERCHANT for FinancialType.MERCHANT.
         */
        CREDIT_MERCHANT("creditMerchant"),
        CREDIT_ISSUER("creditIssuer");

        private final String value;

        CreditType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
