/*
 * Wraps a printer service reached by binding to an Android service. onPrinterStart builds one
 * callback object, then starts and binds the service, and the connection callback stores the
 * binder interface that the print, status and setup methods call with that same callback. The
 * callback's completion and failure methods set the shared print flag, which sendRAWDataWil and
 * printStatus read, and its progress method writes two static length fields. Each method that
 * calls the service catches Exception, so a call made before the binding completes returns a
 * default or does nothing. sendRAWData and sendRAWDataWil rebind and sleep instead, so they block
 * the calling thread.
 */
package br.com.tellevia.framework.mobile;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Drives the printer service through a binder bound by onPrinterStart. mPrinterService stays null
 * until onServiceConnected runs and again after a disconnect. The calls then catch the
 * NullPointerException with catch (Exception).
 */
public class PrinterManager {

	private static final String TAG = "PrinterSampleManager";

	private Context mContext;
	private Activity mActivity;

	/**
	 * Cleared by sendRAWDataWil and printQRCode before they submit a job, and set by mCallback's
	 * onComplete or onException; printStatus returns it.
	 */
	private boolean print = false;
	private com.xcheng.printerservice.IPrinterService mPrinterService;
	/**
	 * Created by onPrinterStart and passed to each service call; until then it is null, so calls
	 * made earlier pass a null callback.
	 */
	private com.xcheng.printerservice.a_2 mCallback = null;

	private PrinterManagerListener mListener;

	public static final int NORMAL = 0x0;
	public static final int BOLD = 0x1;
	public static final int SERIF = 0x2;
	public static final int ARIAL = 0x3;

	public static final int ALIGN_CENTER = 0;
	public static final int ALIGN_LEFT = 1;
	public static final int ALIGN_RIGHT = 2;

	public static final String KEY_ALIGN = "key_attributes_align";
	public static final String KEY_WEIGHT = "key_attributes_weight";
	public static final String KEY_TYPEFACE = "key_attributes_typeface";
	public static final String KEY_TEXTSIZE = "key_attributes_textsize";
	public static final String KEY_MARGINLEFT = "key_attributes_marginleft";
	public static final String KEY_MARGINRIGHT = "key_attributes_marginright";
	public static final String KEY_MARGINTOP = "key_attributes_margintop";
	public static final String KEY_MARGINBOTTOM = "key_attributes_marginbottom";
	public static final String KEY_LINESPACE = "key_attributes_linespace";

	/**
	 * Written by mCallback's onLength with the progress of the current job; they are static, so
	 * every PrinterManager instance shares them.
	 */
	public static long sCurrentLength = 0;
	public static long sTotalLength = 0;

	/**
	 * Called from onServiceConnected after mPrinterService is assigned and before
	 * mPrinterServiceConnected is set.
	 */
	public static interface PrinterManagerListener {
		void onServiceConnected();
	}
	/**
	 * Only stores its arguments; nothing is bound until onPrinterStart or a sendRAWData method
	 * runs. The listener must not be null, because onServiceConnected calls it without a check.
	 */
	public PrinterManager(Context context, PrinterManagerListener listener) {
		super();
		mContext = context;
		mListener = listener;
	}


	/**
	 * Collects the package names of every installed package, queried with flags 0, for
	 * hasXChengPrinter to search.
	 */
	private static List<String> getInstalledPackagesName(Context cxt) {
		List<String> packages = new ArrayList<>();
		List<PackageInfo> packinfos = cxt.getPackageManager().getInstalledPackages(0);
		packages.clear();

		for (PackageInfo info : packinfos) {
			packages.add(info.packageName);
		}

		return packages;
	}

	/**
	 * True when the package this class binds to is installed; it neither binds nor checks that the
	 * service is running.
	 */
	public boolean hasXChengPrinter(Context cxt) {
		List<String> packages = getInstalledPackagesName(cxt);
		return packages.contains("com.xcheng.printerservice");
	}

