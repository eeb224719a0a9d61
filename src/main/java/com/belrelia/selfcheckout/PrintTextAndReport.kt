/*
 * Runs a print off the main thread and reports its boolean outcome to a Flutter call.
 */
package com.belrelia.selfcheckout

import com.belrelia.mobile.logger.Log
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Função assíncrona para impressão

suspend fun printTextAndReport(activity: MainActivity,text:String, result: MethodChannel.Result) {
    // withContext suspends until sucessoImpressao finishes on the IO pool, then resumes on the
    // caller's context to log and answer the call.
    val booleanValue = withContext(Dispatchers.IO) {
        sucessoImpressao(activity,text)
    }
    if (booleanValue){
        Log.i("MainActivity", "IMPRESSAO_TEF --> Impressão TEF gerada com sucesso...")
    } else {
        Log.i("MainActivity", "IMPRESSAO_TEF --> ...não foi possivel imprimir.")
    }
    result.success(booleanValue)
}
