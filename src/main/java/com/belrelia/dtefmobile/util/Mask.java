package com.belrelia.dtefmobile.util;

public class Mask {

    /**
     * Keeps letters and digits only, so "12/25" becomes "1225" and "1.234,56" becomes "123456".
     */
    public static String unmask(String s) {
        return s == null ? null : s.replaceAll("[^\\p{L}\\p{N}]", "");
    }
}
