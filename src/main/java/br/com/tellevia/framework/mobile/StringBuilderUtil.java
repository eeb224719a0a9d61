/*
 * Returns a fresh StringBuilder holding inicio; a null inicio throws NullPointerException.
 */
package br.com.tellevia.framework.mobile;

public class StringBuilderUtil {

    public static StringBuilder newBuilder(String inicio) {
        return new StringBuilder(inicio);
    }
}
