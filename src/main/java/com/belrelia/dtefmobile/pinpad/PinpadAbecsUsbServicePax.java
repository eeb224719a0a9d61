/*
 * Drives a PAX pinpad as a USB host through the PAX GLComm library. connect picks a PAX peer
 * device and, if needed, blocks until Android answers a USB permission request. It then connects
 * on a background thread while the caller polls the bOK and bError flags every 250 ms. write sends
 * on a new thread and returns at once. read polls recvNonBlocking every 50 ms and gathers bytes
 * into the caller's buffer. It stops at a frame terminator, a lone EOT or NAK, a cancel request
 * from CDTEFMobile, an error or its deadline. bCanceled carries a cancel from one read to the
 * next. init replaces the static instance that get returns.
 */
package com.belrelia.dtefmobile.pinpad;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.SystemClock;

import com.belrelia.dtefmobile.CDTEFMobile;
import com.belrelia.mobile.logger.Log;
import com.belrelia.mobile.logger.Logger;
import com.pax.gl.commhelper.ICommUsbHost;
import com.pax.gl.commhelper.ICommUsbHost.IUsbDeviceInfo;
import com.pax.gl.commhelper.exception.CommException;
import com.pax.gl.commhelper.impl.GLCommDebug;
import com.pax.gl.commhelper.impl.PaxGLComm;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class PinpadAbecsUsbServicePax {

	private static final String ACTION_USB_PERMISSION = "com.belrelia.dtefmobile.USB_PERMISSION";

	private static final Logger LOGGER = Log.getLogger(PinpadAbecsUsbServicePax.class);

	/**
	 * Set by init and read by get; the USB service checks it to decide whether calls go here.
	 */
	private static PinpadAbecsUsbServicePax pinpadPPAbecsServicePax = null;


	private Context oContext;
	private CDTEFMobile cdtefMobile;

	private final String TAG = "PinpadAbecsUsbServicePax";

	private ICommUsbHost mCommUsbHost;
	private IUsbDeviceInfo mUsbDeviceInfo;

	/**
	 * Counted down by the permission receiver. getPermissionUsbDevice makes a new one for each
	 * request and blocks on it.
	 */
	private CountDownLatch latch = new CountDownLatch(1);
	private boolean bOK=false;
	private boolean bError = false;
	private boolean bCanceled = false;
	private boolean bReceiverInitialized = false;

	// Constantes usadas no protocolo.
	byte NAK = 21;  // negative acknowledge
	byte SYN = 22;
	byte ETB = 23;
	byte CAN = 24;	// cancel
	byte EOT = 4;	// End of Transmission 
	byte ACK = 6;   // Acknowledge

	private PinpadAbecsUsbServicePax(CDTEFMobile cdtefMobile) {
		this.cdtefMobile = cdtefMobile;
		oContext = cdtefMobile.getContext();	

		android.util.Log.d("CTEFMobilePinpad", "DTEFMobile=["+ cdtefMobile +"]");
		android.util.Log.d("CTEFMobilePinpad", "oDTEFMobile.getContext()=["+ cdtefMobile.getContext() +"]");

		// A fresh instance has no host yet, so one is always created here, and library debug
		// output is set to all levels.
		if (mCommUsbHost == null) {
			mCommUsbHost = PaxGLComm.getInstance(oContext).createUsbHost();
			GLCommDebug.setDebugLevel(GLCommDebug.EDebugLevel.DEBUG_LEVEL_ALL);
		}
	}

	public static PinpadAbecsUsbServicePax init(CDTEFMobile cdtefMobile) {

		LOGGER.info("inicializa instancia do pinpad USB");

		pinpadPPAbecsServicePax = new PinpadAbecsUsbServicePax(cdtefMobile);

		return pinpadPPAbecsServicePax;
	}

	public static PinpadAbecsUsbServicePax get() {
		return pinpadPPAbecsServicePax;
	}

	private void logDebugPP(String strTag, String strDadosMsg) {
		LOGGER.info(String.format("%s [%s]", strTag, strDadosMsg));
		System.out.println(String.format("%s [%s]", strTag, strDadosMsg));
	}

	/**
	 * Prints one line per byte as two-digit hex, e.g. ACK at index 0 prints "tag[0]: 06".
	 */
	private void logDebugCmdPP(String strTag, byte[] anBuffer, int bytesTransferred) {
		for(int j=0; j < bytesTransferred; j++)
		{
			System.out.println(String.format( "%s[%d]: %02x", strTag, j, anBuffer[j]));
		}
	}

	public int connect() {
		// Cleared first so that, if no device matches, the connect thread sets bError and the wait
		// below ends.
		mUsbDeviceInfo = null;
		List<IUsbDeviceInfo> devList = mCommUsbHost.getPeerDevice();
		for (IUsbDeviceInfo dev : devList) {

			// Every matching device overwrites mUsbDeviceInfo and the host's device, so the last
			// match in the list is the one connected. Permission is requested for each match in
			// turn.
			if (dev.isPaxDevice() && dev.getDevice()!=null 
					&& dev.getDevice().getDeviceId()!=1007
					) {					
				mUsbDeviceInfo = dev;
				UsbDevice paxDev = mUsbDeviceInfo.getDevice();
				LOGGER.info(TAG, "========================");
				LOGGER.info(TAG, "deviceName:" + paxDev.getDeviceName());
				LOGGER.info(TAG, "deviceVid:" + paxDev.getDeviceId());
				LOGGER.info(TAG, "devicePid:" + paxDev.getProductId());
				LOGGER.info(TAG, "========================");
				mCommUsbHost.setUsbDevice(mUsbDeviceInfo.getDevice(), null, 0);

				LOGGER.info(TAG, "ConnectTimeout:" + mCommUsbHost.getConnectTimeout());
				LOGGER.info(TAG, "RecvTimeout:" + mCommUsbHost.getRecvTimeout());
				LOGGER.info(TAG, "SendTimeout:" + mCommUsbHost.getSendTimeout());
				// Blocks this thread until the permission broadcast arrives, unless permission is
				// already held.
				getPermissionUsbDevice(paxDev);
			}
		}
		// Reset before the thread starts so flags left by an earlier connect or read cannot end
		// the wait early.
		bOK=false;
		bError = false;
		// read derives its deadline from the receive timeout set here.
		mCommUsbHost.setSendTimeout(10000);
		mCommUsbHost.setRecvTimeout(10000);
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (mUsbDeviceInfo != null) {
					try {
						LOGGER.info(TAG, "usb conn start");
						mCommUsbHost.connect();
						LOGGER.info(TAG, "usb conn success");
						bOK = true;
					} catch (CommException e) {
						e.printStackTrace();
						LOGGER.error(TAG,"usb conn error");
						bError = true;
					}
				}
				else {
					// sem dispositivo PAX: encerra a espera abaixo
					bError = true;
				}
			}
		}).start();

		// This loop has no deadline of its own; it ends only when the thread sets bOK or bError.
		// Interruptions are ignored.
		while(!bOK && !bError)
		{
			try {
				Thread.sleep(250);
			} catch (InterruptedException e) {}
		}

		if(bOK)
		{
			LOGGER.info(TAG, "usb connect OK:" + mCommUsbHost.getConnectStatus().toString());
		}
		else
		{
			LOGGER.error(TAG, "usb connect Error:" + mCommUsbHost.getConnectStatus().toString());
		}
		// Returns 0 on success and on failure alike; the outcome appears only in the log.
		return 0;
	}

	public void disconnect() {
		try {
			LOGGER.info(TAG, "usb disconnect start");
			mCommUsbHost.disconnect();
			LOGGER.info(TAG, "usb disconnect success");
		} catch (CommException e) {
			e.printStackTrace();
			LOGGER.error(TAG, "usb disconnect error");
		}
	}

	public int write(final byte[] buffer, final int count) {

		// count is only logged and checked below; send always receives the whole buffer.
		LOGGER.info("[writePPAbecsUSB] tam_cmd=" + count);
		LOGGER.info(TAG, "usb connect status:" + mCommUsbHost.getConnectStatus().toString());

		if(count == 1 || bCanceled) {
			LOGGER.debug(TAG, "debug");
		}

		// Sending happens on a new thread, so 0 is returned before the send finishes, and send
		// errors reach only the log.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					LOGGER.info(TAG, "usb send start");
					mCommUsbHost.send(buffer);
					LOGGER.info(TAG, "usb send success:" + Arrays.toString(buffer));
				} catch (CommException e) {
					e.printStackTrace();
					LOGGER.error(TAG, "usb send error");
				}

			}
		}).start();

		return 0;
	}

	public int read(final byte[] readBuffer, int maxLength) {
		bError = false;
		// Zeroes the whole buffer so bytes from an earlier read cannot match the terminator
		// checks.
		Arrays.fill(readBuffer, (byte) 0);
		LOGGER.info(TAG, "usb recv start");

		// Deadline is the receive timeout plus one second; with the 10000 set in connect this is
		// 11000 ms from now.
		final long until = SystemClock.elapsedRealtime() + mCommUsbHost.getRecvTimeout() + 1000;

		int itotalRead = 0;
		int buffPos = 0;
		byte[] p;


		while (SystemClock.elapsedRealtime() < until && !bError) {

			try {
				try {
					Thread.sleep(50);
				} catch(InterruptedException e) {
					LOGGER.error("[read] exeption (2) - " + e.getMessage());
				}

				p = mCommUsbHost.recvNonBlocking();
				if (p.length > 0) {
					// Each chunk is appended at buffPos; maxLength is not consulted, and buffPos
					// and itotalRead always advance together.
					System.arraycopy(p, 0, readBuffer, buffPos, p.length);
					buffPos += p.length;
					itotalRead += p.length;
				}
				// se chegou o etb,  termina de ler
				if (itotalRead > 3 && readBuffer[itotalRead - 3] == ETB) {
					// Reached when ETB is third from the end, i.e. followed by two more bytes;
					// e.g. 6 bytes read with ETB at index 3. At least 4 bytes are required.
					LOGGER.info(TAG, "usb recv completed");
					break;
				}
				// sincronismo zerou a garrafa...
				else if (itotalRead > 2 && readBuffer[0] == SYN && readBuffer[itotalRead - 1] == EOT) {
					// Needs at least 3 bytes, starting with SYN and ending with EOT.
					LOGGER.info(TAG, "usb syn completed");
					break;
				}
				else if(itotalRead == 1)
				{
					if(bCanceled){
						// The first single byte read after a cancel clears the flag left by the
						// cancelled read.
						bCanceled = false;
					}

					// A lone EOT or a lone NAK is a complete reply and ends the read.
					if(readBuffer[0] == EOT)
					{
						LOGGER.info(TAG, "usb abort completed");
						break;
					}
					else if(readBuffer[0] == NAK)
					{
						LOGGER.info(TAG, "usb NAK retorned");
						break;
					}
				}

				// Checked on every poll after the terminator tests. A cancel clears CDTEFMobile's
				// flag, aborts the library receive, marks bCanceled and returns -1 at once,
				// skipping the final log.
				if(cdtefMobile.operacaoCancelada() == 1){
					cdtefMobile.setaOperacaoCancelada(false);
					LOGGER.info("[read] operacaoCancelada=OK");
					mCommUsbHost.cancelRecv();
					bCanceled = true;
					return -1;
				}
			} catch (CommException e) {
				e.printStackTrace();
				// An error ends the loop and the result becomes -1. A plain timeout instead
				// returns whatever arrived, possibly 0.
				bError = true;
				LOGGER.error(TAG, "usb recv error");
			}
		}

		if (bError)
			itotalRead = -1;

		LOGGER.info("[readPPAbecsUSB] itotalRead = " + itotalRead);

		return itotalRead;
	}

	/**
	 * Handles only the permission action. The latch is released whether permission was granted or
	 * denied, so the waiting caller always resumes; the grant itself is only logged.
	 */
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (ACTION_USB_PERMISSION.equals(action)) {
				synchronized (this) {
					UsbDevice acc = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
						latch.countDown();
						if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
							if (acc != null) {
								android.util.Log.d("USB", "permission for:" + acc);
							}
						}
						else {
							android.util.Log.d("USB", "permission denied for accessory: " + acc);
						}

					}
				}
			}
	};

	/**
	 * Returns false only when no UsbManager is available. Otherwise it returns true whether or not
	 * permission was granted, and connect ignores the result.
	 */
	private boolean getPermissionUsbDevice(UsbDevice device) {
		UsbManager mUsbManager = (UsbManager) oContext.getSystemService(Context.USB_SERVICE);
		if(mUsbManager == null)
			return false;
		
			// A device that already has permission skips the receiver, the request and the wait.
			if (!mUsbManager.hasPermission(device)){
			// From API 31 the flag is required, and the system fills in the result, so MUTABLE; from
			// API 34 a mutable PendingIntent must name its package.
			PendingIntent mPermissionIntent = PendingIntent.getBroadcast(oContext, 0,
					new Intent(ACTION_USB_PERMISSION).setPackage(oContext.getPackageName()),
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
			IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				oContext.registerReceiver(mUsbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				oContext.registerReceiver(mUsbReceiver, filter);
			}
			bReceiverInitialized = true;
			// a fresh latch for each request, so a second device waits for its own answer
			latch = new CountDownLatch(1);
			// The new latch is in place before the request, so even a prompt answer counts down
			// the latch that is awaited.
			mUsbManager.requestPermission(device, mPermissionIntent);
			try {
				// Waits without a timeout, blocking the calling thread until the receiver answers.
				latch.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	

}
