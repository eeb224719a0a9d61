/*
 * Carries the BC pinpad protocol over USB, writing and reading frames through a PinpadUsbService
 * connection. initialize opens the connection, finalizeComm and reinitialize release it, and
 * sendMessage and receiveMessage reconnect on demand when none is held. getInstance replaces the
 * static instance that get returns.
 */
package com.belrelia.dtefmobile;

import com.belrelia.dtefmobile.pinpad.PinpadUsbService;
import com.belrelia.dtefmobile.smartpos.BCProtocol;
import com.belrelia.mobile.logger.Log;
import com.belrelia.mobile.logger.Logger;

import java.util.Arrays;

public class CDTEFMobilePinpadUsb extends BCProtocol {
	private static final Logger LOGGER = Log.getLogger(CDTEFMobilePinpadUsb.class);
	private static CDTEFMobilePinpadUsb cdtefMobilePinpadUsb;

	/**
	 * Returns null until getInstance has been called.
	 */
	public static CDTEFMobilePinpadUsb get() {
		return cdtefMobilePinpadUsb;
	}

	public static CDTEFMobilePinpadUsb getInstance(CDTEFMobile obj) {
		LOGGER.info("getInstance");
		return CDTEFMobilePinpadUsb.cdtefMobilePinpadUsb = new CDTEFMobilePinpadUsb(obj);
	}

	private PinpadUsbService ppUSB = null;

	public CDTEFMobilePinpadUsb(CDTEFMobile obj){
		super(obj);
	}

	@Override
	public boolean initialize() {
		logDebugPP("[BCProtocol-initialize]", "- ini");
		ppUSB = (PinpadUsbService.getInstanceTransaction(this.getDTEFMobile()));

		// A connect result of 0 counts as success.
		if (ppUSB.connect("") == 0) {
			logDebugPP("[BCProtocol-initialize]", "OK!!!");
			return true;
		} else {
			logDebugPP("[BCProtocol-initialize]", "NOK!!!");
			return false;
		}
	}

	@Override public void finalizeComm() {
		logDebugPP("[BCProtocol-finalizeComm]", "OK!!!");
		ppUSB.releaseInstance();
		ppUSB = null;
	}

	/**
	 * Releases any held connection, then retries initialize with a pause between attempts until it
	 * succeeds, so it does not return while the pinpad stays unreachable.
	 */
	@Override
	public void reinitialize() {
		logDebugPP("[BCProtocol-release]", "- ini");
		// After finalizeComm there is nothing left to release.
		if (ppUSB != null) ppUSB.releaseInstance();
		ppUSB = null;
		logDebugPP("[BCProtocol-release]", "ppUSB released");

		while (!initialize()) getDTEFMobile().Sleep(1000);

		logDebugPP("[BCProtocol-release]", "- fim");
	}

	private void logDebugPP(String tag, byte[] command, int maxlen) {
		String data = "";
		// Logs bytes from index 1 up to maxlen when the array is longer than maxlen; otherwise it
		// logs from index 1 up to, but not including, the last byte. A 10-byte command with maxlen
		// 4 logs bytes 1-3.
		if (command.length > 1 && maxlen < command.length) data = new String(Arrays.copyOfRange(command, 1, maxlen));
		else if (command.length > 1) data = new String(Arrays.copyOfRange(command, 1, command.length - 1));

		LOGGER.info(String.format("%s [%s]", tag, data));
	}

	private void logDebugPP(String tag, String data) {
		LOGGER.info(String.format("%s [%s]", tag, data));
		System.out.println(String.format("%s [%s]", tag, data));
	}

	@Override protected int sendMessage(byte[] command) {
		if (null == ppUSB) {
			logDebugPP("[BCProtocol-Send]", "ppUSB == NULL");
			if (!initialize()) { return 15; }
		}

		logDebugPP("[BCProtocol-Send]", command, 4);

		// The three bytes after the first are recorded as the current pinpad command.
		String cmd = new String(Arrays.copyOfRange(command, 1, 4));
		System.out.println(String.format("[BCProtocol-Send] cmd = [%s]", cmd));
		getDTEFMobile().setPinpadCommand(cmd);

		try {
			return ppUSB.write(command, command.length);
		} catch (InterruptedException e) {
			e.printStackTrace();
			LOGGER.info(String.format("[BCProtocol-Send] ret=-1"));
			return -1;
		}
	}

	@Override protected int receiveMessage(byte[] response, int tout) {
		int ret = 0;
		// Reconnects on demand after finalizeComm, as sendMessage does.
		if (null == ppUSB && !initialize()) { return SERIAL_NOT_OPEN; }
		// An interrupted read leaves ret at 0, so it is reported as SERIAL_NO_DATA.
		try { ret = ppUSB.read(response, tout);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}

		LOGGER.info("receiveMessage: " + ret);
		if (ret > 0) logDebugPP("[BCProtocol-Receive]", response, Math.min(ret, 7));

		if (0 == ret) { return SERIAL_NO_DATA; }
		else return ret;
	}

}
