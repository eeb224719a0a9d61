/*
 * Hosts the Flutter UI and bridges it to the TEF SDK and the receipt printers over one method
 * channel. Calls from Flutter are dispatched by method name. Printing runs as coroutines in the
 * activity's main scope, while transactions and authentication reply from SDK callbacks. Each
 * UICallback prompt goes to Flutter through invokeMethod on the UI thread, and Flutter's reply is
 * adapted into the SDK's Result. Menu choices travel separately through dialogResult, which
 * Flutter sets before it answers the menu prompt.
 */
package com.belrelia.selfcheckout

import android.content.Context
import android.print.PrintManager
import com.belrelia.dtefmobile.model.ParameterType
import com.belrelia.dtefmobile.model.TransactionType
import com.belrelia.dtefmobile.printer.PrintLayoutBuilder
import com.belrelia.dtefmobile.printer.SmartPrintService
import com.belrelia.dtefmobile.sdk.Auth
import com.belrelia.dtefmobile.sdk.Environment
import com.belrelia.dtefmobile.sdk.InputModel
import com.belrelia.dtefmobile.sdk.MenuItem
import com.belrelia.dtefmobile.sdk.MenuResult
import com.belrelia.dtefmobile.sdk.MobileSDK
import com.belrelia.dtefmobile.sdk.Result
import com.belrelia.dtefmobile.sdk.Transaction
import com.belrelia.dtefmobile.sdk.TransactionResult
import com.belrelia.dtefmobile.sdk.UICallback
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * This must match the channel name on the Dart side, or calls never reach the handler.
 */
const val CHANNEL = "selfcheckout"

// Prints the TEF receipt on the H400 printer.
suspend fun sucessoImpressao(activity: MainActivity, text: String): Boolean = activity.newPrintText(text)

/**
 * Flutter host: the UI talks to it over one MethodChannel; the SDK's prompts go to Flutter over the
 * same channel and are answered by Flutter's reply.
 */
