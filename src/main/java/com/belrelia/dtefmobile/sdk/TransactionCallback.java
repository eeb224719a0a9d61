/*
 * Receives whether a transaction succeeded, along with its TransactionResult.
 */
package com.belrelia.dtefmobile.sdk;

public interface TransactionCallback {
    void onResult(boolean isSuccess, TransactionResult result);
}
