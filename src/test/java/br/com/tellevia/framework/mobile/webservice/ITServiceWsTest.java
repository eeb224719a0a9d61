/*
 * Points ITServiceWs at an ITServiceServer through the system property tellevia.itservice.url, set
 * before each test and cleared after, and checks both the return code and the JSON bodies the
 * server recorded in requests. The server answers every request with HTTP 423, which the client
 * reports as -8.
 */
package br.com.tellevia.framework.mobile.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.server.ITServiceServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The licence server stand-in always refuses (HTTP 423): the code's block path, -8. */
@RunWith(RobolectricTestRunner.class)
public class ITServiceWsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final ITServiceServer servidor = new ITServiceServer();
    private final ITServiceWs ws = ITServiceWs.getInstancia();

    @Before
    public void iniciar() throws Exception {
        // The client trusts the server's key only from the next call on, and both happen before
        // any test makes a request.
        System.setProperty("tellevia.itservice.url", servidor.start(Tls.servidor()) + "/api/service");
        Tls.confiarNoServidor();
    }

    @After
    public void parar() {
        servidor.stop();
        System.clearProperty("tellevia.itservice.url");
    }

    @Test
    public void verificacaoDoServicoRecusada() throws Exception {
        assertEquals(-8, ws.verificarWs("11222333000181", "CAIXA01", "XCHENG", ctx));
        JSONObject pedido = new JSONObject(servidor.requests.get(0));
        assertEquals("11222333000181", pedido.getString("cnpj"));
        assertEquals("XCHENG", pedido.getString("modeloImp"));

        // A blank CNPJ is rejected with -99 before any request goes out, so the server still holds
        // only the first one.
        try {
            ws.verificarWs(" ", "CAIXA01", "XCHENG", ctx);
            fail();
        } catch (TelleviaException e) {
            assertEquals(-99, e.getCodigo());
        }
        assertEquals(1, servidor.requests.size());
    }

    @Test
    public void relatorioDeEmissaoRecusado() throws Exception {
        String retorno = "<CFe><infCFe><ide><tpAmb>2</tpAmb><dEmi>20240510</dEmi><hEmi>123045</hEmi></ide>"
                + "<emit><CNPJ>11222333000181</CNPJ><xNome>Mercado Teste</xNome></emit></infCFe></CFe>";
        // cnpj and xNome come from the emit group of the returned CF-e, and dhEmi is built from
        // dEmi and hEmi: 20240510 and 123045 become 2024-05-10T12:30:45-03:00.
        assertEquals(-8, ws.enviarDadosEmissao("<CFe><infCFe versao=\"0.08\"></infCFe></CFe>", retorno, "000123",
                "900001234", "100", "CAIXA01", "operador", "1", "XCHENG", ctx));
        JSONObject relatorio = new JSONObject(servidor.requests.get(0));
        assertEquals("11222333000181", relatorio.getString("cnpj"));
        assertEquals("Mercado Teste", relatorio.getString("xNome"));
        assertEquals("7", relatorio.getString("tipo"));
        assertEquals("2024-05-10T12:30:45-03:00", relatorio.getString("dhEmi"));
    }

    @Test
    public void servidorSemNomeResolvidoEFalhaDeComunicacao() {
        // A .invalid host never resolves, and enviarDadosEmissaoCtg reports that failure as -14.
        System.setProperty("tellevia.itservice.url", "https://servidor-licenca.invalid/api/service");
        assertEquals(-14, ws.enviarDadosEmissaoCtg("<NFe><infNFe><emit><CNPJ>11222333000181</CNPJ></emit></infNFe></NFe>",
                "000123", "1", "100", "CAIXA01", "operador", "1", "XCHENG", ctx));
    }
}
