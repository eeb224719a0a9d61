/*
 * Wraps a UsbDevice that may be null and reports its vendor and product ids, 0 for both when there
 * is no device. The constants give fixed ids to compare against.
 */
package com.belrelia.dtefmobile.pinpad;

import android.hardware.usb.UsbDevice;

/**
 * A pinpad attached by USB; vendor and product 0 when none is.
 */
public class CPinpadUsb {
    public static final int PAX_VENDOR_ID = 0x2FB8;
    public static final int PAX_PRODUCT_ID = 0x2106;

    private final UsbDevice device;

    public CPinpadUsb(UsbDevice device) {
        this.device = device;
    }

    public UsbDevice getDevice() {
        return device;
    }

    public int getVendorId() {
        // This null check makes new CPinpadUsb(null) a usable "no pinpad" value.
        return device == null ? 0 : device.getVendorId();
    }

    public int getProductId() {
        return device == null ? 0 : device.getProductId();
    }
}
