/*
 * Starts the Rede app with an implicit Intent for rede.smartrede.PAYMENT from the CDTEFMobile
 * activity. The Intent carries the amount, the transaction code and, for a cancellation, the NSU.
 * The Payment the app answers is passed to resumeTransaction, which writes its fields into
 * CDTEFMobile parameters. Confirm, undo and finalize only return 0, and special transactions are
 * refused with -1.
 */
package com.belrelia.dtefmobile.provider.poynt;

import android.content.Intent;

import com.belrelia.dtefmobile.CDTEFMobile;
import com.belrelia.dtefmobile.CDTEFMobilePromptX;
import com.belrelia.dtefmobile.config.CConfig;
import com.belrelia.dtefmobile.config.Configuration;
import com.belrelia.dtefmobile.model.ParameterType;
import com.belrelia.dtefmobile.model.TransactionType;
import com.belrelia.dtefmobile.provider.BaseTransactionProvider;
import com.belrelia.dtefmobile.provider.TransactionProviderType;
import com.belrelia.mobile.logger.Log;
import com.belrelia.mobile.logger.Logger;

import rede.smartrede.sdk.Payment;

/**
 * Card payments through the Rede app on Poynt terminals: a sale opens the app with the amount,
 * and the Payment it answers is handed back through resumeTransaction.
 */
public class PoyntRedeProvider extends BaseTransactionProvider<Payment> {
    private static final Logger LOGGER = Log.getLogger(PoyntRedeProvider.class);
    /**
     * No package is set, so Android resolves whichever installed app handles this action; if none
     * does, startActivityForResult throws ActivityNotFoundException.
     */
    private static final String ACTION_PAYMENT = "rede.smartrede.PAYMENT";
    /**
     * Request code that comes back with the answer; it differs from the Getnet (300) and RenvaFen
     * (400) codes, so the answers can be told apart.
     */
    private static final int PAGAMENTO_REDE_REQUEST = 500;

    public PoyntRedeProvider(CDTEFMobile cdtefMobile) {
        super(cdtefMobile);
    }

    @Override
    public TransactionProviderType getType() {
        return TransactionProviderType.POYNT_REDE;
    }

    @Override
    public int initialize(CDTEFMobilePromptX promptX, Configuration configuration) {
        // 11 without an activity, which executeTransactionX needs in order to start the app.
        return getCdtefMobile().getActivity() == null ? 11 : 0;
    }

    @Override
    public int executeTransactionX(CConfig config, TransactionType transactionType, String valor) {
        Intent intent = new Intent(ACTION_PAYMENT);
        // The extra keys are CDTEFMobile's own parameter names, taken from ParameterType.getValue.
        intent.putExtra(ParameterType.VALOR_TRANSACAO.getValue(), valor);
        intent.putExtra(ParameterType.CODIGO_TRANSACAO.getValue(), String.valueOf(transactionType.getValue()));
        if (transactionType == TransactionType.CANCELAMENTO) {
            // Only a cancellation sends an NSU: the one stored in the parameters before this call,
            // naming the sale to cancel.
            intent.putExtra(ParameterType.NSU.getValue(), getCdtefMobile().getParameter(ParameterType.NSU));
        }
        getCdtefMobile().getActivity().startActivityForResult(intent, PAGAMENTO_REDE_REQUEST);
        // 0 only means the app was started; the answer comes later through resumeTransaction.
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
     * The app's answer becomes the result parameters; its response code ("00" approved) is
     * CODIGO_RESPOSTA.
     */
    @Override
    public void resumeTransaction(Payment payment) {
        LOGGER.info("resumeTransaction: " + payment);
        // payment must not be null, because its getters are called directly with no check.
        getCdtefMobile().setParameter(ParameterType.CODIGO_RESPOSTA, payment.getResponseCode());
        getCdtefMobile().setParameter(ParameterType.NSU, payment.getNsu());
        getCdtefMobile().setParameter(ParameterType.CODIGO_AUTORIZACAO, payment.getAuthorizationCode());
        getCdtefMobile().setParameter(ParameterType.NOME_BANDEIRA, payment.getBrand());
        getCdtefMobile().setParameter(ParameterType.NUMERO_PARCELAS, String.valueOf(payment.getInstallments()));
    }
}
