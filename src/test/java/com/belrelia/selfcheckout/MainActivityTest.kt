package com.belrelia.selfcheckout

import com.belrelia.dtefmobile.config.CConfig
import java.io.File
import jpos.H400PrinterService
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app's jobs, each from the channel call Flutter makes. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var flutter: FlutterSide

    @Before
    fun launch() {
        flutter = FlutterSide()
        H400PrinterService.PRINTED.clear()
    }

    private fun file(name: String, bytes: ByteArray) = File(RuntimeEnvironment.getApplication().filesDir, name).apply { writeBytes(bytes) }.path

    private fun messages(method: String) = flutter.calls.filter { it.method == method }.map { it.argument<String>("message") }

    @Test
    fun printsText() {
        assertEquals(true, flutter.call("printText", mapOf("text" to "Cupom")).value)
        assertEquals(true, flutter.call("printTextAndReport", mapOf("text" to "Via TEF")).value)
        assertTrue(H400PrinterService.PRINTED.containsAll(listOf("text Cupom", "text Via TEF")))
    }

    @Test
    fun printsImageFile() {
        assertEquals(true, flutter.call("sendPrintImage", mapOf("filePath" to file("logo.bmp", ByteArray(62)))).value)
        assertEquals("bitmap 550 62 bytes", H400PrinterService.PRINTED[0])
    }

    @Test
    fun printsQrCode() {
        assertEquals(true, flutter.call("sendPrintQrCode", mapOf("content" to "https://nfce.example/qr")).value)
        assertEquals("barcode 204 https://nfce.example/qr", H400PrinterService.PRINTED[0])
    }

    @Test
    fun readsPrinterStatus() {
        assertEquals(jpos.JposConst.JPOS_S_IDLE, flutter.call("sendLeStatusImpressora", null).value)
    }

    @Test
    fun creditSaleIsPrintedAndConfirmed() {
        val sale = flutter.call("executeTransaction", mapOf("type" to "CARTAO_CREDITO", "ValorTransacao" to "1500")).value as Map<*, *>
        assertEquals(0, sale["resultCode"])
        assertEquals(0, sale["confirmed"])
        assertTrue(H400PrinterService.PRINTED[0].startsWith("text CREDITO VISA"))
        assertTrue(H400PrinterService.PRINTED[0].contains("NSU: ${sale["nsu"]}"))
        assertTrue(messages("executeMessages").contains("TRANSACAO APROVADA"))
    }

    @Test
    fun cancellationPrintsTheCancelReceipt() {
        val sale = flutter.call("executeTransaction", mapOf("type" to "CARTAO_CREDITO", "ValorTransacao" to "1500")).value as Map<*, *>
        H400PrinterService.PRINTED.clear()
        val cancel = flutter.call("executeTransaction", mapOf("type" to "CANCELAMENTO", "NumeroControle" to sale["nsu"])).value as Map<*, *>
        assertEquals(0, cancel["resultCode"])
        assertTrue(H400PrinterService.PRINTED[0].startsWith("text CANCELAMENTO"))
    }

    @Test
    fun authenticationMessagesReachFlutter() {
        val auth = mapOf("address" to "127.0.0.1", "portOrToken" to "5000", "cnpj" to "12345678000190")
        assertEquals(0, flutter.call("authenticate", auth).value)
        assertEquals("1234", CConfig(flutter.activity).getString("NUMESTAB", ""))
        assertEquals(12, flutter.call("authenticate", auth + ("cnpj" to "123")).value)
        assertEquals("Iniciando transacao. Aguarde...", messages("authenticate").first())
        assertEquals("CNPJ INVALIDO", messages("authenticate").last())
    }

    @Test
    fun menuAnsweredByFlutter() {
        flutter.pair("00:11:22:33:44:01", "PINPAD A")
        flutter.pair("00:11:22:33:44:02", "PINPAD B")
        val sale = mapOf("type" to "CARTAO_DEBITO", "ValorTransacao" to "990")
        val chosen = flutter.call("executeTransaction", sale)
        assertEquals("onShowMenu", flutter.calls.last().method)
        flutter.call("dialogResult", mapOf("code" to 2, "display" to "PINPAD B 00:11:22:33:44:02"))
        flutter.reply(null)
        assertEquals(0, (chosen.value as Map<*, *>)["resultCode"])
        assertEquals("00:11:22:33:44:02", CConfig(flutter.activity).getString("PinPadMAC", ""))

        CConfig(flutter.activity).putString("PinPadMAC", "")
        val canceled = flutter.call("executeTransaction", sale)
        flutter.reply(null)
        assertEquals("Operacao Cancelada", (canceled.value as Map<*, *>)["message"])
    }

    @Test
    fun printsPdf() {
        val pdf = "%PDF-1.4\n%%EOF\n".toByteArray()
        assertEquals(true, flutter.call("printPdf", mapOf("filePath" to file("danfe.pdf", pdf))).value)
        assertArrayEquals(pdf, PrintSpooler.printed.single().readBytes())
    }
}
