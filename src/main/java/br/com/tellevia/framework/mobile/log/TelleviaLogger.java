package br.com.tellevia.framework.mobile.log;

import android.util.Log;

/**
 * The framework's log: level 1 traces calls, higher levels (16) are information.
 */
public class TelleviaLogger {

    private static final TelleviaLogger referencia = new TelleviaLogger();

    public static TelleviaLogger getReference() {
        return referencia;
    }

    public void log(int nivel, String tag, String mensagem) {
        Log.println(nivel > 1 ? Log.INFO : Log.DEBUG, tag, String.valueOf(mensagem));
    }
}
