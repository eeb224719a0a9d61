/*
 * Turns a debit or credit sale into a GetnetPaymentBuilder request and starts it for a result from
 * the CDTEFMobile activity. The app's answer Intent is later passed to resumeTransaction, which
 * copies its extras into CDTEFMobile parameters. Confirm, undo and finalize only return 0, and
 * every other transaction type is refused with -1.
 */
package com.belrelia.dtefmobile.provider.getnet;

import android.content.Intent;

import com.belrelia.dtefmobile.CDTEFMobile;
import com.belrelia.dtefmobile.CDTEFMobilePromptX;
import com.belrelia.dtefmobile.config.CConfig;
import com.belrelia.dtefmobile.config.Configuration;
import com.belrelia.dtefmobile.model.FinancialType;
import com.belrelia.dtefmobile.model.ParameterType;
import com.belrelia.dtefmobile.model.TransactionType;
import com.belrelia.dtefmobile.provider.BaseTransactionProvider;
import com.belrelia.dtefmobile.provider.TransactionProviderType;

/**
 * Card payments through the Getnet POS Digital app: a sale opens the app, and the app's answer
 * comes back through resumeTransaction.
 */
public class GetnetPosDigitalProvider extends BaseTransactionProvider<Intent> {
    /**
     * Request code given to startActivityForResult; Android returns it with the answer, so this
     * answer can be told apart from other requests.
     */
    private static final int PAGAMENTO_GETNET_REQUEST = 300;

    public GetnetPosDigitalProvider(CDTEFMobile cdtefMobile) {
        super(cdtefMobile);
    }

    @Override
    public TransactionProviderType getType() {
        return TransactionProviderType.GETNET_POSDIGITAL;
    }

    @Override
    public int initialize(CDTEFMobilePromptX promptX, Configuration configuration) {
        // 11 when no activity is attached, because executeTransactionX starts the app from it; the
        // prompt and configuration are not read.
        return getCdtefMobile().getActivity() == null ? 11 : 0;
    }

    /**
     * Opens the app for a credit or debit sale and returns 0; other types answer -1.
     */
    @Override
    public int executeTransactionX(CConfig config, TransactionType transactionType, String valor) {
        // valor is passed on as the string it came in, for example "000000001000" for 10.00 in the
        // 12-digit cents format.
        GetnetPaymentBuilder builder = new GetnetPaymentBuilder().setAmount(valor);
        if (transactionType == TransactionType.CARTAO_DEBITO) {
            builder.setPaymentType(Getnet.PaymentType.DEBIT);
        } else if (transactionType == TransactionType.CARTAO_CREDITO) {
            builder.setPaymentType(Getnet.PaymentType.CREDIT);
            // If TIPO_FINANCIAMENTO maps to anything other than ISSUER or MERCHANT, the request
            // carries neither a credit type nor installments.
            FinancialType financialType = FinancialType.fromString(getCdtefMobile().getParameter(ParameterType.TIPO_FINANCIAMENTO));
            if (financialType == FinancialType.ISSUER || financialType == FinancialType.MERCHANT) {
                builder.setCreditType(financialType == FinancialType.ISSUER
                        ? Getnet.CreditType.CREDIT_ISSUER : Getnet.CreditType.CREDIT_MERCHANT);
                // NUMERO_PARCELAS defaults to "1"; a value that is not numeric, "" included,
                // throws NumberFormatException here before the app is opened.
                builder.setInstallments(Integer.parseInt(getCdtefMobile().getParameter(ParameterType.NUMERO_PARCELAS, "1")));
            }
        } else {
            // Any other type, cancellation included, ends here with -1 and the error parameters
            // set.
            return executeTransactionEspecial(config, transactionType);
        }
        // The 0 that follows only means the app was started; the sale's outcome arrives later
        // through resumeTransaction.
        getCdtefMobile().getActivity().startActivityForResult(builder.build(), PAGAMENTO_GETNET_REQUEST);
        return 0;
    }

    @Override
    public int executeTransactionEspecial(CConfig config, TransactionType transactionType) {
        getCdtefMobile().setParameter(ParameterType.CODIGO_RESPOSTA, "-1");
        getCdtefMobile().setParameter(ParameterType.MENSAGEM_ERRO, "Transacao invalida");
        return -1;
    }

    @Override
    public int confirmTransaction(int nsu) {
        return 0;
    }

    @Override
    public int undoTransaction(int nsu) {
        return 0;
    }

    @Override
    public int finalizeTransaction() {
        return 0;
    }

    /**
     * The app's answer: its result ("0" approved) becomes CODIGO_RESPOSTA, "11" when there is no
     * answer, and its sale data the matching parameters.
     */
    @Override
    public void resumeTransaction(Intent data) {
        // Set first so that a null answer leaves CODIGO_RESPOSTA at 11.
        getCdtefMobile().setParameter(ParameterType.CODIGO_RESPOSTA, "11");
        if (data == null) {
            return;
        }
        // A missing extra leaves the earlier value in place; for example, with no RESULT extra
        // CODIGO_RESPOSTA stays "11", and NUMERO_PARCELAS keeps what was set before the sale.
        copy(data, Getnet.Response.RESULT, ParameterType.CODIGO_RESPOSTA);
        copy(data, Getnet.Response.RESULT_DETAILS, ParameterType.MENSAGEM_ERRO);
        copy(data, Getnet.Response.NSU, ParameterType.NSU);
        copy(data, Getnet.Response.AUTHORIZATION_CODE, ParameterType.CODIGO_AUTORIZACAO);
        copy(data, Getnet.Response.BRAND, ParameterType.NOME_BANDEIRA);
        copy(data, Getnet.Response.INSTALLMENTS, ParameterType.NUMERO_PARCELAS);
    }

    private void copy(Intent data, Getnet.Response key, ParameterType parameter) {
        // getStringExtra gives null when the extra is absent or is not a String, and copy then
        // skips it.
        String value = data.getStringExtra(key.getValue());
        if (value != null) {
            getCdtefMobile().setParameter(parameter, value);
        }
    }
}
