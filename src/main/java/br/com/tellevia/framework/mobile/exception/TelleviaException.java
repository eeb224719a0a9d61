package br.com.tellevia.framework.mobile.exception;

/**
 * The framework's error: a message and, where the caller gives one, its code (-99 invalid value or
 * tag, -52 file, ...). Unchecked, so it passes through methods without throws.
 */
public class TelleviaException extends RuntimeException {

    private final int codigo;

    public TelleviaException(String mensagem) {
        this(-1, mensagem);
    }

    public TelleviaException(int codigo, String mensagem) {
        super(mensagem);
        this.codigo = codigo;
    }

    public int getCodigo() {
        return codigo;
    }
}
