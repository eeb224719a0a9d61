/*
 * Appends the exception message to sb and returns all of sb's text.
 */
package br.com.tellevia.framework.mobile;

public class ErrorDetailFormatter {

    public static String appendMessage(Exception e, StringBuilder sb) {
        return sb.append(e.getMessage()).toString();
    }
}