	/**
	 * Set after the listener returns in onServiceConnected and cleared on disconnect;
	 * printTextSample is the only method that reads it.
	 */
	private boolean mPrinterServiceConnected = false;
	private ServiceConnection mConnectionService = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.i(TAG, "onServiceConnected");
			com.xcheng.printerservice.IPrinterService printerService;
			// A null binder leaves mPrinterService null, but the listener is still notified and
			// the connected flag is still set.
			if (service == null) {
				printerService = null;
			} else {
				// Use the local object when the service runs in this process, otherwise wrap the binder in a proxy
				IInterface localInterface = service.queryLocalInterface("com.xcheng.printerservice.IPrinterService");
				printerService = localInterface instanceof com.xcheng.printerservice.IPrinterService
						? (com.xcheng.printerservice.IPrinterService) localInterface
						: new com.xcheng.printerservice.IPrinterService.Stub.Proxy(service);
			}
			// The binder is stored before the listener runs, so a listener that prints at once
			// reaches the service.
			mPrinterService = printerService;
			mListener.onServiceConnected();
			mPrinterServiceConnected = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.i(TAG, "onServiceDisconnected");
			// The connection stays registered after a disconnect, so Android calls
			// onServiceConnected again if the service comes back.
			mPrinterService = null;
			mPrinterServiceConnected = false;
		}

	};

	public void upgradePrinter() {
		try {
			mPrinterService.c();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String getFirmwareVersion() {
		// The empty default is also what a failure returns, so callers cannot tell a failure from
		// an empty reply.
		String linux = "";
		try {
			linux = mPrinterService.d();
		} catch (Exception e) {
		}
		return linux;
	}
	
	public String getBootloaderVersion() {
		String version = "";
		try {
			version = mPrinterService.g();
		} catch (Exception e) {
		}
		return version;
	}

	/**
	 * Must run before the print calls: it creates mCallback, then starts and binds the service.
	 * The binding completes later through mConnectionService. A second call replaces mCallback.
	 */
	public void onPrinterStart() {
		mCallback = new com.xcheng.printerservice.a_2.a_3() {
			@Override
			public void onComplete() {
				Log.i(TAG, "onComplete");
				// print is the completion signal; the wait loops in sendRAWDataWil poll it.
				print = true;
			}

			@Override
			public void onException(int code, String message) {
				Log.i(TAG, "onException code=" + code + " msg=" + message);
				// A failed job has ended too, so the waits in sendRAWDataWil go on.
				print = true;
			}

			@Override
			public void onLength(long currentLength, long totalLength) {
				sCurrentLength = currentLength;
				sTotalLength = totalLength;
			}
		};

		Intent ipt = new Intent();
		ipt.setPackage("com.xcheng.printerservice");
		ipt.setAction("com.xcheng.printerservice.IPrinterService");
		// Because the service is started as well as bound, it keeps running after unbindService.
		mContext.startService(ipt);
		mContext.bindService(ipt, mConnectionService, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Only unbinds and ignores the exception Android throws when nothing is bound; the started
	 * service is not stopped.
	 */
	public void onPrinterStop(){
		try {
			mContext.unbindService(mConnectionService);
		} catch (Exception e) {
		}
	}
	
	
	public int printerTemperature(Activity act) {
		
		int t;
		try {
			t = mPrinterService.c(mCallback);
		} catch (Exception e) {
			e.printStackTrace();
			// -1 marks a failure (no service, or a remote error), not a reading.
			return -1;
		}
		
		return t;
	}

	/**
	 * false stands for a false reply and also for any failure.
	 */
	public boolean printerPaper() {
		try {
			return mPrinterService.b(mCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public void printTextWithAttributes(String txt, Map attr){
		try {
			mPrinterService.a(txt, attr, mCallback);
		} catch (Exception e){
		}
	}
	
	/**
	 * With no binder stored, it calls getPrinterService up to five times (i runs from 0 to 4) and
	 * sleeps 5000 ms after each miss, so it can block for about 25 seconds. If the binder is still
	 * null, the call below throws and the exception is only printed.
	 */
	public void sendRAWData(byte[] raw){
		try {
			if(mPrinterService == null){
				int i = 0;
				while(mPrinterService == null && i < 5){
					mPrinterService = getPrinterService();
					if(mPrinterService == null){
						Log.i("PrinterManager", "Buscando impressora. Tentativa: " + i);
						Thread.sleep(5000);
						i++;
					}	
				}
			}
			mPrinterService.a(raw, mCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs three jobs strictly in order: raw, then the QR job, then raw1. Each job starts only
	 * after the previous onComplete or onException. With no service it retries without limit.
	 */
	public void sendRAWDataWil(byte[] raw, String wil, byte[] raw1){
		try {
			if (mPrinterService == null)
				while(mPrinterService == null){
					mPrinterService = getPrinterService();
					if (mPrinterService == null) {
						Log.i("PrinterManager", "Buscando impressora");
						Thread.sleep(5000);
					}
				}

			// Waits 1000 ms, then clears print so that the loop below waits for this job's
			// callback and not for an earlier one; the same steps come before each of the three
			// jobs.
			Thread.sleep(1000);
			print = false;
			Log.i("PrintManager", "Imprimir Inicio");
			mPrinterService.a(raw, mCallback);
			// Polls once a second until the callback sets print.
			while(!print){
				Log.i("PrintManager", "Esperando fim da impressão");
				Thread.sleep(1000);
			}
			Thread.sleep(1000);
			print = false;
			Log.i("PrintManager", "Imprimir QRcode");
			mPrinterService.a(wil, 0, 200, mCallback);
			while(!print){
				Log.i("PrintManager", "Esperando fim da impressão");
				Thread.sleep(1000);
			}
			Thread.sleep(1000);
			print = false;
			Log.i("PrintManager", "Imprimir Fim");
			mPrinterService.a(raw1, mCallback);
			while(!print){
				Log.i("PrintManager", "Esperando fim da impressão");
				Thread.sleep(1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True once the job has ended (onComplete or onException), until the next job resets it.
	 */
	public boolean printStatus(){
		return this.print;
	}
	
	/**
	 * Sends the same d call as printerInit, then clears print and submits the job. It does not
	 * wait, so a caller polls printStatus.
	 */
	public void printQRCode(String code, int width, int height){
		try {
			mPrinterService.d(mCallback);
			print = false;
			mPrinterService.a(code, width, height, mCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests a bind only when no binder is stored and returns the field as it is now. The bind
	 * completes asynchronously, so a call that finds the field null returns null, and a later call
	 * sees the binder once onServiceConnected has run.
	 */
	private com.xcheng.printerservice.IPrinterService getPrinterService(){
		if(mPrinterService == null){
			Intent localIntent = new Intent();
			localIntent.setPackage("com.xcheng.printerservice");
			localIntent.setAction("com.xcheng.printerservice.IPrinterService");
			this.mContext.startService(localIntent);
			this.mContext.bindService(localIntent, mConnectionService, mContext.BIND_AUTO_CREATE);
		}
		return mPrinterService;
	}

	/**
	 * Sends nothing unless a binder is stored and the connected flag is set; it uses the callback
	 * it is given, not mCallback.
	 */
	private void printTextSample(final String content, final com.xcheng.printerservice.a_2 callback) {
		final com.xcheng.printerservice.IPrinterService service = getPrinterService();
		if(service == null || !mPrinterServiceConnected)
			return;

		try {
			service.a(content, callback);
		} catch (Exception e) {
		}
	}

	public void printerInit() {
		try {
			mPrinterService.d(mCallback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, "printerInit error=" + e);
		}
	}

	public void printerReset() {
		try {
			mPrinterService.a(mCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void printWrapPaper(int n) {
		try {
			mPrinterService.a(n, mCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void printText(String text) {
		try {
			mPrinterService.a(text, mCallback);
		} catch (Exception e){
		}
	}
	
	public void printColumnsTextWithAttributes(String[] columnsText, List columnsWidth){
		try {
			mPrinterService.a(columnsText, columnsWidth, mCallback);
		} catch (Exception e){
			
		}
	}
	
	public void printBitmap(Bitmap image) {
		try {
			mPrinterService.a(image, mCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void printBitmap(Bitmap image, Map attr) {
		try {
			mPrinterService.a(image, attr, mCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void printBarCode(String code, int symbology, int height, int width, boolean isPrintText) {
		try {
			// Passes width before height, the reverse of this method's parameter order.
			mPrinterService.a(code, symbology, width, height, isPrintText, mCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setPrinterSpeed(int speed) {
		try {
			mPrinterService.b(speed, mCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
