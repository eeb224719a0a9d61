/*
 * Exercises the NFSe document flow on a Robolectric application context, from the setup values
 * through the persisted opening, service and closing lines to the generated XML, the printable
 * text, queries and the web-service reply check. Each test starts from `configuracao`, which
 * deletes the external-storage config and persistence files, regenerates the config and writes the
 * provider data into it. The tests that build a document first call `venda` or the opening and
 * sale methods directly, because `gerarXmlEnvio` and the printable text are built from what those
 * calls persisted. `NFSeTest` shares no state between tests except the files on the emulated
 * storage.
 */
package br.com.tellevia.framework.mobile.gne.nfse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Environment;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NFSeTest {

    /**
     * Provider CNPJ written into the config in setup and expected back in the XML, the printed
     * text, the query and the config file.
     */
    private static final String CNPJ = "11222333000181";
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Line-per-call persistence file that the opening, sale and closing methods append to; the
     * tests read it back or check that it was never created.
     */
    private final File persistencia = new File(Environment.getExternalStorageDirectory(), "Persistencia.txt");
    private NFSe nfse;

    @Before
    public void configuracao() throws Exception {
        // Both files are deleted so that no config or persisted lines leak from an earlier test;
        // `GerarXmlAuxiliar` then recreates the config before any value is set.
        new File(Environment.getExternalStorageDirectory(), "NFSe_Framework.xml").delete();
        persistencia.delete();
        nfse = new NFSe(ctx);
        nfse.GerarXmlAuxiliar();
        // Paths use backslash-separated element names under the NFSe root and are written with
        // index 0, the same index that `pesquisarValor` reads back in `arquivoDeConfiguracao`.
        String[][] valores = {{"NFSe\\tpAmb", "2"}, {"NFSe\\rpsNumero", "15"}, {"NFSe\\rpsSerie", "A"},
                {"NFSe\\natOp", "1"}, {"NFSe\\ValAliqISS", "5.00"}, {"NFSe\\Prestador\\Cnpj", CNPJ},
                {"NFSe\\Prestador\\enderPrest\\xLgr", "Rua B"}, {"NFSe\\Prestador\\enderPrest\\nro", "20"}};
        for (String[] v : valores)
            Utils.RegAlterarValor(v[0], v[1], 0, ctx);
    }

    /**
     * Twelve taker fields in the order the NS0 line shows them: cpfCnpjEst, razao, lgr, tipoLgr,
     * nro, cpl, bairro, cMun, xMun, uf, cep, email.
     */
    private static String[] abertura() {
        return new String[]{"12345678909", "Maria Silva", "Rua C", "Rua", "30", "Sala 1", "Centro", "3550308",
                "Sao Paulo", "SP", "01001000", "maria@teste.test"};
    }

    /**
     * Thirteen service fields: disc, valServ, ValISSRetido, valIss, issRetido, descCond, descInc,
     * valDed, valPis, valCofins, valINSS, valIR and valCSLL, with the last seven left empty here.
     */
    private static String[] servico(String disc, String valor, String iss) {
        return new String[]{disc, valor, "", iss, "2", "0.00", "", "", "", "", "", "", ""};
    }

    /**
     * Persists a complete document (opening, two services and closing with respRet 1); each step
     * must return 1.
     */
    private void venda() {
        assertEquals(1, nfse.abrirNFSePersistencia(abertura()));
        // The value is given with a decimal comma and is persisted as "100.00", so the comma is
        // normalised to a point before storage.
        assertEquals(1, nfse.venderNFCePersistencia(servico("Consultoria", "100,00", "5.00")));
        assertEquals(1, nfse.venderNFCePersistencia(servico("Instalacao", "50.50", "2.53")));
        assertEquals(1, nfse.encerrarNFSePersistencia("1"));
    }

    @Test
    public void abreVendeDoisServicosEEncerra() throws Exception {
        venda();
        // Service fields after disc are shared by both items; only valServ and valIss differ,
        // filled in through `String.format`.
        String venda = "|valServ#%s|ValISSRetido#|valIss#%s|issRetido#2|descCond#0.00|descInc#|valDed#|valPis#|"
                + "valCofins#|valINSS#|valIR#|valCSLL#|";
        // Each persisted line starts with its record tag: NS0 for the opening, NS1 followed by the
        // item number (NS11, NS12) for services, and NS2 for the closing.
        assertArrayEquals(new String[]{
                "NS0*cpfCnpjEst#12345678909|razao#Maria Silva|lgr#Rua C|tipoLgr#Rua|nro#30|cpl#Sala 1|bairro#Centro|"
                        + "cMun#3550308|xMun#Sao Paulo|uf#SP|cep#01001000|email#maria@teste.test|",
                "NS11*disc#Consultoria" + String.format(venda, "100.00", "5.00"),
                "NS12*disc#Instalacao" + String.format(venda, "50.50", "2.53"),
                "NS2*respRet#1|"},
                Files.readAllLines(persistencia.toPath(), StandardCharsets.UTF_8).toArray());
    }

    @Test
    public void xmlDeEnvioGravadoEmEnvioWSNS() throws Exception {
        venda();
        String xml = nfse.gerarXmlEnvio();
        // Empty service fields such as ValISSRetido are left out of the XML, while descCond "0.00"
        // is kept.
        assertTrue(xml, xml.contains("<Envio><ModeloDocumento>NFSe</ModeloDocumento><tpAmb>2</tpAmb>"
                + "<Prestador><Cnpj>" + CNPJ + "</Cnpj><enderPrest><xLgr>Rua B</xLgr><nro>20</nro></enderPrest>"
                + "</Prestador><RPS><rpsNumero>15</rpsNumero><rpsSerie>A</rpsSerie><natOp>1</natOp>"
                + "<ValAliqISS>5.00</ValAliqISS></RPS><Tomador><cpfCnpjEst>12345678909</cpfCnpjEst>"
                + "<razao>Maria Silva</razao>"));
        assertTrue(xml, xml.contains("<email>maria@teste.test</email></Tomador><Servicos><Servico>"
                + "<disc>Consultoria</disc><valServ>100.00</valServ><valIss>5.00</valIss><issRetido>2</issRetido>"
                + "<descCond>0.00</descCond><Nitem>1</Nitem></Servico><Servico><disc>Instalacao</disc>"));
        // Totals are summed from the items: valServ 100.00 + 50.50 = 150.50 and valIss 5.00 + 2.53
        // = 7.53.
        assertTrue(xml, xml.contains("<Nitem>2</Nitem></Servico></Servicos><Total><valServ>150.50</valServ>"
                + "<valIss>7.53</valIss><descCond>0.00</descCond><respRet>1</respRet></Total></Envio>"));
        // The returned XML must match, byte for byte, the EnvioWSNS.xml written in the framework
        // directory.
        assertEquals(xml, new String(Files.readAllBytes(new File(Utils.fnRetornarDiretorio(ctx), "EnvioWSNS.xml")
                .toPath()), StandardCharsets.UTF_8));
        // the next document starts from an empty XML
        assertEquals(xml, nfse.gerarXmlEnvio());
    }

    @Test
    public void servicoComValorInvalidoNaoGeraXml() {
        assertEquals(1, nfse.abrirNFSePersistencia(abertura()));
        // "cem" is not a number; persisting it still returns 1, and the failure only shows when
        // the XML is generated.
        assertEquals(1, nfse.venderNFCePersistencia(servico("Consultoria", "cem", "5.00")));
        try {
            nfse.gerarXmlEnvio();
            fail();
        } catch (TelleviaException e) {
            assertEquals(-2, e.getCodigo());
        }
        // A failed generation leaves no EnvioWSNS.xml behind.
        assertFalse(new File(Utils.fnRetornarDiretorio(ctx), "EnvioWSNS.xml").exists());
    }

    @Test
    public void textoFormatadoParaImpressao() {
        venda();
        nfse.gerarXmlEnvio();
        String texto = nfse.gerarArquivoFormatado_Nfse().toString();
        // The test-environment banner is expected here because setup writes tpAmb 2.
        assertTrue(texto, texto.contains("= TESTE =\n"));
        assertTrue(texto, texto.contains("PRESTADOR CNPJ: " + CNPJ + "\nRua B 20\nRPS No. 15 Serie A\n"));
        // The address line prints tipoLgr before lgr, which gives "Rua Rua C" for this taker.
        assertTrue(texto, texto.contains("TOMADOR: Maria Silva\nCPF/CNPJ: 12345678909\n"
                + "Rua Rua C 30 Sala 1 Centro Sao Paulo SP 01001000\n"));
        // Items are numbered with three digits, and each amount follows its label after space
        // padding.
        assertTrue(texto, texto.contains("001 Consultoria\nValor do servico                          100.00\n"
                + "002 Instalacao\n"));
        assertTrue(texto, texto.contains("Total dos servicos                        150.50\n"
                + "Desconto condicionado                       0.00\nISS                                         7.53\n"));
    }

    @Test
    public void consultaPorDataChaveENumero() throws Exception {
        // `consultaNFSe` also reads the NFCe config, so a minimal one with VersaoNT 400 and cUF 35
        // is written first; the query then carries Versao 4.00.
        File nfce = new File(Utils.fnRetornarDiretorio(ctx), "NFCe_Framework.xml");
        nfce.getParentFile().mkdirs();
        Files.write(nfce.toPath(), "<NFCe_Framework><CONFIGURACAO><NT><VersaoNT>400</VersaoNT></NT></CONFIGURACAO><IDE><cUF>35</cUF></IDE></NFCe_Framework>"
                .getBytes(StandardCharsets.UTF_8));
        String inicio = "<Consulta><ModeloDocumento>NFSe</ModeloDocumento><Versao>4.00</Versao><tpAmb>2</tpAmb>"
                + "<CnpjEmissor>" + CNPJ + "</CnpjEmissor>";

        // Arguments are query type, start, end, series and access key; for DATA the dates are
        // ddMMyyyy.
        String data = nfse.consultaNFSe("DATA", "01052024", "31052024", "", "");
        // "01052024" becomes 2024-05-01T00:00:01 and "31052024" becomes 2024-05-31T23:59:59, while
        // the unused number and series fields fall back to "0".
        assertTrue(data, data.contains(inicio + "<NumeroInicial>0</NumeroInicial><NumeroFinal>0</NumeroFinal>"
                + "<Serie>0</Serie><ChaveAcesso></ChaveAcesso><DataEmissaoInicial>2024-05-01T00:00:01</DataEmissaoInicial>"
                + "<DataEmissaoFinal>2024-05-31T23:59:59</DataEmissaoFinal>"));
        String chave = nfse.consultaNFSe("CHAVE", "", "", "", "ABC123");
        // In a key query the date fields carry the zero placeholder 0000-00-00T00:00:00.
        assertTrue(chave, chave.contains("<ChaveAcesso>ABC123</ChaveAcesso><DataEmissaoInicial>0000-00-00T00:00:00"));
        String numero = nfse.consultaNFSe("NUM", "10", "20", "A", "");
        assertTrue(numero, numero.contains(inicio + "<NumeroInicial>10</NumeroInicial><NumeroFinal>20</NumeroFinal>"
                + "<Serie>A</Serie><ChaveAcesso></ChaveAcesso>"));
    }

    @Test
    public void retornoDoWebService() {
        String[] msg = new String[1];
        // Only SitCodigo 100 returns 1, and msg[0] receives the code and description, with no
        // separator before the description text.
        assertEquals(1, nfse.fnVerificarRetornoWebServiceNFSe(
                "<Retorno><SitCodigo>100</SitCodigo><SitDescricao>Autorizada</SitDescricao></Retorno>", msg));
        assertEquals("SitCodigo: 100, SitDescricaoAutorizada", msg[0]);
        assertEquals(-1, nfse.fnVerificarRetornoWebServiceNFSe(
                "<Retorno><SitCodigo>200</SitCodigo><SitDescricao>Rejeitada</SitDescricao></Retorno>", msg));
        assertEquals("SitCodigo: 200, SitDescricaoRejeitada", msg[0]);
        // A reply with no SitCodigo at all also returns -1.
        assertEquals(-1, nfse.fnVerificarRetornoWebServiceNFSe("<Retorno><SitDescricao>Erro interno</SitDescricao></Retorno>", msg));
    }

    @Test
    public void arquivoDeConfiguracao() throws Exception {
        String cfg = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
                "NFSe_Framework.xml").toPath()), StandardCharsets.UTF_8);
        // The generated config places an empty tpEnd element before xLgr inside enderPrest.
        assertTrue(cfg, cfg.contains("<natOp>1</natOp>") && cfg.contains("<Prestador><Cnpj>" + CNPJ + "</Cnpj>"
                + "<enderPrest><tpEnd /><xLgr>Rua B</xLgr>"));
        assertEquals("1", Utils.pesquisarValor("NFSe\\natOp", 0, ctx));
        assertEquals(CNPJ, Utils.pesquisarValor("NFSe\\Prestador\\Cnpj", 0, ctx));
    }

    @Test
    public void valoresRecusados() {
        String[] semCep = abertura();
        // Index 10 is cep and index 9 is uf; an empty CEP and a three-letter UF are both refused
        // with code -99.
        semCep[10] = "";
        String[] longo = abertura();
        longo[9] = "SPX";
        String[] semEndereco = {"12345678909", "Maria Silva", "", "", "", "", "", "", "", "", "", ""};
        for (String[] param : new String[][]{semCep, longo})
            try {
                nfse.abrirNFSePersistencia(param);
                fail();
            } catch (TelleviaException e) {
                assertEquals(-99, e.getCodigo());
            }
        // Refused openings write nothing to the persistence file.
        assertFalse(persistencia.exists());
        // An address left entirely empty is accepted, so the CEP check applies only once the
        // address is filled in.
        assertEquals(1, nfse.abrirNFSePersistencia(semEndereco));
    }
}
