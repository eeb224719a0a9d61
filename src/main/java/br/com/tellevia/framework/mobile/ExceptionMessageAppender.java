/*
 * Appends the throwable's message, then sufixo, to sb and returns sb's whole text.
 */
package br.com.tellevia.framework.mobile;

public class ExceptionMessageAppender {

    public static String append(Throwable e, StringBuilder sb, String sufixo) {
        return sb.append(e.getMessage()).append(sufixo).toString();
    }
}
