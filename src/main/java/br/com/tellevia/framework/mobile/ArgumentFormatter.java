/*
 * Concatenates prefix and number: ("P", 7) gives "P7".
 */
package br.com.tellevia.framework.mobile;

public class ArgumentFormatter {

    public static String format(String prefixo, int valor) {
        return prefixo + valor;
    }
}
