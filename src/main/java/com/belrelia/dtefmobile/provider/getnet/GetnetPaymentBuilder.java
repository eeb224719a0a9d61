/*
 * Builds the Android Bundle for a payment request; each setter writes one string entry under a key
 * taken from Getnet.Request and returns the builder, so calls can be chained. The transaction kind
 * is fixed to PAYMENT. getBundle hands out the same Bundle instance, so later setter calls keep
 * changing what earlier callers received.
 */
package com.belrelia.dtefmobile.provider.getnet;

import android.os.Bundle;

import java.math.BigDecimal;
import java.util.Locale;

public class GetnetPaymentBuilder extends GetnetBuilder {
    private Getnet.Transaction transaction = Getnet.Transaction.PAYMENT;
    private Bundle bundle = new Bundle();

    @Override
    public Getnet.Transaction getTransaction() {
        return this.transaction;
    }

    @Override
    protected Bundle getBundle() {
        return bundle;
    }

    /**
     * Takes only the integer part of the amount and zero-pads it to 12 digits, e.g. 1500 becomes
     * "000000001500" and 15.99 becomes "000000000015"; Locale.US keeps the digits ASCII.
     */
    public GetnetPaymentBuilder setAmount(BigDecimal amount) {
        bundle.putString(Getnet.Request.AMOUNT.getValue(), String.format(Locale.US, "%012d", amount.intValue()));
        return this;
    }

    /**
     * Stores the text as given with no padding or checks, so the caller must supply the final
     * format; calling either setAmount again replaces the earlier value.
     */
    public GetnetPaymentBuilder setAmount(String amount) {
        bundle.putString(Getnet.Request.AMOUNT.getValue(), amount);
        return this;
    }

    public GetnetPaymentBuilder setPaymentType(Getnet.PaymentType paymentType) {
        bundle.putString(Getnet.Request.PAYMENT_TYPE.getValue(), paymentType.getValue());
        return this;
    }

    public GetnetPaymentBuilder setCreditType(Getnet.CreditType creditType) {
        bundle.putString(Getnet.Request.CREDIT_TYPE.getValue(), creditType.getValue());
        return this;
    }

    public GetnetPaymentBuilder setInstallments(int installments) {
        bundle.putString(Getnet.Request.INSTALLMENTS.getValue(), String.valueOf(installments));
        return this;
    }

    public GetnetPaymentBuilder setExtraScreens(String extra) {
        bundle.putString(Getnet.Request.EXTRA_SCREENS.getValue(), extra);
        return this;
    }

    public GetnetPaymentBuilder setDisableTypedTransaction(boolean disableTypedTransaction) {
        if (disableTypedTransaction) {
            bundle.putString(Getnet.Request.DISABLE_TYPED_TRANSACTION.getValue(), "True");
        } else {
            bundle.putString(Getnet.Request.DISABLE_TYPED_TRANSACTION.getValue(), "False");
        }

        return this;
    }

    public GetnetPaymentBuilder setDisableMagStripe(boolean disableTypedTransaction) {
        if (disableTypedTransaction) {
            bundle.putString(Getnet.Request.DISABLE_MAG_STRIPE.getValue(), "True");
        } else {
            bundle.putString(Getnet.Request.DISABLE_MAG_STRIPE.getValue(), "False");
        }

        return this;
    }
}
