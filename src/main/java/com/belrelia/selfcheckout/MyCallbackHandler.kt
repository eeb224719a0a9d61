/*
 * Forwards a text message to Flutter as an "authenticate" channel call carrying one "message"
 * argument.
 */
package com.belrelia.selfcheckout

import io.flutter.plugin.common.MethodChannel

class MyCallbackHandler(private val methodChannel: MethodChannel) {
    fun sendCallbackMessage(message: String) {
        val arguments = HashMap<String, Any?>()
        arguments["message"] = message
        methodChannel.invokeMethod("authenticate", arguments)
    }
}
