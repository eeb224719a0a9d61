package br.com.tellevia.framework.mobile.exception;

/**
 * Checked form of the framework's error, thrown by the SAT sale steps with their error code.
 */
public class TelleviaCheckedException extends Exception {

    private final int codigo;

    public TelleviaCheckedException(int codigo, String mensagem) {
        super(mensagem);
        this.codigo = codigo;
    }

    public int getCodigo() {
        return codigo;
    }
}
