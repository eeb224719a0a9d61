package com.usdk.apiservice.aidl.data;

/**
 * Stand-in for the USDK device service's BytesValue: bytes the service fills in.
 */
public class BytesValue {
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
