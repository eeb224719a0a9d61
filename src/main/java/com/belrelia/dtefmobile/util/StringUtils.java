package com.belrelia.dtefmobile.util;

import java.text.Normalizer;

/**
 * Text helpers for receipts, prompts and pinpad commands.
 */
public class StringUtils {

    /**
     * Drops accents and other combining marks: "Transação" becomes "Transacao".
     */
    public static String unAccent(String s) {
        if (s == null) {
            return null;
        }
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    /**
     * Each pair of hex digits becomes one character: "4F4B" becomes "OK".
     */
    public static String hexToAscii(String hex) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            sb.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return sb.toString();
    }

    public static String leftPad(String s, int size, char pad) {
        return org.apache.commons.lang3.StringUtils.leftPad(s, size, pad);
    }

    public static String leftPad(String s, int size, String pad) {
        return org.apache.commons.lang3.StringUtils.leftPad(s, size, pad);
    }

    public static String rightPad(String s, int size, char pad) {
        return org.apache.commons.lang3.StringUtils.rightPad(s, size, pad);
    }

    public static String rightPad(String s, int size, String pad) {
        return org.apache.commons.lang3.StringUtils.rightPad(s, size, pad);
    }

    public static String center(String s, int size) {
        return org.apache.commons.lang3.StringUtils.center(s, size);
    }

    public static String center(String s, int size, String pad) {
        return org.apache.commons.lang3.StringUtils.center(s, size, pad);
    }

    public static String repeat(String s, int count) {
        return org.apache.commons.lang3.StringUtils.repeat(s, count);
    }

    /**
     * How many times c repeats at the start of s: 3 for "   abc" and ' '.
     */
    public static int countCharBeforeString(char c, String s) {
        int count = 0;
        while (count < s.length() && s.charAt(count) == c) {
            count++;
        }
        return count;
    }
}
