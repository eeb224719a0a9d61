package com.belrelia.selfcheckout

import android.app.PendingIntent
import ch.qos.logback.classic.Level
import ch.qos.logback.classic.Logger
import abecs.AbecsPinpad
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.print.ILayoutResultCallback
import android.print.IPrintDocumentAdapter
import android.print.IPrintManager
import android.print.IWriteResultCallback
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentInfo
import android.print.PrintJobInfo
import android.print.PrintManager
import com.belrelia.dtef.server.DTefServer
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import jpos.H400PrinterService
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.slf4j.LoggerFactory
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * The start (README, "Start"): runs the DTEF server stand-in on loopback with both environments' addresses
 * pointed at it, launches MainActivity in Robolectric and plays the Flutter side from the file named by
 * -Dcalls. Each line is `method {json arguments}` (a call to the activity), `reply json` (Flutter's answer
 * to the oldest prompt waiting) or `pair address name` (a paired Bluetooth device); `${name}` in a line is
 * the system property of that name (`${dtef.sandbox.url}` is the server's address).
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        (LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME) as Logger).level = Level.WARN
        val server = DTefServer(DTEF_KEY).apply { start() }
        ENVIRONMENTS.forEach { System.setProperty(it, server.url) }
        println("DTEF server at ${server.url}, key $DTEF_KEY")
        try {
            play(FlutterSide())
        } finally {
            ENVIRONMENTS.forEach { System.clearProperty(it) }
            server.stop()
        }
    }

    private fun play(flutter: FlutterSide) {
        for (line in File(System.getProperty("calls", "example/calls.txt")).readLines()
            .map { it.trim().replace(Regex("\\$\\{([^}]+)}")) { name -> System.getProperty(name.groupValues[1], "") } }) {
            if (line.isEmpty() || line.startsWith("#")) continue
            val parts = line.split(Regex("\\s+"), 2)
            val rest = parts.getOrElse(1) { "" }
            when (parts[0]) {
                "pair" -> flutter.pair(rest.substringBefore(' '), rest.substringAfter(' '))
                "reply" -> flutter.reply(plain(rest))
                else -> flutter.call(parts[0], plain(rest))
            }
        }
        flutter.idleUntil { flutter.replies.isEmpty() }
        flutter.replies.forEach { (method, reply) -> println("$method <- $reply") }
    }

    companion object {
        const val DTEF_KEY = "tok-123"
        val ENVIRONMENTS = listOf("dtef.sandbox.url", "dtef.production.url")
    }

    private fun plain(json: String): Any? = if (json.isEmpty()) null else plainValue(JSONTokener(json).nextValue())

    private fun plainValue(value: Any?): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { plainValue(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { plainValue(value.get(it)) }
        JSONObject.NULL -> null
        else -> value
    }
}

/** Plays Flutter toward a launched MainActivity, printing each call both ways and each reply. */
class FlutterSide {
    val activity: MainActivity
    val calls = mutableListOf<MethodCall>()
    val replies = mutableListOf<Pair<String, BinaryMessenger.Reply>>()
    private val prompts = ArrayDeque<Pair<MethodCall, MethodChannel.Result>>()
    private val messenger: BinaryMessenger
    private var printed = 0
    private val pinpads = mutableMapOf<String, Pair<AbecsPinpad, Int>>()

