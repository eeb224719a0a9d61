package com.belrelia.selfcheckout

import java.io.File
import jpos.H400PrinterService
import jpos.JposConst
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PrinterH400Test {

    private val feedAndCut = listOf("text  \r\n \r\n", "cut 100")

    @Before
    fun start() {
        PrinterH400.onResumeApplication(RuntimeEnvironment.getApplication())
        H400PrinterService.PRINTED.clear()
    }

    @Test
    fun printsTextWithBarcode() = runBlocking {
        assertTrue(PrinterH400.newPrintTextH400("Cartão aprovado\n<BARCODE>7891234567890</BARCODE>"))
        assertEquals(listOf("text Cartao aprovado\n", "barcode 110 7891234567890", "text \n") + feedAndCut,
            H400PrinterService.PRINTED)
    }

    @Test
    fun printsImageFile() = runBlocking {
        val image = File(RuntimeEnvironment.getApplication().filesDir, "danfe.bmp")
        image.writeBytes(ByteArray(62) { 1 })
        assertTrue(PrinterH400.newPrintImageH400(image.path))
        assertEquals(listOf("bitmap 550 62 bytes") + feedAndCut, H400PrinterService.PRINTED)
    }

    @Test
    fun printsQrCode() = runBlocking {
        assertTrue(PrinterH400.printQRCodeH400("https://nfce.example/qr?p=1"))
        assertEquals(listOf("barcode 204 https://nfce.example/qr?p=1") + feedAndCut, H400PrinterService.PRINTED)
    }

    @Test
    fun readsPrinterState() = runBlocking {
        assertEquals(JposConst.JPOS_S_IDLE, PrinterH400.getPrinterState())
    }

    @Test
    fun failsWithoutJposOrImage() = runBlocking {
        assertFalse(PrinterH400.newPrintImageH400("/no/such/file.bmp"))
        PrinterH400.onPauseApplication()
        assertFalse(PrinterH400.newPrintTextH400("Cupom"))
        assertEquals(JposConst.JPOS_S_ERROR, PrinterH400.getPrinterState())
        assertEquals(emptyList<String>(), H400PrinterService.PRINTED)
    }
}
