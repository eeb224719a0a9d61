package com.usdk.apiservice.aidl.data;

import java.util.Arrays;

/**
 * Stand-in for the USDK device service's ApduResponse: the reader's result (0 when the card answered), the answer's
 * data and its status word.
 */
public class ApduResponse {
    /**
     * Result of a reader call that reached no card.
     */
    public static final int NO_CARD = 0xA1;

    private final int apduRet;
    private final byte[] data;
    private final byte sw1;
    private final byte sw2;

    public ApduResponse(int apduRet, byte[] data, byte sw1, byte sw2) {
        this.apduRet = apduRet;
        this.data = data;
        this.sw1 = sw1;
        this.sw2 = sw2;
    }

    /**
     * Splits a card's answer (data, then SW1 SW2); null means no card answered.
     */
    public static ApduResponse of(byte[] answer) {
        if (answer == null || answer.length < 2) {
            return new ApduResponse(NO_CARD, null, (byte) 0, (byte) 0);
        }
        int n = answer.length;
        return new ApduResponse(0, Arrays.copyOf(answer, n - 2), answer[n - 2], answer[n - 1]);
    }

    public int getAPDURet() {
        return apduRet;
    }

    public byte[] getData() {
        return data;
    }

    public byte getSW1() {
        return sw1;
    }

    public byte getSW2() {
        return sw2;
    }
}
