package br.com.tellevia.framework.mobile.gne.sat;

import br.com.tellevia.framework.mobile.log.TelleviaLogger;

/**
 * Trace log of the SAT device link: a function's start and end, and message lines, by level.
 */
public class SatCrLog {

    private static final String TAG = "SatCr";

    /** Start of a function, with its arguments. */
    public void inicio(String funcao, int nivel, String argumentos) {
        TelleviaLogger.getReference().log(nivel, TAG, funcao + "(" + argumentos + ")");
    }

    /** End of a function. */
    public void fim(String funcao) {
        TelleviaLogger.getReference().log(1, TAG, funcao + " fim");
    }

    public void mensagem(int nivel, String mensagem) {
        TelleviaLogger.getReference().log(nivel, TAG, mensagem);
    }
}
