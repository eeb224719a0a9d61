package br.com.tellevia.framework.mobile.gne.nfce;

public class NfceDateFormatter {

    /** Appends src[inicio, fim) and then the separator. */
    public static StringBuilder format(String src, int inicio, int fim, StringBuilder sb, String separador) {
        return sb.append(src.substring(inicio, fim)).append(separador);
    }
}
