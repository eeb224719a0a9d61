/*
 * Declares the USB host channel used for peer lookup, device choice, timeouts, connecting, sending
 * and receiving.
 */
package com.pax.gl.commhelper;

import android.hardware.usb.UsbDevice;

import com.pax.gl.commhelper.exception.CommException;

import java.util.List;

/**
 * Stand-in for the PAX GL comm helper's USB host channel (timeouts in milliseconds).
 */
public interface ICommUsbHost {

    enum EConnectStatus { CONNECTED, DISCONNECTED }

    interface IUsbDeviceInfo {
        boolean isPaxDevice();

        UsbDevice getDevice();
    }

    List<IUsbDeviceInfo> getPeerDevice();

    void setUsbDevice(UsbDevice device, Object intf, int endpointIndex);

    int getConnectTimeout();

    int getSendTimeout();

    void setSendTimeout(int timeout);

    int getRecvTimeout();

    void setRecvTimeout(int timeout);

    void connect() throws CommException;

    void disconnect() throws CommException;

    void send(byte[] data) throws CommException;

    /**
     * What has arrived, possibly nothing.
     */
    byte[] recvNonBlocking() throws CommException;

    void cancelRecv();

    EConnectStatus getConnectStatus();
}
