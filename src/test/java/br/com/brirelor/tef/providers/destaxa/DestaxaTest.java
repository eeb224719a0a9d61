/*
 * Robolectric tests that run Destaxa's IT4R jobs end to end and check what reaches the callback.
 * Callback turns each callback into one string in events and keeps the last transaction's fields
 * in dados. sale clears both, runs a job, checks that the job ended with transaction data and
 * returns those fields. Constructing tef in setUp already activates the terminal, so the
 * activation events stay in the list until the first sale clears them.
 */
package br.com.brirelor.tef.providers.destaxa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import br.com.brirelor.tef.TefIT4RCallback;
import br.com.brirelor.tef.TipoAmbiente;
import br.com.brirelor.tef.TipoFinanciamento;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Destaxa jobs from the IT4R API, as an app calls them, through the Destaxa SDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DestaxaTest {
    private static final String CNPJ = "12345678000190";

    /**
     * JUnit creates a new test instance for each test, so every test starts with a fresh callback.
     */
    private final Callback cb = new Callback();
    private Destaxa tef;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        tef = new Destaxa(cb, activity, TipoAmbiente.HOMOLOGACAO, CNPJ, "app", "1.0", "BEM-VINDO", "");
    }

    @Test
    public void activateTerminal() {
        // Activation reports exactly these four events in this order; the two-argument progress
        // call joins title and message with "|".
        assertEquals(Arrays.asList("iniciando", "ATIVANDO TERMINAL", "TERMINAL ATIVADO|" + CNPJ, "fim:"), cb.events);
    }

    @Test
    public void creditInOnePaymentAndInInstalments() {
        String[] vista = sale(() -> tef.transacaoCredito("10.50", TipoFinanciamento.A_VISTA, "1"));
        // The fields by index: 8 is the card type, 9 the amount, 11 the customer copy and 12 the
        // merchant copy.
        assertEquals("CREDITO", vista[8]);
        assertEquals("10.50", vista[9]);
        assertTrue(vista[11].contains("CREDITO A VISTA"));
        assertTrue(vista[12].contains("CNPJ " + CNPJ));
        assertTrue(cb.events.contains("antesDeConcluir"));

        String[] parcelado = sale(() -> tef.transacaoCredito("30.00", TipoFinanciamento.PARCELADO, "3"));
        assertTrue(parcelado[11].contains("CREDITO PARCELADO 3X"));
        assertEquals("30.00", parcelado[9]);
        // Index 4 is the NSU, which must differ between two sales.
        assertNotEquals(vista[4], parcelado[4]);
    }

    @Test
    public void debitAndPix() {
        String[] debito = sale(() -> tef.transacaoDebito("9.90"));
        assertEquals("DEBITO", debito[8]);
        assertEquals("9.90", debito[9]);
        // Index 6 is the masked card number: twelve asterisks followed by the last four digits.
        assertEquals("************0010", debito[6]);

        String[] pix = sale(() -> tef.transacaoPix("5"));
        assertEquals("PIX", pix[0]);
        // An amount of "5" comes back with two decimals, as "5.00".
        assertEquals("5.00", pix[9]);
        assertTrue(cb.events.contains("LEIA O QR CODE PIX|PIX|" + CNPJ + "|5.00"));
    }

    @Test
    public void cancelTransactionAnsweringTheDynamicField() {
        String[] venda = sale(() -> tef.transacaoDebito("20.00"));

        // Index 3 is the sale's date. An NSU that matches no sale makes the job finish with error
        // [2].
        tef.cancelarTransacao("20.00", "999999", venda[3]);
        assertEquals("fim:TRANSAÇÃO CANCELADA/NÃO CONCLUÍDA - [2]", last());

        tef.cancelarTransacao("20.00", venda[4], venda[3]);
        // With the sale's real NSU and date, the job stops at a SIM/NAO question instead of
        // finishing.
        assertEquals("opcoes:[SIM, NAO]", last());
        String[] cancelamento = sale(() -> tef.enviarCampoDinamico("SIM"));
        assertEquals("CANCELAMENTO", cancelamento[8]);
        assertEquals("20.00", cancelamento[9]);
        assertTrue(cancelamento[11].contains("CANCELAMENTO DEBITO NSU " + venda[4]));
    }

    @Test
    public void cancelOperationInProgress() {
        String[] venda = sale(() -> tef.transacaoCredito("15.00", TipoFinanciamento.A_VISTA, "1"));
        tef.cancelarTransacao("15.00", venda[4], venda[3]);

        tef.cancelarOperacao();
        // Cancelling while the question is pending ends with [1], and a later answer produces no
        // events at all.
        assertEquals("fim:TRANSAÇÃO CANCELADA/NÃO CONCLUÍDA - [1]", last());
        cb.events.clear();
        tef.enviarCampoDinamico("SIM");
        assertTrue(cb.events.isEmpty());
    }

    @Test
    public void lastReceiptSdkVersionAndDailyReport() {
        String[] venda = sale(() -> tef.transacaoDebito("7.25"));

        String[] comprovante = sale(() -> tef.ultimoComprovante());
        // The last receipt repeats the previous sale's NSU, authorization code and customer copy.
        assertEquals(venda[4], comprovante[4]);
        assertEquals(venda[1], comprovante[1]);
        assertEquals(venda[11], comprovante[11]);

        cb.events.clear();
        tef.versaoSDK();
        // The version arrives only as a finalization message.
        assertEquals(Arrays.asList("fim:stand-in 1.0"), cb.events);

        String[] relatorio = sale(() -> tef.relatorioDiario());
        // The merchant copy of the daily report lists the sale's NSU, type and amount.
        assertTrue(relatorio[12].contains(venda[4] + " DEBITO R$ 7.25"));
    }

    private String[] sale(Runnable job) {
        cb.events.clear();
        cb.dados = null;
        job.run();
        // The events are checked right after run, so each job must report before it returns.
        // Clearing dados first keeps an earlier sale's fields from passing for this one.
        assertEquals("dados", last());
        return cb.dados;
    }

    private String last() {
        return cb.events.get(cb.events.size() - 1);
    }

    private static class Callback implements TefIT4RCallback {
        final List<String> events = new ArrayList<>();
        String[] dados;

        public void iniciando() { events.add("iniciando"); }
        public void antesDeConcluir() { events.add("antesDeConcluir"); }
        public void retornarMensagemProgresso(String m) { events.add(m); }
        public void retornarMensagemProgresso(String t, String m) { events.add(t + "|" + m); }
        public void retornarSolicitacoesDinamicas(List<String> opcoes) { events.add("opcoes:" + opcoes); }
        public void retornarFinalizacao(String m) { events.add("fim:" + m); }

        public void retornarDadosTransacao(String administradora, String autorizacao, String cnpjRede, String data,
                                           String nsu, String nsuRede, String numeroCartao, String rede,
                                           String tipoCartao, String valor, String vencimento, String viaCliente,
                                           String viaEstabelecimento, String viaSMS) {
            dados = new String[]{administradora, autorizacao, cnpjRede, data, nsu, nsuRede, numeroCartao, rede,
                    tipoCartao, valor, vencimento, viaCliente, viaEstabelecimento, viaSMS};
            events.add("dados");
        }
    }
}
