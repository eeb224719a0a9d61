/*
 * Builds a Robolectric activity, creates the Destaxa adapter on it with a printing callback, then
 * runs a credit sale and the daily report in that order. Nothing is asserted, so the run passes
 * unless a call throws, and what the adapter reports can only be read from standard output.
 */
package br.com.brirelor.tef.providers.destaxa;

import android.app.Activity;

import br.com.brirelor.tef.TefIT4RCallback;
import br.com.brirelor.tef.TipoAmbiente;
import br.com.brirelor.tef.TipoFinanciamento;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Example (README, "Examples"): the Destaxa adapter over the Destaxa SDK stand-in, with a callback that prints
 * each call: the terminal activated by the constructor, a credit sale, the daily report.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleDestaxa {

    @Test
    public void destaxa() {
        // setup() drives the activity through its lifecycle, so the adapter receives a created and
        // resumed Activity rather than a bare instance.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The constructor arguments go through unchanged, and the last one is an empty string. The
        // sale and report below rely on whatever state this constructor leaves in the adapter.
        Destaxa tef = new Destaxa(new Callback(), activity, TipoAmbiente.HOMOLOGACAO, "12345678000190", "app", "1.0",
                "BEM-VINDO", "");
        // The amount is a string with a dot as decimal separator.
        tef.transacaoCredito("10.50", TipoFinanciamento.A_VISTA, "1");
        tef.relatorioDiario();
    }

    /**
     * Every callback only prints, so the order of the output lines shows the order in which the
     * adapter fires its callbacks.
     */
    private static class Callback implements TefIT4RCallback {
        public void iniciando() { System.out.println("iniciando"); }
        public void antesDeConcluir() { System.out.println("antesDeConcluir"); }
        public void retornarMensagemProgresso(String m) { System.out.println("mensagem: " + m); }
        public void retornarMensagemProgresso(String t, String m) { System.out.println("mensagem: " + t + " | " + m); }
        public void retornarSolicitacoesDinamicas(List<String> opcoes) { System.out.println("opcoes: " + opcoes); }
        public void retornarFinalizacao(String m) { System.out.println("finalizacao: " + m); }

        public void retornarDadosTransacao(String administradora, String autorizacao, String cnpjRede, String data,
                                           String nsu, String nsuRede, String numeroCartao, String rede,
                                           String tipoCartao, String valor, String vencimento, String viaCliente,
                                           String viaEstabelecimento, String viaSMS) {
            // The two receipt copies are left out of this line and printed at 49 on their own
            // lines, because they are multi-line text.
            System.out.println("dados: administradora=" + administradora + " autorizacao=" + autorizacao
                    + " cnpjRede=" + cnpjRede + " data=" + data + " nsu=" + nsu + " nsuRede=" + nsuRede
                    + " cartao=" + numeroCartao + " rede=" + rede + " tipo=" + tipoCartao + " valor=" + valor
                    + " vencimento=" + vencimento + " viaSMS=" + viaSMS);
            System.out.println("via do cliente:\n" + viaCliente + "\nvia do estabelecimento:\n" + viaEstabelecimento);
        }
    }
}
