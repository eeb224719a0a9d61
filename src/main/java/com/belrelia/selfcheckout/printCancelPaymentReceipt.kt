/*
 * Prints the customer sales receipt carried by a payment transaction result.
 */
package com.belrelia.selfcheckout

import com.belrelia.dtefmobile.sdk.TransactionResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainActivity.printCancelPaymentReceipt(transactionResult: TransactionResult) {
    // The print runs on the IO dispatcher, off the caller's thread.
    withContext(Dispatchers.IO) {
        newPrintText(transactionResult.customerSalesReceipt)
    }
}
