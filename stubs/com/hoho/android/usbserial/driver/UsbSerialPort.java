package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

/**
 * Stand-in for usb-serial-for-android's serial port (not on Maven Central): one port of a USB
 * serial device. Timeouts in milliseconds.
 */
public interface UsbSerialPort {

    int STOPBITS_1 = 1;
    int PARITY_NONE = 0;

    void open(UsbDeviceConnection connection) throws IOException;

    void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

    void write(byte[] src, int timeout) throws IOException;

    /** Bytes received into dest, 0 when none came within the timeout. */
    int read(byte[] dest, int timeout) throws IOException;

    boolean isOpen();

    void close() throws IOException;
}