class MainActivity : FlutterActivity(), UICallback {
    // Each "dialogResult" call replaces the whole map, and onShowMenu empties it, so a choice from
    // an earlier menu does not carry over.
    var dialogResult: MutableMap<String, Any?> = HashMap()
    private lateinit var channel: MethodChannel
    private lateinit var mobileSDK: MobileSDK<*>
    private val scope = MainScope()
    private var canceledStatus = 0

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        // The SDK gets this activity as both its context and its UICallback, before the handler
        // below can receive any call.
        mobileSDK = MobileSDK.init(this, this)
        channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL)
        // The launched branches return at once and answer later from their coroutine on the main
        // dispatcher. executeTransaction and authenticate answer from SDK callbacks instead.
        channel.setMethodCallHandler { call, result ->
            when (call.method) {
                "printTextAndReport" -> scope.launch { printTextAndReport(this@MainActivity, call.argument("text")!!, result) }
                "printText" -> scope.launch { result.success(printText(call.argument("text"))) }
                "sendPrintImage" -> scope.launch { sendPrintImage(result, call.argument("filePath")) }
                "sendPrintQrCode" -> scope.launch { sendPrintQrCode(result, call.argument("content")) }
                "sendLeStatusImpressora" -> scope.launch { sendLeStatusImpressora(result) }
                "executeTransaction" -> executeTransaction(call.arguments()!!, result)
                "authenticate" -> authenticate(call.arguments()!!, result)
                "dialogResult" -> {
                    dialogResult = HashMap(call.arguments<Map<String, Any?>>()!!)
                    result.success(null)
                }
                "printPdf" -> {
                    val printManager = getSystemService(Context.PRINT_SERVICE) as PrintManager
                    // Answers true when PrintManager creates a print job named "danfe" for the PDF
                    // at filePath.
                    result.success(printManager.print("danfe", PdfPrintAdapter(call.argument("filePath")!!, this), null) != null)
                }
                else -> result.notImplemented()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        PrinterH400.onResumeApplication(this)
    }

    override fun onPause() {
        PrinterH400.onPauseApplication()
        super.onPause()
    }

    override fun onDestroy() {
        // Cancelling the scope stops pending print and transaction coroutines, so results they
        // have not answered yet never reach Flutter.
        scope.cancel()
        super.onDestroy()
    }

    suspend fun newPrintText(text: String): Boolean = PrinterH400.newPrintTextH400(text)

    suspend fun newPrintImage(filePath: String): Boolean = PrinterH400.newPrintImageH400(filePath)

    suspend fun printQRCode(content: String): Boolean = PrinterH400.printQRCodeH400(content)

    suspend fun leStatusImpressora(): Int = PrinterH400.getPrinterState()

    fun executeMessages(message: String) = toFlutter("executeMessages", mapOf("message" to message))

    /** "type" is a TransactionType name; every other argument is an SDK parameter (ValorTransacao, NSU, ...). */
    private fun executeTransaction(arguments: Map<String, Any?>, result: MethodChannel.Result) {
        // A type that is not the name of a TransactionType constant makes valueOf throw inside the
        // channel handler.
        val transaction = Transaction(TransactionType.valueOf(arguments["type"] as String))
        // Every other argument becomes a string parameter under its own key, so a Dart 10.5 is
        // sent as "10.5".
        arguments.forEach { (key, value) -> if (key != "type") transaction.setParameter(key, value.toString()) }
        mobileSDK.executeTransaction(transaction) { isSuccess, transactionResult ->
            scope.launch {
                // The reply always carries resultCode, nsu and the SDK's error message, and
                // "confirmed" is added only on success.
                val reply = hashMapOf<String, Any?>("resultCode" to transactionResult.resultCode, "nsu" to transactionResult.nsu,
                    "message" to transactionResult.getParameter(ParameterType.MENSAGEM_ERRO))
                if (isSuccess) {
                    // The receipt is printed before the confirmation is sent, because both steps
                    // run in order in this coroutine.
                    if (transaction.type == TransactionType.CANCELAMENTO) printCancelPaymentReceipt(transactionResult) else printReceipt(transactionResult)
                    // The confirmation is a new transaction of the same type that carries only the
                    // NSU returned by the SDK.
                    val confirmation = Transaction(transaction.type).setParameter(ParameterType.NSU, transactionResult.nsu)
                    // confirmTransaction runs on the IO dispatcher, and its value is what Flutter
                    // sees as "confirmed".
                    reply["confirmed"] = withContext(Dispatchers.IO) { mobileSDK.confirmTransaction(confirmation) }
                }
                result.success(reply)
            }
        }
    }

    // The device's own printer where it has one, the H400 printer otherwise.
    private suspend fun printReceipt(transactionResult: TransactionResult) {
        val printService = SmartPrintService.getInstance()
        if (printService.init(this)) {
            printService.print(PrintLayoutBuilder.create(this).withText(transactionResult.customerSalesReceipt).build(),
                PrintAndConfirmCallback(transactionResult, this))
        } else {
            // The fallback's boolean result is dropped. The text goes to the H400 printer from the
            // IO dispatcher.
            withContext(Dispatchers.IO) { sucessoImpressao(this@MainActivity, transactionResult.customerSalesReceipt) }
        }
    }

    /** With "address" a custom credential (address, portOrToken, cnpj), else an environment one (environment, cnpj, token). */
    private fun authenticate(arguments: Map<String, Any?>, result: MethodChannel.Result) {
        val cnpj = arguments["cnpj"] as String
        val credential = if (arguments["address"] != null) {
            // portOrToken is converted to a string, so a Dart int 443 arrives as "443". address
            // and cnpj must already be strings.
            Auth.CustomCredential.getCredential(arguments["address"] as String, arguments["portOrToken"].toString(), cnpj)
        } else {
            Auth.AuthCredential.getCredential(Environment.valueOf(arguments["environment"] as String), cnpj, arguments["token"] as String)
        }
        val callbackHandler = MyCallbackHandler(channel)
        // Everything except messages, errors and alerts is delegated to this activity. Those three
        // go to callbackHandler on the UI thread instead of executeMessages.
        val authUi = object : UICallback by this {
            override fun onShowMessage(message: String) = runOnUiThread { callbackHandler.sendCallbackMessage(message) }
            override fun onShowError(message: String) = onShowMessage(message)
            override fun onShowAlert(message: String) = onShowMessage(message)
        }
        Auth(this, authUi).authenticate(credential) { isSuccess, authResult ->
            if (!isSuccess) authUi.onShowError(authResult.getParameter(ParameterType.MENSAGEM_ERRO))
            // The result code is answered on the UI thread whether or not authentication
            // succeeded; a failure shows its error message first.
            runOnUiThread { result.success(authResult.resultCode) }
        }
    }

    // invokeMethod has to run on the platform thread, so SDK callbacks from any thread are posted
    // there. When no reply is given, Flutter's answer is ignored.
    private fun toFlutter(method: String, arguments: Any?, reply: MethodChannel.Result? = null) =
        runOnUiThread { channel.invokeMethod(method, arguments, reply) }

    // Flutter answers a prompt with the text entered, or null (or an error) to cancel it.
    private fun answer(result: Result) = object : MethodChannel.Result {
        // Any non-null reply is passed on as text, so a Dart int 1234 is answered as "1234".
        override fun success(value: Any?) = if (value == null) result.canceled() else result.success(value.toString())
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = result.canceled()
        override fun notImplemented() = result.canceled()
    }

    override fun onInput(input: InputModel<*>, result: Result) = toFlutter("onInput", mapOf("type" to input.type.name,
        "label" to input.label, "defaultValue" to input.defaultValue, "minLength" to input.minLength, "maxLength" to input.maxLength), answer(result))

    override fun onMaskInput(isSecret: Boolean, title: String, mask: String, defaultData: String, isDisplayMask: Boolean, result: Result) =
        toFlutter("onMaskInput", mapOf("isSecret" to isSecret, "title" to title, "mask" to mask, "defaultData" to defaultData,
            "isDisplayMask" to isDisplayMask), answer(result))

    override fun requestConfirmation(title: String, result: Result) = toFlutter("requestConfirmation", mapOf("title" to title), answer(result))

    // Flutter calls "dialogResult" with the chosen item's code (1-based) before it answers; no code cancels.
    override fun onShowMenu(title: String, menuItemList: List<MenuItem>, currentItemId: Int, menuResult: MenuResult) {
        dialogResult = HashMap()
        // Items go out as code and display pairs, and currentItemId is not sent. ShowMenuResult
        // receives this activity, the item list and menuResult as the handler for Flutter's reply.
        toFlutter("onShowMenu", mapOf("title" to title, "items" to menuItemList.map { mapOf("code" to it.code, "display" to it.display) }),
            ShowMenuResult(this, menuItemList, menuResult))
    }

    // Alerts, messages and errors all reach Flutter through the same "executeMessages" call, so
    // Flutter cannot tell them apart.
    override fun onShowAlert(message: String) = executeMessages(message)

    override fun onShowMessage(message: String) = executeMessages(message)

    override fun onShowError(message: String) = executeMessages(message)

    // Beep and clean carry no arguments and expect no reply.
    override fun onBeep() = toFlutter("onBeep", null)

    override fun onClean() = toFlutter("onClean", null)

    override fun setCanceled(isCanceled: Boolean): Int {
        canceledStatus = if (isCanceled) 1 else 0
        return canceledStatus
    }

    override fun getCanceledStatus(): Int = canceledStatus
}
