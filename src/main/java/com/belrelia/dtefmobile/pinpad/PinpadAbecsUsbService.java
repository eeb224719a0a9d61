/*
 * Routes pinpad USB connect, disconnect, write and read either to the PAX-specific service or to a
 * PinpadUsbService instance. The choice is made once, in the constructor, from the plugged
 * pinpad's vendor and product id. init builds a new instance and stores it as the static one that
 * get returns, so init must run before get or any other call. Every public method checks
 * PinpadAbecsUsbServicePax.get() first. When that returns an instance, it takes the call;
 * otherwise the call goes to ppUSB, which stays null when the PAX path was chosen.
 */
package com.belrelia.dtefmobile.pinpad;

import android.content.Context;

import com.belrelia.dtefmobile.CDTEFMobile;
import com.belrelia.mobile.logger.Log;
import com.belrelia.mobile.logger.Logger;

public class PinpadAbecsUsbService{

	private static final Logger LOGGER = Log.getLogger(PinpadAbecsUsbService.class);

	private static PinpadAbecsUsbService pinpadPPAbecsService = null;

	private Context oContext;
	private CDTEFMobile cdtefMobile;

	/// classe da instancia do pinpad USB
	private PinpadUsbService ppUSB = null;
	
	private final String TAG = "PinpadAbecsUsbService";

	private PinpadAbecsUsbService(CDTEFMobile cDTEFMobile) {
		super();
	
		cdtefMobile = cDTEFMobile;
		oContext = cdtefMobile.getContext();

		android.util.Log.d(TAG, "DTEFMobile=["+ cdtefMobile +"]");
		android.util.Log.d(TAG, "oDTEFMobile.getContext()=["+ cdtefMobile.getContext() +"]");
		CPinpadUsb oPP = cdtefMobile.getObjectPinpadUsbPlugged();
		// Falls back to PinpadUsbService when CDTEFMobile holds no plugged pinpad object; oPP is
		// dereferenced right after, so one of the two must supply it.
		if (oPP == null) oPP = PinpadUsbService.getInstance(cdtefMobile).getPinpadUsbPlugged();
		if(oPP.getVendorId() == CPinpadUsb.PAX_VENDOR_ID
				&& oPP.getProductId() == CPinpadUsb.PAX_PRODUCT_ID){
			PinpadAbecsUsbServicePax.init(cdtefMobile);
		}
		else
		{			
			ppUSB = PinpadUsbService.getInstanceTransaction(cdtefMobile);
		}
	}

	private void logDebugPP(String strTag, String strDadosMsg) {
		LOGGER.info(String.format("%s [%s]", strTag, strDadosMsg));
		System.out.println(String.format("%s [%s]", strTag, strDadosMsg));
	}

	public static PinpadAbecsUsbService init(CDTEFMobile cdtefMobile) {

		LOGGER.info("inicializa instancia do pinpad USB");

		pinpadPPAbecsService = new PinpadAbecsUsbService(cdtefMobile);

		return pinpadPPAbecsService;
	}

	public static PinpadAbecsUsbService get() {
		return pinpadPPAbecsService;
	}

	public int connect() {
		if(PinpadAbecsUsbServicePax.get() != null){
			return PinpadAbecsUsbServicePax.get().connect();
		}
		else
		{
			// Any nonzero result from the generic service becomes 15, while the PAX path returns
			// its own result unchanged.
			int iRetorno = ppUSB.connect("");
			if(iRetorno == 0){
				logDebugPP("[connect]","OK!!!");
				return 0;
			}
			else
				return 15;
		}
	}

	public void disconnect() {
		if(PinpadAbecsUsbServicePax.get() != null){
			PinpadAbecsUsbServicePax.get().disconnect();
		}
		else
		{
			ppUSB.releaseInstance();
		}
	}

	public int write(byte[] buffer, int count) {
		if(PinpadAbecsUsbServicePax.get() != null){
			// The PAX write result is discarded and 0 is returned.
			PinpadAbecsUsbServicePax.get().write(buffer, count);
			return 0;
		}
		else
		{
			try {
				return ppUSB.write(buffer, count);			
			} catch (InterruptedException e) {
				e.printStackTrace();
				// Restores the interrupt flag cleared by the exception so callers up the stack can
				// still see the interruption.
				Thread.currentThread().interrupt();
				LOGGER.info("write interrompido");
				return -1;
			}
		}
	}

	public int read(byte[] readBuffer, int maxLength) {
		if(PinpadAbecsUsbServicePax.get() != null){
			return PinpadAbecsUsbServicePax.get().read(readBuffer, maxLength);
		}
		else 
		{
			try {
				// Passes the fixed value 10000 as the second argument; maxLength is not forwarded.
				int i = ppUSB.read(readBuffer, 10000);

				LOGGER.info("receiveMessage: "+i);
				return i;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Reached only after an InterruptedException in the generic path, so an interrupted read
		// reports 0 bytes, not -1 as write does.
		return 0;
	}
	
}
