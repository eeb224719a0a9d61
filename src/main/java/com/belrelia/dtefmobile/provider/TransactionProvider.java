package com.belrelia.dtefmobile.provider;

import com.belrelia.dtefmobile.CDTEFMobilePromptX;
import com.belrelia.dtefmobile.config.CConfig;
import com.belrelia.dtefmobile.config.Configuration;
import com.belrelia.dtefmobile.model.TransactionType;

/**
 * A way of running transactions (DTEF, SiTef, a payment app). CDTEFMobile builds one per call.
 *
 * @param <T> data a resumed transaction brings back
 */
public interface TransactionProvider<T> {
    TransactionProviderType getType();

    /**
     * Non-zero means the provider cannot run.
     */
    int initialize(CDTEFMobilePromptX promptX, Configuration configuration);

    /**
     * @param valor the amount in cents, 12 digits
     */
    int executeTransactionX(CConfig config, TransactionType transactionType, String valor);

    int executeTransactionEspecial(CConfig config, TransactionType transactionType);

    int confirmTransaction(int nsu);

    int undoTransaction(int nsu);

    int finalizeTransaction();

    void resumeTransaction(T data);
}
