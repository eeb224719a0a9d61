/*
 * Builds three byte arrays from a three-byte terminal capabilities array. Each static builder
 * tests bits of the input's second byte with BytesUtil.isSet, ORs the matching BIT_n masks into
 * its result at BYTE_n indexes, then applies an emvOnly adjustment. Nothing is kept between calls.
 */
package com.alnolix.lar.bc.common.emv;

import com.alnolix.lar.larlib.BytesUtil;

public class EMVTools {

    /**
     * BIT_n masks bit n, counted from 1 at the low end; BIT_8 needs the cast because 128 does not
     * fit in a byte and becomes -128. BYTE_n below is the zero-based index of byte n, so BYTE_2
     * selects element 1.
     */
    public static byte BIT_1 = 0x01;
    public static byte BIT_2 = 0x02;
    public static byte BIT_3 = 0x04;
    public static byte BIT_4 = 0x08;
    public static byte BIT_5 = 0x10;
    public static byte BIT_6 = 0x20;
    public static byte BIT_7 = 0x40;
    public static byte BIT_8 = (byte) 0x80;

    public static byte BYTE_1 = 0x00;
    public static byte BYTE_2 = 0x01;
    public static byte BYTE_3 = 0x02;
    public static byte BYTE_4 = 0x03;

    /**
     * Only elements 0 to 2 of the eight can change. Example: with capability bits 7 and 6 set,
     * element 0 = 0x40|0x20|0x04 = 0x64 and element 1 = 0x60.
     */
    public static byte[] terminalRiskManagementData(final byte[] terminalCapabilities, final boolean emvOnly) {
        final byte[] tvr = new byte[8];

        if (terminalCapabilities == null || terminalCapabilities.length != 3) {
            throw new IllegalArgumentException("Invalid Terminal Capabilities");
        }

        if (BytesUtil.isSet(terminalCapabilities[BYTE_2], 8)) {
            tvr[BYTE_2] |= BIT_2;
        }

        if (BytesUtil.isSet(terminalCapabilities[BYTE_2], 7)) {
            tvr[BYTE_1] |= BIT_7;
            tvr[BYTE_2] |= BIT_7;
        }

        if (BytesUtil.isSet(terminalCapabilities[BYTE_2], 6)) {
            tvr[BYTE_1] |= BIT_6;
            tvr[BYTE_2] |= BIT_6;
        }

        if (BytesUtil.isSet(terminalCapabilities[BYTE_2], 5)) {
            tvr[BYTE_2] |= BIT_5;
        }

        if (BytesUtil.isSet(terminalCapabilities[BYTE_2], 4)) {
            tvr[BYTE_1] |= BIT_4;
            tvr[BYTE_2] |= BIT_4;
        }

        // Set whatever the capabilities hold, so element 0 is never below 0x04.
        tvr[BYTE_1] |= BIT_3;

        if (emvOnly) {
            tvr[BYTE_3] |= BIT_8;
        }

        return tvr;
    }


    /**
     * No length check is made here, so a null array throws NullPointerException and an array with
     * fewer than two elements throws ArrayIndexOutOfBoundsException.
     */
    public static byte[] terminalTransactionQualifiers(final byte[] terminalCapabilities, final boolean emvOnly) {
        final byte[] ttq = {(byte) 0xB0, 0x00, (byte) 0x40, 0x00};

        if (BytesUtil.isSet(terminalCapabilities[BYTE_2], 7)) {
            ttq[BYTE_1] |= BIT_3;
        }

        if (BytesUtil.isSet(terminalCapabilities[BYTE_2], 6)) {
            ttq[BYTE_1] |= BIT_2;
        }

        // Always set, so element 2 is 0xC0 in every result.
        ttq[BYTE_3] |= BIT_8;

        // EMV only: clear the top bit of the first byte
        if (emvOnly) {
            // ~BIT_8 is the int 0x7F after promotion, and the compound assignment narrows it back
            // to byte. Example: with capability bit 7 set, 0xB0|0x04 = 0xB4 becomes 0x34.
            ttq[BYTE_1] &= ~BIT_8;
        }

        return ttq;
    }


    public static byte[] terminalContactlessCapabilities(final byte[] terminalCapabilities, final boolean emvOnly) {
        final byte[] terminalCapabilitiesMsd = {(byte) 0xD8, (byte) 0x80, (byte) 0x40, 0x00};

        if (BytesUtil.isSet(terminalCapabilities[BYTE_2], 8)) {
            terminalCapabilitiesMsd[BYTE_2] |= BIT_5;
        }
        if (BytesUtil.isSet(terminalCapabilities[BYTE_2], 7)) {
            terminalCapabilitiesMsd[BYTE_2] |= BIT_7;
        }
        if (BytesUtil.isSet(terminalCapabilities[BYTE_2], 6)) {
            terminalCapabilitiesMsd[BYTE_2] |= BIT_6;
        }

        if (emvOnly) {
            // Clears 0x40 from element 0, turning the starting 0xD8 into 0x98.
            terminalCapabilitiesMsd[BYTE_1] &= ~BIT_7;
        }

        return terminalCapabilitiesMsd;
    }

}
