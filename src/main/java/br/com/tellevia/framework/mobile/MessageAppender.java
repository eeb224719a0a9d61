/*
 * Appends four strings to sb in order and returns the same builder for chaining.
 */
package br.com.tellevia.framework.mobile;

public class MessageAppender {

    public static StringBuilder append(StringBuilder sb, String a, String b, String c, String d) {
        return sb.append(a).append(b).append(c).append(d);
    }
}
