package com.alnolix.lar.larlib;

import java.util.Locale;

/**
 * One BER-TLV data object: tag, length and value.
 */
public final class TLVData {
    private final String tag;
    private final byte[] value;

    private TLVData(String tag, byte[] value) {
        this.tag = tag;
        this.value = value;
    }

    public static TLVData fromData(String tagHex, byte[] value) {
        return new TLVData(tagHex.toUpperCase(Locale.US), value);
    }

    /**
     * Length of the value.
     */
    public int getLength() {
        return value.length;
    }

    /**
     * Hex of tag, length (one byte up to 127, else 81 or 82 and the length) and value.
     */
    @Override
    public String toString() {
        int length = value.length;
        String prefix = length < 0x80 ? "" : length <= 0xFF ? "81" : "82";
        String size = String.format(Locale.US, length <= 0xFF ? "%02X" : "%04X", length);
        return tag + prefix + size + BytesUtil.bytes2HexString(value);
    }
}
