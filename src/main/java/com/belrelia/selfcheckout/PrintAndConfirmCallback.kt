/*
 * Receives the printer's outcome for a print tied to one transaction and logs its NSU either way.
 * On error it also logs the code and passes the message on to the activity.
 */
package com.belrelia.selfcheckout

import com.belrelia.dtefmobile.printer.SmartPrinter
import com.belrelia.dtefmobile.sdk.TransactionResult
import com.belrelia.mobile.logger.Log

class PrintAndConfirmCallback(private val transactionResult: TransactionResult, private val activity: MainActivity) :
    SmartPrinter.PrinterCallback {

    override fun onSuccess() {
        Log.i("MainActivity", "Print.Success --> NSU: " + transactionResult.nsu.toInt())
    }

    override fun onError(errorCode: Int, message: String?) {
        android.util.Log.e("MainActivity", "TRANSACTION_TAG --> print: $errorCode, message: $message")
        Log.i("MainActivity", "Print.Error --> NSU: " + transactionResult.nsu.toInt())
        // A null message is passed on as an empty string.
        activity.executeMessages(message.orEmpty())
    }
}
