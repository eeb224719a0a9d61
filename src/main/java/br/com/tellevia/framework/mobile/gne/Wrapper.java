/*
 * Joins the left text, the text and the right text, in that order.
 */
package br.com.tellevia.framework.mobile.gne;

public class Wrapper {

    public static String wrap(String esquerda, String texto, String direita) {
        return esquerda + texto + direita;
    }
}
