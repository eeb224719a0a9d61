/*
 * Turns a Flutter menu dialog's answer into a MenuResult: a code stored on the activity picks an
 * item, and any other outcome cancels.
 */
package com.belrelia.selfcheckout

import android.util.Log
import com.belrelia.dtefmobile.sdk.MenuItem
import com.belrelia.dtefmobile.sdk.MenuResult
import io.flutter.plugin.common.MethodChannel

class ShowMenuResult(private val activity: MainActivity, private val list: List<MenuItem>, private val result: MenuResult): MethodChannel.Result {
    override fun success(selectedOption: Any?) {
        if (activity.dialogResult["code"] != null){
            val code = activity.dialogResult["code"] as Int
            // The value passed to success is ignored; the code comes from activity.dialogResult
            // and is one-based, so code 2 selects list[1].
            val item = list[code - 1]
            result.success(item)
            return
        }
        result.canceled()
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        Log.e("MainActivity", errorCode)
        result.canceled()
    }

    override fun notImplemented() {
        Log.i("MainActivity", "NOT IMPLEMENTED")
        result.canceled()
    }
}
