/*
 * Hands an existing PDF file to the Android print framework, which calls onLayout and then
 * onWrite. onLayout describes the document as one page, and onWrite streams the file's bytes
 * unchanged into the descriptor the framework supplies. Both steps check for cancellation and
 * report through the framework's callbacks.
 */
package com.belrelia.selfcheckout

import android.content.Context
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

class PdfPrintAdapter(private val filePath: String, private val context: Context) :
    PrintDocumentAdapter() {
    override fun onLayout(
        oldAttributes: PrintAttributes?,
        newAttributes: PrintAttributes?,
        cancellationSignal: CancellationSignal?,
        callback: LayoutResultCallback?,
        extras: Bundle?
    ) {

        if (cancellationSignal!!.isCanceled) {
            callback!!.onLayoutCancelled()
            return
        }

        // The page count is fixed at one, whatever the file holds.
        val pdi =
            PrintDocumentInfo.Builder("danfe.pdf")
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(1).build()

        // Layout counts as changed whenever the attributes differ; on a first layout with null old
        // attributes, or after a paper-size switch, this is true.
        callback?.onLayoutFinished(pdi, newAttributes!! != oldAttributes)
    }

    override fun onWrite(
        pages: Array<PageRange>?,
        destination: ParcelFileDescriptor?,
        cancellationSignal: CancellationSignal?,
        callback: WriteResultCallback?
    ) {
        var input: InputStream? = null
        var output: OutputStream? = null

        try {
            val file = File(filePath)
            input = FileInputStream(file)
            output = FileOutputStream(destination!!.fileDescriptor)

            // Cancellation is checked after both streams are open, so a cancelled write still
            // closes them in finally.
            if (cancellationSignal!!.isCanceled) {
                callback!!.onWriteCancelled()
            } else {
                // The requested page ranges are ignored: the whole file is copied and all pages
                // are reported.
                input.copyTo(output)
                callback!!.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
            }
        } catch (e: Exception) {
            // A missing file or a failed copy ends up here as a write failure.
            callback?.onWriteFailed(e.message)
            Log.e("Linx", e.message ?: e.toString())
            e.printStackTrace()
        } finally {
            try {
                input?.close()
                output?.close()
            } catch (e: IOException) {
                Log.e("Linx", e.message!!)
            }
        }
    }
}
