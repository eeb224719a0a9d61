package br.com.tellevia.framework.mobile.exception;

/**
 * A malformed scanner parameter string.
 */
public class TelleviaScanException extends RuntimeException {

    public TelleviaScanException(String mensagem) {
        super(mensagem);
    }
}
