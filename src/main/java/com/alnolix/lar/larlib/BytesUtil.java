package com.alnolix.lar.larlib;

import java.nio.charset.StandardCharsets;

/**
 * Byte array helpers: hex text, one-char-per-byte text and EMV bit tests.
 */
public final class BytesUtil {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private BytesUtil() {
    }

    /**
     * Uppercase hex, two digits a byte, no separators.
     */
    public static String bytes2HexString(byte[] data) {
        StringBuilder hex = new StringBuilder(data.length * 2);
        for (byte b : data) {
            hex.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return hex.toString();
    }

    /**
     * Reads hex digits in pairs. An odd length gets a trailing 0 and a character that is not a hex digit counts
     * as 0, so a track with '=' or 'D' in it still converts.
     */
    public static byte[] hexString2Bytes(String hex) {
        byte[] data = new byte[(hex.length() + 1) / 2];
        for (int i = 0; i < hex.length(); i++) {
            int digit = Math.max(Character.digit(hex.charAt(i), 16), 0);
            data[i / 2] |= (byte) (i % 2 == 0 ? digit << 4 : digit);
        }
        return data;
    }

    /**
     * One char a byte (ISO-8859-1), so every byte value comes back from toBytes unchanged.
     */
    public static String fromBytes(byte[] data) {
        return new String(data, StandardCharsets.ISO_8859_1);
    }

    public static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    public static byte[] merge(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] merged = new byte[length];
        int at = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, merged, at, part.length);
            at += part.length;
        }
        return merged;
    }

    /**
     * Bits are numbered as EMV does: bit 1 is 0x01 and bit 8 is 0x80.
     */
    public static boolean isSet(byte value, int bit) {
        return (value & (1 << (bit - 1))) != 0;
    }
}
