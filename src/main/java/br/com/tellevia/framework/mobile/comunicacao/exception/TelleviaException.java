package br.com.tellevia.framework.mobile.comunicacao.exception;

/**
 * The framework's error as thrown by a few tag holders; handlers of the main TelleviaException
 * catch it too.
 */
public class TelleviaException extends br.com.tellevia.framework.mobile.exception.TelleviaException {

    public TelleviaException(String mensagem) {
        super(mensagem);
    }

    public TelleviaException(int codigo, String mensagem) {
        super(codigo, mensagem);
    }
}
