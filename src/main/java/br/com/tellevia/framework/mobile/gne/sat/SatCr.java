package br.com.tellevia.framework.mobile.gne.sat;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

import java.nio.charset.StandardCharsets;

/**
 * A SAT device on USB serial. A call goes out as the text "numeroSessao|funcao|parametro|..."
 * and the SAT answers "numeroSessao|codigo|mensagem|...". The link (SatCrComunicacao) is kept
 * between calls; on an error the link drops itself, and the next call opens it anew.
 */
public class SatCr {

    private static final int FATIAS_LEITURA = 10;
    private static SatComunicacao comunicacao = null;

    private final Context context;

    public SatCr(Context context) {
        this.context = context;
    }

    /** Sends one SAT function call and returns the SAT's reply. */
    public String enviarComando(int numeroSessao, String funcao, String... parametros) {
        StringBuilder chamada = new StringBuilder().append(numeroSessao).append('|').append(funcao);
        for (String parametro : parametros)
            chamada.append('|').append(parametro);

        SatComunicacao link = obterInstanciaComunicacao(context);
        link.write(chamada.toString().getBytes(StandardCharsets.UTF_8));
        if (link != comunicacao)
            throw new TelleviaException(-1, "O dispositivo SAT não foi detectado");

        byte[] retorno = link.read(FATIAS_LEITURA);
        if (retorno.length == 0)
            throw new TelleviaException(-1, "Timeout na leitura do retorno SAT");
        return new String(retorno, StandardCharsets.UTF_8);
    }

    private static synchronized SatComunicacao obterInstanciaComunicacao(Context context) {
        if (comunicacao == null)
            comunicacao = new SatCrComunicacao(context);
        return comunicacao;
    }

    public static synchronized void removerInstanciaComunicacao() {
        comunicacao = null;
    }
}
