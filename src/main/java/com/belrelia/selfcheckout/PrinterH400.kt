/*
 * Drives a JavaPOS receipt printer through one POSPrinter held in the object's `printer` field.
 * Each public suspend print method switches to the IO dispatcher and builds a fresh printer with
 * initPrinter, which opens, claims and enables it in that order. The method then sends its output,
 * feeds and cuts the paper, and releases the device by disabling, releasing and closing it. On a
 * failure the method logs the JposException code, mapped to a readable name, releases the device
 * and returns false instead of throwing. onResumeApplication and onPauseApplication start and stop
 * the JPOS runtime around these calls.
 */
package com.belrelia.selfcheckout

import android.content.Context
import android.util.Log
import java.io.File
import java.io.FileInputStream
import jpos.JPOSApp
import jpos.JPOSConst
import jpos.JposException
import jpos.POSPrinter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Printer helper for H400 POS
 * Based on JPOS API with coroutines for asynchronous operations
 */
object PrinterH400 {
    private const val TAG = "PrinterH400"
    /**
     * Name passed to open(), which picks the device entry from the JPOS configuration; every
     * public method uses this one name.
     */
    private const val LOGICAL_NAME = "H400P"
    /**
     * Holds the instance built by the latest initPrinter. It is null until the first print call,
     * and release does not set it back to null, so later reads see a closed instance.
     */
    private var printer: POSPrinter? = null

    /**
     * Initializes JPOS for the application
     */
    fun onResumeApplication(context: Context) {
        // The callback only logs when startup completes; none of the print methods wait for it.
        JPOSApp.start(context, Runnable {
            Log.d(TAG, "JPOS initialization completed")
        })
    }

    /**
     * Stops JPOS
     */
    fun onPauseApplication() {
        JPOSApp.stop()
    }

    /**
     * Prints an image from the file system
     * @param filePath Path of the bitmap file
     * @return true if printed successfully
     */
    suspend fun printImageH400(filePath: String): Boolean = withContext(Dispatchers.IO) {
        try {
            // initPrinter has already released the device when it fails, so returning here leaves
            // nothing open.
            if (!initPrinter(LOGICAL_NAME)) return@withContext false
            
            Log.d(TAG, "printImageH400 --> result : ${printer?.deviceEnabled}")

            // A print error releases the printer and returns false at once, so cut() is not
            // reached on this path.
            try {
                // A read error thrown while loading the file is caught by the handler below, the
                // same way as a print error. A missing file yields null rather than an exception.
                val imageByteArray = bitmapToByteArray(filePath)
                // Receipt station, BMP data, width 550, centered
                printer?.printMemoryBitmap(
                    2,
                    imageByteArray,
                    1,
                    550,
                    -2
                )
            } catch (e: Throwable) {
                // Logs the JPOS error code and name when the failure is a JposException, otherwise
                // the stack trace.
                printException(e)
                Log.e(TAG, e.message.toString())
                releasePrinterSafely()
                return@withContext false
            }
            
            // The Boolean from cut() is not checked, so once the image has been sent the method
            // returns true even if the feed or cut fails.
            cut()
            // Ends the open-claim-enable cycle that initPrinter began for this call.
            releasePrinter()
            true
        } catch (e: Exception) {
            // This outer handler covers failures outside the inner block, such as in cut() or
            // release, and still tries to free the device.
            Log.e(TAG, "printImageH400 exception: ${e.message}")
            releasePrinterSafely()
            false
        }
    }

    /**
     * Prints an image on a new printer instance
     * @param filePath Path of the bitmap file
     * @return true if printed successfully
     */
    suspend fun newPrintImageH400(filePath: String): Boolean = withContext(Dispatchers.IO) {
        // Same steps as printImageH400; both already get a new POSPrinter from initPrinter on
        // every call.
        try {
            if (!initPrinter(LOGICAL_NAME)) return@withContext false
            
            Log.d(TAG, "newPrintImageH400 --> result : ${printer?.deviceEnabled}")

            try {
                val imageByteArray = bitmapToByteArray(filePath)
                // Receipt station, BMP data, width 550, centered
                printer?.printMemoryBitmap(
                    2,
                    imageByteArray,
                    1,
                    550,
                    -2
                )
            } catch (e: Throwable) {
                printException(e)
                Log.e(TAG, e.message.toString())
                releasePrinterSafely()
                return@withContext false
            }
            
            cut()
            releasePrinter()
            true
        } catch (e: Exception) {
            Log.e(TAG, "newPrintImageH400 exception: ${e.message}")
            releasePrinterSafely()
            false
        }
    }

