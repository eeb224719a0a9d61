package com.usdk.apiservice.aidl.pinpad;

/**
 * Stand-in for the USDK DESMode: the stand-in pinpad does ECB only and reads opMode (0 encrypt, 1 decrypt).
 */
public class DESMode {
    private final byte mode;
    private final byte opMode;

    public DESMode(byte mode, byte opMode) {
        this.mode = mode;
        this.opMode = opMode;
    }

    public byte getMode() {
        return mode;
    }

    public byte getOpMode() {
        return opMode;
    }
}
