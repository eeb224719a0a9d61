/*
 * Keeps the CDTEFMobile a provider was built with, so every subclass reaches its parameters and
 * activity through getCdtefMobile.
 */
package com.belrelia.dtefmobile.provider;

import com.belrelia.dtefmobile.CDTEFMobile;

public abstract class BaseTransactionProvider<T> implements TransactionProvider<T> {
    private final CDTEFMobile cdtefMobile;

    public BaseTransactionProvider(CDTEFMobile cdtefMobile) {
        this.cdtefMobile = cdtefMobile;
    }

    public CDTEFMobile getCdtefMobile() {
        return cdtefMobile;
    }
}
