/*
 * Builds a USB host channel over Android's UsbManager. getPeerDevice wraps every attached device
 * and flags one by its vendor id, and setUsbDevice keeps only the device. connect opens the device
 * and claims, with force, the first interface that has both a bulk in and a bulk out endpoint.
 * send writes through a bulk transfer within sendTimeout. recvNonBlocking reads at most one
 * max-size packet with a 1 ms timeout and gives an empty array when nothing came, so recvTimeout
 * is only stored.
 */
package com.pax.gl.commhelper.impl;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.pax.gl.commhelper.ICommUsbHost;
import com.pax.gl.commhelper.exception.CommException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the PAX GL comm helper: a USB host channel over Android's USB host API, with bulk
 * transfers on the first interface that has a bulk in and a bulk out endpoint.
 */
public class PaxGLComm {
    private static final int PAX_VENDOR_ID = 0x2FB8;

    private final UsbManager usbManager;

    private PaxGLComm(Context context) {
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    public static PaxGLComm getInstance(Context context) {
        return new PaxGLComm(context);
    }

    public ICommUsbHost createUsbHost() {
        return new UsbHost();
    }

    private class UsbHost implements ICommUsbHost {
        private UsbDevice device;
        private UsbDeviceConnection connection;
        private UsbEndpoint in;
        private UsbEndpoint out;
        private int sendTimeout = 5000;
        private int recvTimeout = 5000;

        @Override
        public List<IUsbDeviceInfo> getPeerDevice() {
            List<IUsbDeviceInfo> list = new ArrayList<>();
            for (final UsbDevice usbDevice : usbManager.getDeviceList().values()) {
                list.add(new IUsbDeviceInfo() {
                    @Override
                    public boolean isPaxDevice() {
                        return usbDevice.getVendorId() == PAX_VENDOR_ID;
                    }

                    @Override
                    public UsbDevice getDevice() {
                        return usbDevice;
                    }
                });
            }
            return list;
        }

        @Override
        public void setUsbDevice(UsbDevice device, Object intf, int endpointIndex) {
            this.device = device;
        }

        @Override
        public int getConnectTimeout() {
            return sendTimeout;
        }

        @Override
        public int getSendTimeout() {
            return sendTimeout;
        }

        @Override
        public void setSendTimeout(int timeout) {
            sendTimeout = timeout;
        }

        @Override
        public int getRecvTimeout() {
            return recvTimeout;
        }

        @Override
        public void setRecvTimeout(int timeout) {
            recvTimeout = timeout;
        }

        @Override
        public void connect() throws CommException {
            if (device == null || (connection = usbManager.openDevice(device)) == null) {
                throw new CommException("no device");
            }
            for (int i = 0; i < device.getInterfaceCount() && (in == null || out == null); i++) {
                UsbInterface intf = device.getInterface(i);
                in = out = null;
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
                    connection.claimInterface(intf, true);
                }
            }
            if (in == null || out == null) {
                disconnect();
                throw new CommException("no bulk endpoints");
            }
        }

        @Override
        public void disconnect() {
            if (connection != null) {
                connection.close();
            }
            connection = null;
            in = out = null;
        }

        @Override
        public void send(byte[] data) throws CommException {
            if (connection == null || connection.bulkTransfer(out, data, data.length, sendTimeout) < 0) {
                throw new CommException("send failed");
            }
        }

        @Override
        public byte[] recvNonBlocking() throws CommException {
            if (connection == null) {
                throw new CommException("not connected");
            }
            byte[] buffer = new byte[in.getMaxPacketSize()];
            int n = connection.bulkTransfer(in, buffer, buffer.length, 1);
            return Arrays.copyOf(buffer, Math.max(n, 0));
        }

        @Override
        public void cancelRecv() {
        }

        @Override
        public EConnectStatus getConnectStatus() {
            return connection == null ? EConnectStatus.DISCONNECTED : EConnectStatus.CONNECTED;
        }
    }
}
