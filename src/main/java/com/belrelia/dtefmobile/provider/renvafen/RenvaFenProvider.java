/*
 * Starts the RenvaFen app with an Intent bound to its package. The Intent carries every current
 * CDTEFMobile parameter as an extra plus the transaction code, and the call returns 0 at once. The
 * answer Intent goes to resumeTransaction, which copies each known RenvaFen answer field back into
 * the parameter of the same name. Sales and special transactions follow the same path, except that
 * a sale first stores its amount as VALOR_TRANSACAO. Confirm, undo and finalize only return 0.
 */
package com.belrelia.dtefmobile.provider.renvafen;

import android.content.Intent;

import br.com.renvafen.smartpos.sdk.RenvaFen;
import br.com.renvafen.smartpos.sdk.RenvaFenResponse;

import com.belrelia.dtefmobile.CDTEFMobile;
import com.belrelia.dtefmobile.CDTEFMobilePromptX;
import com.belrelia.dtefmobile.config.CConfig;
import com.belrelia.dtefmobile.config.Configuration;
import com.belrelia.dtefmobile.model.ParameterType;
import com.belrelia.dtefmobile.model.TransactionType;
import com.belrelia.dtefmobile.provider.BaseTransactionProvider;
import com.belrelia.dtefmobile.provider.TransactionProviderType;

import java.util.Map;

/**
 * Transactions through the RenvaFen payment app on RenvaFen terminals. The app is opened with the
 * transaction's parameters as extras; its answer comes back through resumeTransaction.
 */
public class RenvaFenProvider extends BaseTransactionProvider<Intent> {
    private static final String ACTION_TRANSACTION = "br.com.renvafen.smartpos.TRANSACTION";
    /**
     * Set as the Intent's package, so only that package can receive the action.
     */
    private static final String PACKAGE_SERVICE = "br.com.renvafen.smartpos.service";
    /**
     * Request code that comes back with the answer; Getnet uses 300 and Rede 500.
     */
    private static final int TRANSACAO_RENVAFEN_REQUEST = 400;

    public RenvaFenProvider(CDTEFMobile cdtefMobile) {
        super(cdtefMobile);
    }

    @Override
    public TransactionProviderType getType() {
        return TransactionProviderType.RENVAFEN;
    }

    /**
     * 11 unless the app has started the RenvaFen service and an activity can open the app.
     */
    @Override
    public int initialize(CDTEFMobilePromptX promptX, Configuration configuration) {
        // The checks run left to right and stop at the first failure, so initRenvaFenService is
        // never called on a null promptX, and the activity is checked only after the service has
        // started.
        return promptX != null && promptX.initRenvaFenService() && getCdtefMobile().getActivity() != null ? 0 : 11;
    }

    @Override
    public int executeTransactionX(CConfig config, TransactionType transactionType, String valor) {
        // Stored before start, so the amount goes out with the other parameters as an extra.
        getCdtefMobile().setParameter(ParameterType.VALOR_TRANSACAO, valor);
        return start(transactionType);
    }

    @Override
    public int executeTransactionEspecial(CConfig config, TransactionType transactionType) {
        return start(transactionType);
    }

    private int start(TransactionType transactionType) {
        Intent intent = new Intent(ACTION_TRANSACTION);
        intent.setPackage(PACKAGE_SERVICE);
        // Copies the whole parameter map, so whatever is set in it at this point is sent,
        // including values left from earlier calls.
        for (Map.Entry<String, String> parameter : getCdtefMobile().getParameters().entrySet()) {
            intent.putExtra(parameter.getKey(), parameter.getValue());
        }
        // Put after the copy, so it replaces any extra with the same key that came from the
        // parameters.
        intent.putExtra(RenvaFen.Parameters.CODIGO_TRANSACAO.getValue(), String.valueOf(transactionType.getValue()));
        getCdtefMobile().getActivity().startActivityForResult(intent, TRANSACAO_RENVAFEN_REQUEST);
        return 0;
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
     * Copies every answer the app sent into the parameter of the same name; RESULT_CODE is 11 when
     * the app sent none or no answer came.
     */
    @Override
    public void resumeTransaction(Intent data) {
        // A null answer is swapped for an empty Intent, so create always has an Intent to read.
        RenvaFenResponse response = RenvaFenResponse.create(data == null ? new Intent() : data);
        getCdtefMobile().setParameter(RenvaFen.Parameters.RESULT_CODE.getValue(), String.valueOf(response.getResultCode()));
        // Fields the answer lacks keep their current values, including those that were sent out in
        // the request.
        for (RenvaFen.Parameters parameter : RenvaFen.Parameters.values()) {
            String value = response.getParameter(parameter);
            if (value != null) {
                getCdtefMobile().setParameter(parameter.getValue(), value);
            }
        }
    }
}
