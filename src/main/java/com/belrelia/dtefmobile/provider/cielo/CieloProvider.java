package com.belrelia.dtefmobile.provider.cielo;

import com.belrelia.dtefmobile.CDTEFMobile;
import com.belrelia.dtefmobile.CDTEFMobilePromptX;
import com.belrelia.dtefmobile.config.CConfig;
import com.belrelia.dtefmobile.config.Configuration;
import com.belrelia.dtefmobile.model.ParameterType;
import com.belrelia.dtefmobile.model.TransactionType;
import com.belrelia.dtefmobile.provider.BaseTransactionProvider;
import com.belrelia.dtefmobile.provider.TransactionProviderType;

/**
 * Payments through the Cielo Mobile app: a sale or a cancellation opens the app, and its answer,
 * delivered to the activity's Intent, is read by finalizeTransaction (CDTEFMobile's resume).
 */
public class CieloProvider extends BaseTransactionProvider<String> {
    private CCieloMobile cieloMobile;

    public CieloProvider(CDTEFMobile cdtefMobile) {
        super(cdtefMobile);
    }

    @Override
    public TransactionProviderType getType() {
        return TransactionProviderType.CIELO_MOBILE;
    }

    /**
     * 11 without an activity to open the app from. The app answers at NOME_APLICACAO://, by
     * default the package name, which the manifest's callback intent-filter names.
     */
    @Override
    public int initialize(CDTEFMobilePromptX promptX, Configuration configuration) {
        if (getCdtefMobile().getActivity() == null) {
            return 11;
        }
        cieloMobile = new CCieloMobile(getCdtefMobile(), getCdtefMobile().getActivity(),
                getCdtefMobile().getParameter(ParameterType.NOME_APLICACAO, getCdtefMobile().getActivity().getPackageName()),
                getCdtefMobile().getParameter(ParameterType.ESTABELECIMENTO, ""),
                getCdtefMobile().getParameter(ParameterType.CODIGO_PRODUTO_CIELO, ""), "", "");
        return 0;
    }

    @Override
    public int executeTransactionX(CConfig config, TransactionType transactionType, String valor) {
        if (transactionType == TransactionType.CANCELAMENTO) {
            return cieloMobile.CancelamentoPagamento(getCdtefMobile().getParameter(ParameterType.NSU));
        }
        return cieloMobile.Pagamento(valor, "", getCdtefMobile().getParameter(ParameterType.CUPOM_FISCAL, ""),
                getCdtefMobile().getParameter(ParameterType.NUMERO_PARCELAS, ""), "");
    }

    /**
     * The app runs no special transactions: -1, as DTEF answers a type it does not know.
     */
    @Override
    public int executeTransactionEspecial(CConfig config, TransactionType transactionType) {
        getCdtefMobile().setParameter(ParameterType.CODIGO_RESPOSTA, "-1");
        getCdtefMobile().setParameter(ParameterType.MENSAGEM_ERRO, "Transacao invalida");
        return -1;
    }

    @Override
    public int confirmTransaction(int nsu) {
        return cieloMobile.ConfirmaTransacao(String.valueOf(nsu));
    }

    @Override
    public int undoTransaction(int nsu) {
        return cieloMobile.DesfazTransacao(String.valueOf(nsu));
    }

    /**
     * Reads the app's answer; 0 when the payment was authorised.
     */
    @Override
    public int finalizeTransaction() {
        int iRes = cieloMobile.finalizaPagamento();
        cieloMobile.FinalizaTranscao();
        return iRes;
    }

    @Override
    public void resumeTransaction(String data) {
        finalizeTransaction();
    }
}
