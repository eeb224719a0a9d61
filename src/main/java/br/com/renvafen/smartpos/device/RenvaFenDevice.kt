/*
 * Connects an app to a separately installed device service over Android service binding and hands
 * out its printer. connect replaces the process-wide singleton, starts the service by an explicit
 * intent and, if the expected class answers, binds to it. The ServiceConnection stores the binder
 * proxy in deviceManager and reports to the caller's DeviceCallback. deviceManager is the shared
 * state: it is set on connection, cleared on disconnection or unbind, and read by isConnected and
 * getPrinter. A death recipient unbinds and binds again with the same callback if the service
 * process dies.
 */
package br.com.renvafen.smartpos.device

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import android.util.Log
import br.com.renvafen.smartpos.device.printer.Printer

/**
 * Renvafen Device class
 *
 * To interact with device modules (like the Printer)
 */
class RenvaFenDevice {
  /**
   * The ServiceConnection calls these methods, so onConnected arrives after connect has returned,
   * once the system delivers the binder.
   */
  interface DeviceCallback {
    fun onConnected()
    fun onDisconnected()
    fun onError(code: Int, error: Exception)
  }

  private var deviceManager: DeviceManager? = null
  private var mConnection: ServiceConnection? = null

  /**
   * This is true only between onServiceConnected and the next disconnect or unbind, so it is still
   * false right after connect returns true.
   */
  fun isConnected(): Boolean {
    return deviceManager != null
  }

  private fun bindService(context: Context, callback: DeviceCallback): Boolean {
    Log.d(TAG, "Creating bind")

    val serviceIntent = Intent("br.com.renvafen.smartpos.device.DeviceService").also {
      it.`package` = "br.com.renvafen.smartpos.service"
    }

    mConnection = getServiceConnection(context, callback)

    // A true result only means the bind request was accepted; the connection itself arrives later
    // in onServiceConnected.
    val bool = context.bindService(serviceIntent, mConnection!!, Context.BIND_AUTO_CREATE)
    if (bool) Log.d(TAG, "Bind Service Success")
    else Log.e(TAG, "Bind Service FAILED")

    return bool
  }

  private fun unbindService(context: Context) {
    deviceManager = null
    if (mConnection != null) {
      Log.d(TAG, "Unbinding from Service")
      context.unbindService(mConnection!!)
      // Android does not call onServiceDisconnected after an explicit unbind, so it is called here
      // to deliver callback.onDisconnected.
      mConnection!!.onServiceDisconnected(null)
      mConnection = null
    }
  }

  private fun getServiceConnection(context: Context, callback: DeviceCallback) = object : ServiceConnection {
    override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
      Log.d(TAG, "onServiceConnected()")

      deviceManager = DeviceManager.Stub.asInterface(service)

      callback.onConnected()
      linkToDeath(service)
    }

    override fun onServiceDisconnected(name: ComponentName?) {
      Log.d(TAG, "onServiceDisconnected()")

      callback.onDisconnected()
      deviceManager = null
    }

    private fun linkToDeath(service: IBinder?) {
      Log.d(TAG, "linkToDeath")

      try {
        // Rebind automatically when the service process dies
        service?.linkToDeath({
          Log.d(TAG, "Binder is dead!")
          Log.d(TAG, "Rebinding...")
          // This releases the old ServiceConnection, then creates a fresh one and replaces mConnection with it.
          mConnection?.let { context.unbindService(it) }
          bindService(context, callback)
        }, 0)
      } catch (e: RemoteException) {
        Log.d(TAG, "linkToDeath: ", e)
      }
    }
  }

  @Throws(RemoteException::class)
  fun getPrinter(): Printer? {
    // Returns null while not connected; a RemoteException from the remote call reaches the caller.
    if (deviceManager == null) return null
    return deviceManager!!.getPrinter()
  }

  companion object {
    const val TAG = "RenvaFenDevice"

    private var INSTANCE: RenvaFenDevice? = null

    @JvmStatic
    val instance: RenvaFenDevice
      get() {
        // disconnect leaves INSTANCE in place, so once connect has run, this getter no longer
        // throws.
        if (INSTANCE == null) throw RuntimeException("Service isn't initialized")
        return INSTANCE!!
      }

    @JvmStatic
    fun connect(context: Context, callback: DeviceCallback): Boolean {
      // Every call replaces the singleton, so a connection held by an earlier instance is not
      // reused. The earlier instance is unbound first.
      INSTANCE?.unbindService(context)
      INSTANCE = RenvaFenDevice()
      val intent = Intent("br.com.renvafen.smartpos.device.DeviceService")
      intent.`package` = "br.com.renvafen.smartpos.service"
      val name = context.startService(intent)
      // startService returns null when no matching service exists; the returned flag reports this
      // check, not the result of bindService.
      val bound = name != null && name.className == "br.com.renvafen.smartpos.device.DeviceService"
      if (bound) INSTANCE?.bindService(context, callback)
      return bound
    }

    @JvmStatic
    fun disconnect(context: Context) {
      if (INSTANCE == null) return
      INSTANCE!!.unbindService(context)
    }
  }
}
