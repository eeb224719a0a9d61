/*
 * Logs what a Flutter channel call returned, along with the call's arguments and the activity's
 * dialogResult; error and not-implemented replies are only logged.
 */
package com.belrelia.selfcheckout

import android.util.Log
import com.belrelia.dtefmobile.sdk.MenuItem
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class TesteResultHandler(private val call: MethodCall,private val activity: MainActivity): MethodChannel.Result {
    override fun success(result: Any?) {
        // The arguments of the call being answered are read as a map only for logging.
        val arguments = call.arguments<Map<*, *>>()
        Log.i("MainActivity", "dialogResult: " + activity.dialogResult.toString())
        Log.i("MainActivity", "SUCCESSO: " + result)
        Log.i("MainActivity", "RETORNO: data" )
        Log.i("MainActivity", "CODE: " + arguments)
        // The safe cast yields null when dialogResult is not a map, which skips the block below.
        val dialogResult = activity.dialogResult as? Map<String, Any?>
        if (dialogResult != null) {
            Log.i("MainActivity", "ENTROU")
            // Both entries are cast directly, so they must be present as an Int and a String.
            val code = dialogResult["code"] as Int
            val display = dialogResult["display"] as String
            MenuItem(code, display)
            Log.i("MainActivity", "CODEFINAL: " + code)
            Log.i("MainActivity", "DISPLAYFINAL: " + display)
        }
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        Log.i("MainActivity", "ERRO")
    }

    override fun notImplemented() {
        Log.i("MainActivity", "NOTIMPLEMENTED")
    }
}