    /**
     * Replaces a fixed list of accented Portuguese letters with plain ASCII letters, one pass per
     * pair. For example, "Ação" becomes "Acao". Letters not in the list, such as "è" or "Â", pass
     * through unchanged.
     */
    private fun removeAcentos(text: String): String {
        return text
            .replace("Ã", "A")
            .replace("ã", "a")
            .replace("Õ", "O")
            .replace("õ", "o")
            .replace("á", "a")
            .replace("à", "a")
            .replace("â", "a")
            .replace("é", "e")
            .replace("ê", "e")
            .replace("í", "i")
            .replace("ó", "o")
            .replace("ô", "o")
            .replace("ú", "u")
            .replace("ç", "c")
            .replace("Á", "A")
            .replace("É", "E")
            .replace("Í", "I")
            .replace("Ó", "O")
            .replace("Ú", "U")
            .replace("Ç", "C")
    }

    /**
     * Prints text, optionally with barcode
     * @param text Text to be printed
     * @return true if printed successfully
     */
    suspend fun printTextH400(text: String): Boolean = withContext(Dispatchers.IO) {
        try {
            // Despite its name, this value goes into the width argument of printBarCode, right
            // after the height.
            val asterisk = 2
            val barcodeHeight = 100
            // Accents are stripped before the barcode is taken out, so the barcode data also goes
            // through removeAcentos.
            val textSemAcentos = removeAcentos(text)
            // For example, "Total\n<BARCODE>123</BARCODE>" gives ["Total\n", "123"]. Text without
            // the tags gives a one-element array, so no barcode is printed.
            val splitText = extractBarcode(textSemAcentos)

            // The text is prepared before the device is opened, so the printer is held only while
            // printing.
            if (!initPrinter(LOGICAL_NAME)) return@withContext false
            
            Log.d(TAG, "printTextH400 --> result : ${printer?.deviceEnabled}")

            try {
                // The text without its barcode tag prints first, and the barcode follows it on the
                // same station.
                printer?.printNormal(2, splitText[0])
                if (splitText.size > 1) {
                    // Code 128, centered, no human-readable text
                    printer?.printBarCode(
                        2,
                        splitText[1],
                        110,
                        barcodeHeight,
                        asterisk,
                        -2,
                        -11
                    )
                    // Ends the barcode line before cut() adds its own blank lines.
                    printer?.printNormal(2, "\n")
                }
            } catch (e: Throwable) {
                printException(e)
                Log.e(TAG, e.message.toString())
                releasePrinterSafely()
                return@withContext false
            }
            
            cut()
            releasePrinter()
            true
        } catch (e: Exception) {
            Log.e(TAG, "printTextH400 exception: ${e.message}")
            releasePrinterSafely()
            false
        }
    }

    /**
     * Prints text on a new printer instance
     * @param text Text to be printed
     * @return true if printed successfully
     */
    suspend fun newPrintTextH400(text: String): Boolean = withContext(Dispatchers.IO) {
        // Same steps as printTextH400, including accent removal and barcode extraction.
        try {
            val asterisk = 2
            val barcodeHeight = 100
            val textSemAcentos = removeAcentos(text)
            val splitText = extractBarcode(textSemAcentos)

            if (!initPrinter(LOGICAL_NAME)) return@withContext false
            
            Log.d(TAG, "newPrintTextH400 --> result : ${printer?.deviceEnabled}")

            try {
                printer?.printNormal(2, splitText[0])
                if (splitText.size > 1) {
                    // Code 128, centered, no human-readable text
                    printer?.printBarCode(
                        2,
                        splitText[1],
                        110,
                        barcodeHeight,
                        asterisk,
                        -2,
                        -11
                    )
                    printer?.printNormal(2, "\n")
                }
            } catch (e: Throwable) {
                printException(e)
                Log.e(TAG, e.message.toString())
                releasePrinterSafely()
                return@withContext false
            }
            
            cut()
            releasePrinter()
            true
        } catch (e: Exception) {
            Log.e(TAG, "newPrintTextH400 exception: ${e.message}")
            releasePrinterSafely()
            false
        }
    }

