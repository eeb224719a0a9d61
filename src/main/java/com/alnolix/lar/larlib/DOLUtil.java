package com.alnolix.lar.larlib;

import java.util.Arrays;

/**
 * DOL String manipulation Helpers
 * 
 *
 */
public final class DOLUtil {
    /**
     * Private constructor. Prevents instantiation.
     */
    private DOLUtil() {
    }

    /**
     * Removes an invalid suffix of a DOL String
     * 
     * @param ddol
     *            the DOL String to modify, as a hex string
     * @return the hex string containing only the valid DOL part
     */
    public static String removeInvalid(String ddol) {
        // ddol must not be null and must have even length, or hexString2ByteArray throws. Input
        // stops at the first non-hex pair.
        final byte[] ddolBytes = hexString2ByteArray(ddol);
        BERTLParseState state = BERTLParseState.BEGIN;
        int validIdx = 0;
        // The loop runs up to idx == length so that BEGIN is reached once more after the last
        // complete entry, and validIdx can take the full length.
        for (int idx = 0; idx <= ddolBytes.length && state != BERTLParseState.END; idx++) {
            switch (state) {
            case BEGIN:
                if (idx < ddolBytes.length) {
                    // 0x00 and 0xFF are used to pack the DDOL dataObjectList
                    if (ddolBytes[idx] == 0 || (ddolBytes[idx] & 0xFF) == 0xFF) {
                        state = BERTLParseState.END;
                    } else if ((ddolBytes[idx] & 0x1f) == 0x1f) {
                        // Tag length is at least 2
                        state = BERTLParseState.READ_1ST_OR_NEXT;
                    } else {
                        // One byte tag
                        state = BERTLParseState.READ_TAG;
                    }
                } else {
                    state = BERTLParseState.END;
                }
                // validIdx always marks the start of an entry, so only complete tag+length pairs
                // are kept. For example, "9F37049F" keeps "9F3704": the trailing 9F starts a
                // two-byte tag and runs out of input. "9F370400" also gives "9F3704", because 00
                // ends parsing.
                validIdx = idx;
                break;
            // Subsequent tag bytes with bit 0x80 set continue the tag. The first byte without it
            // is the last tag byte.
            case READ_1ST_OR_NEXT:
                if (idx >= ddolBytes.length) {
                    // Truncated multi-byte tag
                    state = BERTLParseState.END;
                } else if ((ddolBytes[idx] & 0x80) == 0x80) {
                    state = BERTLParseState.READ_1ST_OR_NEXT;
                } else {
                    state = BERTLParseState.READ_TAG;
                }
                break;
            // Despite its name, this state reads the length byte. A long-form length (bit 0x80) or
            // a missing length ends parsing before this entry.
            case READ_TAG:
                if (idx >= ddolBytes.length || (ddolBytes[idx] & 0x80) == 0x80) {
                    state = BERTLParseState.END;
                } else {
                    state = BERTLParseState.BEGIN;
                }
                break;
            default:
                break;
            }

        }
        return byteArray2HexString(Arrays.copyOfRange(ddolBytes, 0, validIdx));
    }


    /**
     * Converts a byte array to a hexadecimal string
     * 
     * @param byteArray
     *            source byte array
     * @return a string containing the HEX representation of the byte array
     */
    public static String byteArray2HexString(byte[] byteArray) {
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < byteArray.length; i++) {
            hexString.append(byteToHex(byteArray[i]));
        }
        return hexString.toString();
    }

    /**
     * Converts an HEX string to a byte array
     * 
     * @param hexString
     *            the HEX string to convert
     * @return the byte array
     * @throws IllegalArgumentException
     *             when the String length is odd
     */
    public static byte[] hexString2ByteArray(String hexString) {
        byte[] bytes;
        // Odd length is rejected up front. After that, conversion stops at the first pair that
        // does not parse as hex, returning only the bytes before it. For example, "9F3Z04" gives
        // {0x9F}.
        if (hexString.length() % 2 == 1) {
            throw new IllegalArgumentException("Invalid hexadecimal String supplied.");
        }

        bytes = new byte[hexString.length() / 2];
        int index;
        for (index = 0; index < hexString.length();) {
            String binaryString = hexString.substring(index, index + 2);
            try {
                Integer.parseInt(binaryString, 16);
            } catch (NumberFormatException e) {

                break;
            }
            bytes[index / 2] = DOLUtil.hexToByte(binaryString);
            index += 2;
        }

        // Copies out only the bytes converted before any stop, so the result may be shorter than
        // hexString.length() / 2.
        byte[] ret = new byte[index / 2];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = bytes[i];
        }
        return ret;
    }

    /**
     * Converts a byte to an HEX string
     * 
     * @param b
     *            the byte to convert
     * @return the HEX string
     */
    public static String byteToHex(byte b) {
        // The & 0x0F after the shift discards sign extension, so (byte) 0x9F gives "9F". Output is
        // always two uppercase digits.
        char[] array = { Character.forDigit((b >> 4) & 0x0F, 16), Character.forDigit(b & 0x0F, 16) };
        return new String(array).toUpperCase();
    }

    /**
     * Converts an hex string to a byte value
     * 
     * @param binaryString
     *            the HEX string to convert
     * @return the byte value
     */
    public static byte hexToByte(String binaryString) {
        // Only the first two characters are read. The cast wraps values above 127, so "FF" gives
        // -1.
        return (byte) ((toDigit(binaryString.charAt(0)) << 4) + toDigit(binaryString.charAt(1)));
    }

    /**
     * Converts an hex digit to an integer
     * 
     * @param hexChar
     *            the hexadecimal character to convert [0-9A-Fa-f]
     * @return the corresponding integer value
     * 
     * @throws IllegalArgumentException
     *             if the input character is not valid
     */
    private static int toDigit(char hexChar) {
        int digit = Character.digit(hexChar, 16);
        if (digit == -1) {
            throw new IllegalArgumentException("Invalid Hexadecimal Character: " + hexChar);
        }
        return digit;
    }

    enum BERTLParseState {
        BEGIN,
        READ_1ST_OR_NEXT,
        READ_TAG,
        END
    }
}
