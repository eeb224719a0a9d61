/*
 * Prints an image file on the IO dispatcher and answers the Flutter method call with the print
 * result.
 */
package com.belrelia.selfcheckout

import com.belrelia.mobile.logger.Log

import io.flutter.plugin.common.MethodChannel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainActivity.sendPrintImage(
    result: MethodChannel.Result,
    filePath: String?
) {
    val impressao = withContext(Dispatchers.IO) {
        // A null filePath throws before anything is printed.
        newPrintImage(filePath!!)
    }

    Log.i("MainActivity", "IMPRESSAO_TEF --> Impressão TEF gerada com sucesso...")
    result.success(impressao)
}