    /**
     * Prints a QR Code
     * @param content QR Code content
     * @return true if printed successfully
     */
    suspend fun printQRCodeH400(content: String): Boolean = withContext(Dispatchers.IO) {
        try {
            // No text handling here; the content goes to the printer unchanged as QR data.
            if (!initPrinter(LOGICAL_NAME)) return@withContext false
            
            Log.d(TAG, "printQRCodeH400 --> result : ${printer?.deviceEnabled}")

            try {
                // QR Code, 200x200, centered
                printer?.printBarCode(
                    2,
                    content,
                    204,
                    200,
                    200,
                    -2,
                    -13
                )
            } catch (e: Throwable) {
                // Any failure of the QR print releases the device and skips the cut.
                printException(e)
                Log.e(TAG, e.message.toString())
                releasePrinterSafely()
                return@withContext false
            }
            
            cut()
            releasePrinter()
            true
        } catch (e: Exception) {
            Log.e(TAG, "printQRCodeH400 exception: ${e.message}")
            releasePrinterSafely()
            false
        }
    }

    /**
     * Extracts barcode enclosed in <BARCODE></BARCODE> tags
     */
    private fun extractBarcode(text: String): Array<String> {
        // The lazy .*? stops at the first closing tag. Because the pattern has no DOTALL option,
        // barcode content that spans a line break does not match.
        val pattern = "<BARCODE>(.*?)</BARCODE>".toRegex()
        val matches = pattern.find(text)
        return if (matches != null) {
            // Removes every copy of that exact tagged string, but only the first match's content
            // is returned. For example, "A<BARCODE>1</BARCODE>B<BARCODE>2</BARCODE>" gives
            // ["AB<BARCODE>2</BARCODE>", "1"].
            val cleanText = text.replace("<BARCODE>${matches.groupValues[1]}</BARCODE>", "")
            arrayOf(cleanText, matches.groupValues[1])
        } else {
            arrayOf(text)
        }
    }

    /**
     * Initializes printer instance
     * @param logicalName Logical name in XML configuration
     */
    private fun initPrinter(logicalName: String): Boolean {
        try {
            // Every call starts from a new instance. The steps below follow the JPOS order: claim
            // needs an open device, and enable needs a claimed one.
            printer = POSPrinter()
            
            // Open communication with device
            if (!openPrinter(logicalName)) {
                Log.e(TAG, "initPrinter: Failed to open printer")
                // releasePrinterSafely checks each state before undoing it, so it reverses only
                // the steps that succeeded.
                releasePrinterSafely()
                return false
            }
            
            // Claim device
            if (!claimPrinter()) {
                Log.e(TAG, "initPrinter: Failed to claim printer")
                releasePrinterSafely()
                return false
            }
            
            // Enable device
            if (!enablePrinter()) {
                Log.e(TAG, "initPrinter: Failed to enable printer")
                releasePrinterSafely()
                return false
            }
            
            return true
        } catch (e: Exception) {
            Log.e(TAG, "initPrinter exception: ${e.message}")
            releasePrinterSafely()
            return false
        }
    }

    /**
     * Opens initialized printer
     * @param logicalName Logical name in XML configuration
     */
    private fun openPrinter(logicalName: String): Boolean {
        try {
            // getJPOSStatusOrErrorDesc turns the numeric state into a name for the log.
            Log.d(TAG, "state of the printer before open: ${getJPOSStatusOrErrorDesc(printer?.state)}")
      
            try {
                // open() reports failure by throwing; catching it here turns that into a false
                // result for initPrinter.
                printer?.open(logicalName)
            } catch (e: Throwable) {
                printException(e)
                Log.e(TAG, "openPrinter failed: ${e.message}")
                return false
            }

            // Success is judged below by the state no longer being JPOS_S_CLOSED.
            Log.d(TAG, "state of the printer after open: ${getJPOSStatusOrErrorDesc(printer?.state)}")
            
            // Check if open was successful
            return printer?.state != JPOSConst.JPOS_S_CLOSED
        } catch (e: Exception) {
            Log.e(TAG, "openPrinter exception: ${e.message}")
            return false
        }
    }