    init {
        PrintSpooler.printed.clear()
        ShadowPairedPinpad.PINPADS.clear()
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_PRINTING, true)
        ShadowServiceManager.addBinderService(Context.PRINT_SERVICE, IPrintManager::class.java, PrintSpooler)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // On a device an activity's context answers its system services for the activity (PrintManager needs that).
        ReflectionHelpers.callInstanceMethod<Unit>(activity.baseContext, "setOuterContext", ClassParameter.from(Context::class.java, activity))
        messenger = activity.flutterEngine.dartExecutor.binaryMessenger
        messenger.setDartHandler(CHANNEL) { call, result ->
            println("activity -> ${call.method} ${call.arguments ?: ""}".trimEnd())
            calls.add(call)
            if (call.method in PROMPTS) prompts.add(call to result) else result.success(null)
        }
    }

    fun call(method: String, arguments: Any?): BinaryMessenger.Reply {
        println("flutter -> $method ${arguments ?: ""}".trimEnd())
        val reply = BinaryMessenger.Reply()
        // Robolectric hands out one Bluetooth socket, closed after a sale; a new call gets a fresh one.
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice::class.java, "bluetoothSocket", null)
        replies.add(method to reply)
        messenger.callHost(CHANNEL, MethodCall(method, arguments), reply)
        settle()
        return reply
    }

    fun reply(value: Any?) {
        val (call, result) = prompts.removeFirst()
        println("flutter answers ${call.method}: $value")
        result.success(value)
        settle()
    }

    /** Runs the app until every call has its reply, or a prompt waits for Flutter. */
    fun settle() = idleUntil { replies.isEmpty() || prompts.isNotEmpty() }

    /** Pairs a Bluetooth device with the phone; the ABECS pinpad stand-in answers on its socket. */
    fun pair(address: String, name: String) {
        ShadowPairedPinpad.PINPADS[address] = AbecsPinpad()
        pinpads[name] = ShadowPairedPinpad.PINPADS[address]!! to 0
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val device = adapter.getRemoteDevice(address)
        shadowOf(device).setName(name)
        shadowOf(adapter).setEnabled(true)
        shadowOf(adapter).setBondedDevices(adapter.bondedDevices + device)
    }

    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            while (printed < H400PrinterService.PRINTED.size) println("  H400P: ${H400PrinterService.PRINTED[printed++]}")
            for ((name, seen) in pinpads) {
                val received = seen.first.received()
                received.drop(seen.second).forEach { println("  $name <- ${it.replace(Regex("[^ -~]"), ".")}") }
                pinpads[name] = seen.first to received.size
            }
            replies.removeAll { (method, reply) -> reply.isDone.also { if (it) println("$method <- $reply") } }
            if (done() || System.currentTimeMillis() > end) return
            Thread.sleep(10)
        }
    }

    companion object {
        val PROMPTS = setOf("onShowMenu", "onInput", "onMaskInput", "requestConfirmation")
    }
}

/**
 * Robolectric's Bluetooth device, but one paired by [FlutterSide.pair] hands out a new socket on each connection,
 * with its ABECS pinpad stand-in on the far side (Robolectric's own hands out one socket for all). Registered in
 * robolectric.properties.
 */
@Implements(BluetoothDevice::class)
class ShadowPairedPinpad : ShadowBluetoothDevice() {
    @RealObject
    private lateinit var device: BluetoothDevice

    @Implementation
    override fun createRfcommSocketToServiceRecord(uuid: UUID): BluetoothSocket {
        val pinpad = PINPADS[device.address] ?: return super.createRfcommSocketToServiceRecord(uuid)
        return Shadow.newInstanceOf(BluetoothSocket::class.java).also {
            pinpad.serve(shadowOf(it).outputStreamSink, shadowOf(it).inputStreamFeeder)
        }
    }

    companion object {
        val PINPADS = ConcurrentHashMap<String, AbecsPinpad>()
    }
}

/**
 * Stand-in for Android's print service (the system print spooler), which Robolectric does not run: it
 * lays out and writes each job a PrintManager hands it into a file and keeps the file in `printed`.
 */
object PrintSpooler : IPrintManager.Default() {
    val printed = mutableListOf<File>()

    override fun print(name: String, adapter: IPrintDocumentAdapter, attributes: PrintAttributes?, packageName: String?,
                       appId: Int, userId: Int): Bundle? {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "$name.pdf")
        adapter.start()
        adapter.layout(null, attributes ?: PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4).build(),
            object : ILayoutResultCallback.Default() {
                override fun onLayoutFinished(info: PrintDocumentInfo, changed: Boolean, sequence: Int) {
                    val fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_WRITE_ONLY or ParcelFileDescriptor.MODE_CREATE)
                    adapter.write(arrayOf(PageRange.ALL_PAGES), fd, object : IWriteResultCallback.Default() {
                        override fun onWriteFinished(pages: Array<PageRange>, sequence: Int) {
                            printed.add(file)
                            println("  print service: ${info.name}, ${info.pageCount} page(s), ${file.length()} bytes")
                            adapter.finish()
                        }
                    }, sequence)
                }
            }, null, 1)
        val dialog = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, Intent(PrintManager.ACTION_PRINT_DIALOG),
            PendingIntent.FLAG_IMMUTABLE)
        return Bundle().apply {
            putParcelable(PrintManager.EXTRA_PRINT_JOB, PrintJobInfo())
            putParcelable(PrintManager.EXTRA_PRINT_DIALOG_INTENT, dialog.intentSender)
        }
    }
}
