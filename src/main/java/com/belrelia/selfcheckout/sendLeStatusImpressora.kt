/*
 * Reads the printer status off the calling thread and answers the Flutter method call with it.
 */
package com.belrelia.selfcheckout

import io.flutter.plugin.common.MethodChannel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainActivity.sendLeStatusImpressora(result: MethodChannel.Result) {
    val status = withContext(Dispatchers.IO) {
        leStatusImpressora()
    }
    result.success(status)
}
