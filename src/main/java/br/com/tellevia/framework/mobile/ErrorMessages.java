/*
 * Both methods append the exception message to sb, writing a null message as "null", and return
 * sb's full text.
 */
package br.com.tellevia.framework.mobile;

public class ErrorMessages {

    public static String appendMessage(Exception e, StringBuilder sb) {
        return sb.append(e.getMessage()).toString();
    }

    public static String build(Exception e, StringBuilder sb) {
        return sb.append(e.getMessage()).toString();
    }
}