    /**
     * Gets printer state
     * @return JPOS_S_* constants from jpos.JPOSConst
     */
    suspend fun getPrinterState(): Int = withContext(Dispatchers.IO) {
        // Starts as the error state, so a failure to open, claim or enable returns JPOS_S_ERROR
        // rather than throwing.
        var state = JPOSConst.JPOS_S_ERROR
        try {
            if (initPrinter(LOGICAL_NAME)) {
                // The state is read while the device is open and enabled, so each call runs a full
                // open-claim-enable-release cycle.
                state = printer?.state ?: JPOSConst.JPOS_S_ERROR
                releasePrinterSafely()
            }
        } catch (e: Exception) {
            Log.e(TAG, "getPrinterState exception: ${e.message}")
            releasePrinterSafely()
        }
        state
    }

    /**
     * Claims device for exclusive use
     */
    private fun claimPrinter(): Boolean {
        try {
            // Check if already claimed safely
            val isAlreadyClaimed = printer?.claimed == true
            if (isAlreadyClaimed) {
                Log.d(TAG, "Printer already claimed")
                return true
            }
            
            // Try to claim
            try {
                // Waits up to 5000 ms for exclusive access, then throws, which is caught below.
                printer?.claim(5000)
            } catch (e: Throwable) {
                printException(e)
                Log.e(TAG, "claimPrinter failed: ${e.message}")
                return false
            }
            
            // The claimed flag is checked after the call instead of trusting that no exception
            // means success.
            Log.d(TAG, "state of the printer after claim: ${getJPOSStatusOrErrorDesc(printer?.state)}")
            
            // Check if claim was successful
            return printer?.claimed == true
        } catch (e: Exception) {
            Log.e(TAG, "claimPrinter exception: ${e.message}")
            return false
        }
    }

    /**
     * Enables device for use
     */
    private fun enablePrinter(): Boolean {
        try {
            try {
                // Enabling the device is the last step before output can be sent.
                printer?.setDeviceEnabled(true)
            } catch (e: Throwable) {
                printException(e)
                Log.e(TAG, "enablePrinter failed: ${e.message}")
                return false
            }

            // Success is confirmed by reading deviceEnabled back from the device.
            Log.d(TAG, "state of the printer after enable: ${getJPOSStatusOrErrorDesc(printer?.state)}")
            
            // Check if enable was successful
            return printer != null && printer!!.deviceEnabled
        } catch (e: Exception) {
            Log.e(TAG, "enablePrinter exception: ${e.message}")
            return false
        }
    }

    /**
     * Converts a file to ByteArray
     */
    private fun bitmapToByteArray(filePath: String): ByteArray? {
        // Returns null for a missing file. Errors while reading are thrown to the caller.
        val imageFile = File(filePath)
        if (!imageFile.exists()) {
            return null
        }
        // The whole file is read into memory and passed to the printer as one array.
        val stream = FileInputStream(imageFile)
        val bytes = stream.readBytes()
        stream.close()
        return bytes
    }

    /**
     * Sends print text
     */
    fun sendPrintJob(text: String) {
        // Writes through the current field without opening or claiming it. After any of the print
        // methods above returns, that instance has already been released.
        try {
            printer?.printNormal(2, text)
        } catch (e: Throwable) {
            printException(e)
            Log.e(TAG, e.message.toString())
        }
    }

    /**
     * Sends a sample print job with text, images, a QR Code and a barcode
     */
    fun sendPrintJobOriginal() {
        // Sends text, two images of different widths, a QR code and a barcode in one sequence on
        // the current instance.
        try {
            printer?.printNormal(2, "Teste de impressão de textos")
            val firstImage = bitmapToByteArray("/storage/emulated/0/Download/images.bmp")
            printer?.printMemoryBitmap(
                2,
                firstImage,
                1,
                300,
                -2
            )
            val secondImage = bitmapToByteArray("/storage/emulated/0/Download/Danfe_01.bmp")
            printer?.printMemoryBitmap(
                2,
                secondImage,
                1,
                550,
                -2
            )
            // Uses the same QR settings as printQRCodeH400.
            printer?.printBarCode(
                2,
                "Teste do QRCode",
                204,
                200,
                200,
                -2,
                -13
            )
            // Uses a different barcode type, width and text position from the barcode in
            // printTextH400.
            printer?.printBarCode(
                2,
                "7891234567890",
                104,
                100,
                400,
                -2,
                -13
            )
        } catch (e: Throwable) {
            // One handler covers the whole sequence, so the first failure skips every later step.
            printException(e)
        }
    }

