package com.belrelia.dtefmobile;

public class CFuncoesComuns {

    /**
     * Breaks a text into lines of 16 characters, e.g. for a two-line pinpad display.
     */
    public static String quebrar16(String sTexto) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sTexto.length(); i += 16) {
            if (i > 0) {
                sb.append('\n');
            }
            sb.append(sTexto, i, Math.min(i + 16, sTexto.length()));
        }
        return sb.toString();
    }
}
