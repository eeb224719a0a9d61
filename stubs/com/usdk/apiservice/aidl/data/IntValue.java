package com.usdk.apiservice.aidl.data;

/**
 * Stand-in for the USDK device service's IntValue: an int the service fills in.
 */
public class IntValue {
    private int data;

    public IntValue() {
    }

    public IntValue(int data) {
        this.data = data;
    }

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }
}
