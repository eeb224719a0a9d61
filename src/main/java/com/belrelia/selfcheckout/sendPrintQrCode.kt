/*
 * Prints a QR code for the given content off the calling thread and returns the outcome to
 * Flutter.
 */
package com.belrelia.selfcheckout

import io.flutter.plugin.common.MethodChannel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainActivity.sendPrintQrCode(
    result: MethodChannel.Result,
    content: String?
) {
    val impressao = withContext(Dispatchers.IO) {
        // A null content throws before printing.
        printQRCode(content!!)
    }

    result.success(impressao)
}
