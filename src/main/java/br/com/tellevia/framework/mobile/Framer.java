/*
 * Appends texto between esquerda and direita to sb and returns sb's full text.
 */
package br.com.tellevia.framework.mobile;

public class Framer {

    public static String frame(StringBuilder sb, String esquerda, String texto, String direita) {
        return sb.append(esquerda).append(texto).append(direita).toString();
    }
}