    /**
     * Performs paper feed and cut
     * @return true if cut was successful
     */
    private fun cut(): Boolean {
        return try {
            // Feeds two blank lines before cutting; a value of 100 asks cutPaper for a full cut.
            printer?.printNormal(2, " \r\n \r\n")
            printer?.cutPaper(100)
            true
        } catch (e: Throwable) {
            printException(e)
            false
        }
    }

    /**
     * Releases printer by disabling, releasing, and closing it
     */
    private fun releasePrinter(): Boolean {
        // Delegates directly, so normal and error paths release the device the same way.
        return releasePrinterSafely()
    }

    /**
     * Safely releases printer by disabling, releasing, and closing it
     */
    private fun releasePrinterSafely(): Boolean {
        try {
            // A local copy keeps all three steps acting on one instance.
            val currentPrinter = printer
            Log.d(TAG, "Is printer claimed before Release: ${currentPrinter?.claimed}")
            
            if (currentPrinter != null) {
                // 1. Disable device
                try {
                    // Each step has its own try, so a failure to disable still lets release and
                    // close run.
                    if (currentPrinter.deviceEnabled) {
                        currentPrinter.setDeviceEnabled(false)
                    }
                } catch (e: Throwable) {
                    Log.e(TAG, "Error disabling device: ${e.message}")
                }
                
                // 2. Release device
                try {
                    if (currentPrinter.claimed) {
                        currentPrinter.release()
                    }
                } catch (e: Throwable) {
                    Log.e(TAG, "Error releasing printer: ${e.message}")
                }
                
                // 3. Close device
                try {
                    // The state check keeps close() from being called on an instance that never
                    // opened.
                    if (currentPrinter.state != JPOSConst.JPOS_S_CLOSED) {
                        currentPrinter.close()
                    }
                } catch (e: Throwable) {
                    Log.e(TAG, "Error closing printer: ${e.message}")
                }
            }
            
            // Returns true even when single steps fail, since those are only logged.
            return true
        } catch (e: Exception) {
            Log.e(TAG, "releasePrinterSafely exception: ${e.message}")
            return false
        }
    }

    private fun printException(exception: Throwable) {
        // A JposException carries an errorCode that is mapped to a name for the log. The message
        // says "Failed to feed and cut" no matter which call failed.
        if (exception is JposException) {
            val errorCode = exception.errorCode
            Log.e(TAG, "Failed to feed and cut: ${exception.localizedMessage} \n Code=$errorCode - ${getJPOSStatusOrErrorDesc(errorCode)}")
        } else {
            exception.printStackTrace()
            Log.e(TAG, exception.message.toString())
        }
    }

    /**
     * One table serves both device states (0 to 4) and error codes (101 to 114), so state logs and
     * error logs share it. Null or any other value gives "Unknown".
     */
    private fun getJPOSStatusOrErrorDesc(errorCode: Int?): String {
        return when(errorCode) {
            // Status values
            0 -> "JPOS_SUCCESS"
            1 -> "JPOS_S_CLOSED"
            2 -> "JPOS_S_IDLE"
            3 -> "JPOS_S_BUSY"
            4 -> "JPOS_S_ERROR"
            // Exception values, based in JPOSConst
            101 -> "JPOS_E_CLOSED"
            102 -> "JPOS_E_CLAIMED"
            103 -> "JPOS_E_NOTCLAIMED"
            104 -> "JPOS_E_NOSERVICE"
            105 -> "JPOS_E_DISABLED"
            106 -> "JPOS_E_ILLEGAL"
            107 -> "JPOS_E_NOHARDWARE"
            108 -> "JPOS_E_OFFLINE"
            109 -> "JPOS_E_NOEXIST"
            110 -> "JPOS_E_EXISTS"
            111 -> "JPOS_E_FAILURE"
            112 -> "JPOS_E_TIMEOUT"
            113 -> "JPOS_E_BUSY"
            114 -> "JPOS_E_EXTENDED"
            else -> "Unknown"
        }  
    }
}
