package com.hoho.android.usbserial.util;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.io.IOException;
import java.util.Arrays;

/**
 * Stand-in for usb-serial-for-android's reader: run on its own thread, it hands each chunk read
 * from the port to the listener until stopped, and a read error to onRunError.
 */
public class SerialInputOutputManager implements Runnable {

    public interface Listener {
        void onNewData(byte[] data);

        void onRunError(Exception e);
    }

    private final UsbSerialPort port;
    private final Listener listener;
    private volatile boolean ativo = true;

    public SerialInputOutputManager(UsbSerialPort port, Listener listener) {
        this.port = port;
        this.listener = listener;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[4096];
        try {
            while (ativo) {
                int n = port.read(buffer, 200);
                if (n > 0)
                    listener.onNewData(Arrays.copyOf(buffer, n));
            }
        } catch (IOException e) {
            if (ativo)
                listener.onRunError(e);
        }
    }

    public void stop() {
        ativo = false;
    }
}
