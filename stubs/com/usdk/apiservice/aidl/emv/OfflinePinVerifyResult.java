package com.usdk.apiservice.aidl.emv;

/**
 * Stand-in for the USDK OfflinePinVerifyResult: what the terminal tells the EMV kernel of an offline PIN check.
 */
public class OfflinePinVerifyResult {
    private byte sw1;
    private byte sw2;
    private int result;

    public void setSW(byte sw1, byte sw2) {
        this.sw1 = sw1;
        this.sw2 = sw2;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public byte getSW1() {
        return sw1;
    }

    public byte getSW2() {
        return sw2;
    }

    public int getResult() {
        return result;
    }
}
