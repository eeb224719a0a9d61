package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

/**
 * Stand-in for usb-serial-for-android's prober. Every USB device probes as a serial device whose
 * far side is a SAT (SatSimulado).
 */
public class UsbSerialProber {

    private static final UsbSerialProber PADRAO = new UsbSerialProber();

    public static UsbSerialProber getDefaultProber() {
        return PADRAO;
    }

    public UsbSerialDriver probeDevice(UsbDevice device) {
        return new SatSimulado(device);
    }
}
