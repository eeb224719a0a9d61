/*
 * Sends a CF-e copy through ComunicacaoWS.fnEnviarXmlSat to an InvoicyServer started for each
 * test, then checks what the server received and what the client kept. configurar writes the
 * company key pair, the environment, the emitter CNPJ and the server address plus
 * "/aimportacao.aspx" into the configuration. The server is built with the same key pair and CNPJ,
 * so changing EmpCK makes it refuse. parar stops the server after each test.
 */
package br.com.tellevia.framework.mobile.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.server.InvoicyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** CF-e backup to the InvoiCy stand-in, whose address is the NFC-e config's EnderecoServidor. */
@RunWith(RobolectricTestRunner.class)
public class ComunicacaoWSTest {

    private static final String CFE = "<CFe><infCFe Id=\"CFe35240511222333000181590009000012340001234567\"><ide>"
            + "<nserieSAT>900001234</nserieSAT><nCFe>000123</nCFe></ide><emit><xNome>Padaria Sao Joao</xNome></emit></infCFe></CFe>";

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final InvoicyServer servidor = new InvoicyServer("EMP-PK-1", "chave-da-empresa", "11222333000181");

    @Before
    public void configurar() throws Exception {
        Utils.RegAlterarValor("CONFIGURACAO\\EmpPK", "EMP-PK-1", 1, ctx);
        Utils.RegAlterarValor("CONFIGURACAO\\EmpCK", "chave-da-empresa", 1, ctx);
        Utils.RegAlterarValor("CONFIGURACAO\\TipoAmbiente", "2", 1, ctx);
        Utils.RegAlterarValor("EMIT\\CNPJ", "11222333000181", 1, ctx);
        // The address comes from the running server, so the server is started inside this call
        // before the value is written.
        Utils.RegAlterarValor("CONFIGURACAO\\EnderecoServidor", servidor.start(null) + "/aimportacao.aspx", 1, ctx);
    }

    @After
    public void parar() {
        servidor.stop();
    }

    @Test
    public void enviaCopiaDoCFeEGuardaResposta() {
        // Success returns 1, keeps the response fields in Utils.retWS (index 9 the code, 5 the
        // message) and writes RetornoBkpSAT.txt headed with the CF-e's nCFe and nserieSAT.
        assertEquals(1, new ComunicacaoWS().fnEnviarXmlSat(CFE, ctx, 10000));
        assertEquals(Collections.singletonList(CFE), servidor.documents);
        assertEquals("100", Utils.retWS[9]);
        assertEquals("Documento importado", Utils.retWS[5]);
        String resposta = Utils.fnLerArquivoTexto("RetornoBkpSAT.txt", ctx);
        assertTrue(resposta, resposta.startsWith("Extrato No. 000123 Serie 900001234 "));
        assertTrue(resposta, resposta.contains("<Codigo>100</Codigo>"));
    }

    @Test
    public void copiaComAcentosAceita() {
        String cfe = CFE.replace("</emit>", "</emit><det nItem=\"1\"><prod><xProd>Pão de queijo</xProd></prod></det>");
        assertEquals(1, new ComunicacaoWS().fnEnviarXmlSat(cfe, ctx, 10000));
        // The "ã" in xProd reaches the server as "a"; the document is otherwise unchanged.
        assertEquals(Collections.singletonList(cfe.replace("ã", "a")), servidor.documents);
    }

    @Test
    public void chaveRecusadaEFalhaSoap() {
        // A key the server does not know fails with -2, an incomplete document fails with code 0
        // and the server's "Documento invalido" text, and neither attempt is stored.
        Utils.RegAlterarValor("CONFIGURACAO\\EmpCK", "outra-chave", 1, ctx);
        try {
            new ComunicacaoWS().fnEnviarXmlSat(CFE, ctx, 10000);
            fail();
        } catch (TelleviaException e) {
            assertEquals(-2, e.getCodigo());
        }
        try {
            new ComunicacaoWS().fnEnviarXmlSat("<CFe><infCFe>", ctx, 10000);
            fail();
        } catch (TelleviaException e) {
            assertEquals(0, e.getCodigo());
            assertTrue(e.getMessage(), e.getMessage().contains("Documento invalido"));
        }
        assertTrue(servidor.documents.isEmpty());
    }
}
