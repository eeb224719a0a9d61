/*
 * Starts a new builder with a, then appends b through e in order.
 */
package br.com.tellevia.framework.mobile;

public class MessageBuilder {

    public static StringBuilder build(String a, String b, String c, String d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }
}
