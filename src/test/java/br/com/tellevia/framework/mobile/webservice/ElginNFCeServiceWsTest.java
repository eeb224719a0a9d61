/*
 * Runs ElginNFCeServiceWs against an ElginNFCeServer on loopback over HTTPS. iniciar starts the
 * server with Tls.servidor and only then points the client's default trust at its key, and parar
 * stops it. token Base64-encodes "user:password" and asks host/token for a token, which each test
 * then sends with XML documents to host, reading back JSON. The service is the shared getInstancia
 * object, which the tests never reset.
 */
package br.com.tellevia.framework.mobile.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.tellevia.server.ElginNFCeServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Calendar;

/** The Elgin NFC-e calls against its stand-in on loopback (HTTPS, trusted through a trust store). */
@RunWith(RobolectricTestRunner.class)
public class ElginNFCeServiceWsTest {

    private static final String CHAVE = "35240511222333000181650010000001231000001234";
    private static final String NFCE = "<NFe xmlns=\"http://www.portalfiscal.inf.br/nfe\"><infNFe Id=\"NFe" + CHAVE
            + "\" versao=\"4.00\"><ide><nNF>123</nNF></ide></infNFe></NFe>";
    private static final String INUTILIZACAO = "<Inutilizacao><Serie>1</Serie><NumeroInicial>10</NumeroInicial>"
            + "<NumeroFinal>12</NumeroFinal><Justificativa>Falha no sistema de emissao</Justificativa></Inutilizacao>";

    /**
     * The credentials this server accepts: "loja:segredo" gets a token and a wrong password gets
     * "".
     */
    private final ElginNFCeServer servidor = new ElginNFCeServer("loja", "segredo");
    private final ElginNFCeServiceWs ws = ElginNFCeServiceWs.getInstancia();
    private String host;

    @Before
    public void iniciar() throws Exception {
        host = servidor.start(Tls.servidor());
        Tls.confiarNoServidor();
    }

    @After
    public void parar() {
        servidor.stop();
    }

    private String token(String credenciais) {
        return ws.generateToken(host + "/token", Base64.getEncoder().encodeToString(credenciais.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * A cancellation event for CHAVE; the protocol must come from an authorization sent earlier
     * with the same token.
     */
    private String cancelamento(String protocolo) {
        return "<EnvioEvento><ChaAcesso>" + CHAVE + "</ChaAcesso><EvenProt>" + protocolo
                + "</EvenProt><EvexJust>Cliente desistiu da compra</EvexJust></EnvioEvento>";
    }

    @Test
    public void geraToken() {
        assertFalse(token("loja:segredo").isEmpty());
        assertEquals("", token("loja:errado"));
    }

    @Test
    public void enviaXml() throws Exception {
        // access_key is CHAVE, the infNFe Id without its "NFe" prefix.
        JSONObject autorizacao = new JSONObject(ws.sendDocument(host, token("loja:segredo"), NFCE));
        assertEquals(CHAVE, autorizacao.getString("access_key"));
        assertFalse(autorizacao.getString("protocol_uuid").isEmpty());
    }

    @Test
    public void inutilizaFaixa() throws Exception {
        JSONObject resposta = new JSONObject(ws.sendDocument(host, token("loja:segredo"), INUTILIZACAO));
        assertEquals(1, resposta.getInt("series"));
        assertEquals(10, resposta.getInt("initial_number"));
        assertEquals(12, resposta.getInt("final_number"));
        // year holds the last two digits of the current year, so 2024 would give "24".
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)).substring(2), resposta.getString("year"));
    }

    @Test
    public void cancelaPeloProtocolo() throws Exception {
        String token = token("loja:segredo");
        String protocolo = new JSONObject(ws.sendDocument(host, token, NFCE)).getString("protocol_uuid");
        // The first cancel of a protocol succeeds, and a second on the same protocol returns an
        // error object.
        assertEquals("cancel", new JSONObject(ws.sendDocument(host, token, cancelamento(protocolo))).getString("type"));
        assertTrue(new JSONObject(ws.sendDocument(host, token, cancelamento(protocolo))).has("error"));
    }

    @Test
    public void listaEventos() throws Exception {
        String token = token("loja:segredo");
        ws.sendDocument(host, token, NFCE);
        ws.sendDocument(host, token, INUTILIZACAO);
        // Events come back in send order: the authorization, then the inutilização as "discard".
        // An unknown token gets a JSON object with "error" in place of an array.
        JSONArray eventos = new JSONArray(ws.getEvents(host + "/nfce/events", token));
        assertEquals(2, eventos.length());
        assertEquals("authorization", eventos.getJSONObject(0).getString("type"));
        assertEquals("discard", eventos.getJSONObject(1).getString("type"));
        assertTrue(new JSONObject(ws.getEvents(host + "/nfce/events", "token-invalido")).has("error"));
    }
}
