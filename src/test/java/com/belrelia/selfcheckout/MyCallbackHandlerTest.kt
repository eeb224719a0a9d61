package com.belrelia.selfcheckout

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Test

class MyCallbackHandlerTest {

    @Test
    fun messageReachesFlutterAsAuthenticate() {
        val messenger = BinaryMessenger()
        val calls = mutableListOf<MethodCall>()
        messenger.setDartHandler("selfcheckout") { call, result -> calls.add(call); result.success(null) }

        MyCallbackHandler(MethodChannel(messenger, "selfcheckout")).sendCallbackMessage("Terminal autenticado")

        assertEquals("authenticate", calls.single().method)
        assertEquals("Terminal autenticado", calls.single().argument<String>("message"))
    }
}
