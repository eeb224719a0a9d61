package com.belrelia.dtefmobile.pinpad;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.belrelia.dtefmobile.CDTEFMobile;
import com.belrelia.mobile.logger.Log;
import com.belrelia.mobile.logger.Logger;

/**
 * Bulk transfers to a pinpad attached by USB (host mode).
 */
public class PinpadUsbService {
    private static final Logger LOGGER = Log.getLogger(PinpadUsbService.class);
    private static final int WRITE_TIMEOUT = 5000;

    private static PinpadUsbService instance;
    private static PinpadUsbService instanceTransaction;

    private final UsbManager usbManager;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint endpointIn;
    private UsbEndpoint endpointOut;

    private PinpadUsbService(Context context) {
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    /**
     * Shared instance used to look for a plugged pinpad.
     */
    public static PinpadUsbService getInstance(CDTEFMobile cdtefMobile) {
        if (instance == null) {
            instance = new PinpadUsbService(cdtefMobile.getContext());
        }
        return instance;
    }

    /**
     * Instance that carries the pinpad traffic of a transaction, kept until releaseInstance.
     */
    public static PinpadUsbService getInstanceTransaction(CDTEFMobile cdtefMobile) {
        if (instanceTransaction == null) {
            instanceTransaction = new PinpadUsbService(cdtefMobile.getContext());
        }
        return instanceTransaction;
    }

    public boolean haveUsbPinpadPlugged() {
        return usbManager != null && !usbManager.getDeviceList().isEmpty();
    }

    /**
     * The first device attached; a CPinpadUsb without device when there is none.
     */
    public CPinpadUsb getPinpadUsbPlugged() {
        if (!haveUsbPinpadPlugged()) {
            return new CPinpadUsb(null);
        }
        return new CPinpadUsb(usbManager.getDeviceList().values().iterator().next());
    }

    /**
     * Opens the plugged pinpad and claims its bulk endpoints; 0 on success, -1 otherwise.
     */
    public int connect(String sDevice) {
        UsbDevice device = getPinpadUsbPlugged().getDevice();
        if (device == null || !usbManager.hasPermission(device)) {
            LOGGER.error("pinpad USB ausente ou sem permissao");
            return -1;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface intf = device.getInterface(i);
            UsbEndpoint in = null;
            UsbEndpoint out = null;
            for (int e = 0; e < intf.getEndpointCount(); e++) {
                UsbEndpoint endpoint = intf.getEndpoint(e);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                        in = endpoint;
                    } else {
                        out = endpoint;
                    }
                }
            }
            if (in != null && out != null) {
                connection = usbManager.openDevice(device);
                if (connection == null || !connection.claimInterface(intf, true)) {
                    releaseInstance();
                    return -1;
                }
                usbInterface = intf;
                endpointIn = in;
                endpointOut = out;
                return 0;
            }
        }
        return -1;
    }

    /**
     * Closes the connection; the next getInstanceTransaction makes a new instance.
     */
    public void releaseInstance() {
        if (connection != null) {
            if (usbInterface != null) {
                connection.releaseInterface(usbInterface);
            }
            connection.close();
        }
        connection = null;
        usbInterface = null;
        if (instanceTransaction == this) {
            instanceTransaction = null;
        }
    }

    /**
     * 0 once all is written (BCProtocol's SERIAL_OK), -1 without a connection, -2 when the transfer
     * fails.
     */
    public int write(byte[] buffer, int length) throws InterruptedException {
        if (connection == null) {
            return -1;
        }
        return connection.bulkTransfer(endpointOut, buffer, length, WRITE_TIMEOUT) == length ? 0 : -2;
    }

    /**
     * The count read within timeout milliseconds, 0 when nothing came, -1 without a connection.
     */
    public int read(byte[] buffer, int timeout) throws InterruptedException {
        if (connection == null) {
            return -1;
        }
        int n = connection.bulkTransfer(endpointIn, buffer, buffer.length, timeout);
        return Math.max(n, 0);
    }
}
