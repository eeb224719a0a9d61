package com.usdk.apiservice.aidl.pinpad;

/**
 * Stand-in for the USDK OfflinePinVerify: mode 1 sends the PIN enciphered, any other mode in plain text; random is
 * the card's challenge.
 */
public class OfflinePinVerify {
    private final byte mode;
    private final byte[] random;

    public OfflinePinVerify(byte mode, int icToken, byte cardType, byte[] random) {
        this.mode = mode;
        this.random = random;
    }

    public byte getMode() {
        return mode;
    }

    public byte[] getRandom() {
        return random;
    }
}
