/*
 * Appends a, then b, to sb and returns sb's entire text.
 */
package br.com.tellevia.framework.mobile;

public class LogMessageFormatter {

    public static String format(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }
}
