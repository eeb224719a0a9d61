/*
 * Hex-text body: B(n) reserves two chars per byte, so B(4) gives an 8-char column, while H(n)
 * takes a char count that must be even and non-negative.
 */
package com.alnolix.lar.larlib.format.body.bc;

import com.alnolix.lar.larlib.BytesUtil;
import com.alnolix.lar.larlib.format.body.DataString;

public final class DataHex extends DataString {

    public static DataHex B(int count) {
        if (count < 0) { throw new IllegalArgumentException(); }
        return new DataHex(count * 2);
    }

    public static DataHex H(int count) {
        if (count % 2 != 0 || count < 0) { throw new IllegalArgumentException(); }
        return new DataHex(count);
    }

    private DataHex(Integer count) {
        super(count);
    }

    /**
     * Parses the written hex text back into bytes.
     */
    public byte[] getHex() {
        return BytesUtil.hexString2Bytes(super.getString());
    }

    public DataHex putHex(byte[] hex) {
        this.putString(BytesUtil.bytes2HexString(hex));
        return this;
    }
}
