/*
 * Tests NFC-e XML generation from the configuration that @Before writes to NFCe_Framework.xml.
 * PersistenciaAuxiliar turns typed arrays into pipe-separated lines in Persistencia.txt, keeps
 * them in memory for reading, changing and removing, and rewrites or reloads the file. Op_XmlCanc
 * builds and parses cancellation events, Op_XmlInutilizacao and Op_XmlConsulta build their
 * requests, and Op_XmlContingencia rewrites a saved sale into a contingency document with a new
 * number and a QR code. Missing values in the inputs come from the configuration, so the file must
 * be written before each call.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Environment;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.PersistenciaAuxiliar;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlCanc;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlConsulta;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlContingencia;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlInutilizacao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NFCeXmlTest {

    /**
     * The same CNPJ is used in the configuration and in CHAVE, so expected output can check both
     * against one constant.
     */
    private static final String CNPJ = "11222333000181";
    /** cUF 35, 2405, CNPJ, mod 65, serie 001, nNF 123456789, tpEmis 9, cNF 12345678, cDV 3. */
    private static final String CHAVE = "35240511222333000181650011234567899123456783";

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void configuracao() throws Exception {
        File cfg = new File(Utils.fnRetornarDiretorio(ctx), "NFCe_Framework.xml");
        cfg.getParentFile().mkdirs();
        // Empty tags such as vBC and vICMS are templates that the generator fills for each item.
        // ArredondarTruncar T makes tax values truncate, and the SP Homologacao URL feeds the QR
        // code because TipoAmbiente is 2.
        Files.write(cfg.toPath(), ("<NFCe_Framework><CONFIGURACAO><TipoAmbiente>2</TipoAmbiente><EstadoCFe>0</EstadoCFe>"
                + "<IdToken>000001</IdToken><Token>CSC123</Token><NumeracaoAutomatica>1</NumeracaoAutomatica>"
                + "<ArredondarTruncar>T</ArredondarTruncar><NT><VersaoNT>15002</VersaoNT></NT></CONFIGURACAO>"
                + "<EMIT><CNPJ>" + CNPJ + "</CNPJ><xNome>Loja &amp; Cia</xNome><IE>111</IE><CRT>3</CRT><ENDEREMIT>"
                + "<xLgr>Rua A</xLgr><Nro>10</Nro><xBairro>Centro</xBairro><cMun>3550308</cMun><xMun>Sao Paulo</xMun>"
                + "<UF>SP</UF><CEP>01001000</CEP></ENDEREMIT></EMIT>"
                + "<IDE><cUF>35</cUF><cNF>87654321</cNF><natOP>VENDA</natOP><Mod>65</Mod><Serie>1</Serie><nNF>41</nNF>"
                + "<tpNF>1</tpNF><idDest>1</idDest><cMunFG>3550308</cMunFG><tpImp>4</tpImp><tpEmis>1</tpEmis>"
                + "<finNfe>1</finNfe><indFinal>1</indFinal><indPres>1</indPres><verProc>1.0</verProc>"
                + "<xJust>Sem comunicacao com a SEFAZ</xJust></IDE>"
                + "<PROD><NCM>22021000</NCM><CFOP>5102</CFOP><cEAN>SEM GTIN</cEAN><cBarra>ABC123</cBarra></PROD>"
                + "<ICMS><ICMS00><orig>0</orig><CST>00</CST><modBC>3</modBC><vBC/><pICMS>18.00</pICMS><vICMS/></ICMS00>"
                + "<ICMSSN102><orig>0</orig><CSOSN>102</CSOSN></ICMSSN102><ICMSST><orig>0</orig><CST>60</CST></ICMSST></ICMS>"
                + "<PIS><PISALIQ><CST>01</CST><vBC/><pPIS>1.65</pPIS><vPIS/></PISALIQ></PIS>"
                + "<COFINS><COFINSALIQ><CST>01</CST><vBC/><pCOFINS>7.60</pCOFINS><vCOFINS/></COFINSALIQ></COFINS>"
                + "<infRespTec><CNPJ>99888777000166</CNPJ><xContato>Suporte</xContato></infRespTec>"
                + "<URLS><SP><Homologacao>https://homolog.sp.test/qrcode</Homologacao></SP></URLS></NFCe_Framework>")
                .getBytes(StandardCharsets.UTF_8));
    }

    private static List<String> linhas(File f) throws Exception {
        return Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
    }

    @Test
    public void vendaGravadaNaPersistencia() throws Exception {
        PersistenciaAuxiliar pers = new PersistenciaAuxiliar();
        pers.fnApagaArquivoPersistencia();
        // The item and payment counters are static and survive earlier tests, so the expected
        // numbers come from their current values, padded to three digits. A counter at 4 gives
        // "005".
        String i1 = String.format("%03d", Utils.getContadorItens() + 1);
        String i2 = String.format("%03d", Utils.getContadorItens() + 2);
        String p1 = String.format("%03d", Utils.getContadorPagamento() + 1);

        // Type 1 turns CPF and name into the 01 line with ide, emit and dest, and indIEDest is set
        // to 9.
        assertEquals(1, pers.fnGerarPersistencia(new String[]{"12345678909", "Maria"}, 1, ctx));
        // Empty EAN, NCM and CFOP are taken from PROD in the configuration. 2 × 4.50 = 9.00, minus
        // the 1.00 discount gives a base of 8.00. ICMS at 18% is 1.44, PIS at 1.65% is 0.132 →
        // 0.13, and COFINS at 7.60% is 0.608 → 0.60: truncated, where rounding would give 0.61.
        assertEquals(1, pers.fnGerarPersistencia(new String[]{"7891", "", "Refrigerante", "", "", "UN", "2", "4.50",
                "1.00", "ICMS00", "PISALIQ", "COFINSALIQ"}, 2, ctx));
        // A comma price is accepted. 0.335 × 9.99 = 3.34665, which becomes 3.34, and the
        // simple-national group carries no base or value.
        assertEquals(1, pers.fnGerarPersistencia(new String[]{"7892", "7890000000017", "Queijo", "04069000", "5405",
                "KG", "0.335", "9,99", "", "ICMSSN102"}, 2, ctx));
        // Only five of the twenty total slots are set. The unset ones come out as 0.00, as
        // vICMSDeson shows.
        String[] total = new String[20];
        total[0] = "8.00"; total[1] = "1.44"; total[8] = "12.34"; total[11] = "1.00"; total[18] = "11.34";
        assertEquals(1, pers.fnGerarPersistencia(total, 3, ctx));
        // Type 4 ignores its array and always writes modFrete 9.
        assertEquals(1, pers.fnGerarPersistencia(new String[]{""}, 4, ctx));
        // Type 5 is numbered by the payment counter. The second call adds card integration,
        // acquirer CNPJ, brand and authorization inside card.
        assertEquals(1, pers.fnGerarPersistencia(new String[]{"01", "5.00"}, 5, ctx));
        assertEquals(1, pers.fnGerarPersistencia(new String[]{"03", "6.34", "2", "12345678000195", "01", "A1"}, 5, ctx));
        // Type 6 writes infCpl and appends infRespTec from the configuration.
        assertEquals(1, pers.fnGerarPersistencia(new String[]{"", "Obrigado"}, 6, ctx));

        File arquivo = new File(Environment.getExternalStorageDirectory(), "Persistencia.txt");
        List<String> l = linhas(arquivo);
        // One line per call, in call order, with 01 first.
        assertEquals(8, l.size());
        // The pattern accepts any emission timestamp and any check digit, because both depend on
        // when the test runs.
        assertTrue(l.get(0), l.get(0).matches("01\\|<ide><cUF>35</cUF><cNF>87654321</cNF><natOp>VENDA</natOp>"
                + "<mod>65</mod><serie>1</serie><nNF>41</nNF><dhEmi>[-0-9T:]+[-+Z][0-9:]*</dhEmi><tpNF>1</tpNF>"
                + "<idDest>1</idDest><cMunFG>3550308</cMunFG><tpImp>4</tpImp><tpEmis>1</tpEmis><cDV>[0-9]</cDV>"
                + "<tpAmb>2</tpAmb><finNFe>1</finNFe><indFinal>1</indFinal><indPres>1</indPres><procEmi>0</procEmi>"
                + "<verProc>1.0</verProc></ide><emit><CNPJ>" + CNPJ + "</CNPJ><xNome>Loja &amp; Cia</xNome>"
                + "<enderEmit><xLgr>Rua A</xLgr><nro>10</nro>.*<UF>SP</UF><CEP>01001000</CEP></enderEmit>"
                + "<IE>111</IE><CRT>3</CRT></emit><dest><CPF>12345678909</CPF><xNome>Maria</xNome>"
                + "<indIEDest>9</indIEDest></dest>"));
        assertEquals("02|" + i1 + "|<det nItem=\"" + Integer.parseInt(i1) + "\"><prod><cProd>7891</cProd>"
                + "<cEAN>SEM GTIN</cEAN><cBarra>ABC123</cBarra><xProd>Refrigerante</xProd><NCM>22021000</NCM>"
                + "<CFOP>5102</CFOP><uCom>UN</uCom><qCom>2</qCom><vUnCom>4.50</vUnCom><vProd>9.00</vProd>"
                + "<cEANTrib>SEM GTIN</cEANTrib>"
                + "<uTrib>UN</uTrib><qTrib>2</qTrib><vUnTrib>4.50</vUnTrib><vDesc>1.00</vDesc><indTot>1</indTot></prod>"
                + "<imposto><ICMS><ICMS00><orig>0</orig><CST>00</CST><modBC>3</modBC><vBC>8.00</vBC>"
                + "<pICMS>18.00</pICMS><vICMS>1.44</vICMS></ICMS00></ICMS><PIS><PISAliq><CST>01</CST><vBC>8.00</vBC>"
                + "<pPIS>1.65</pPIS><vPIS>0.13</vPIS></PISAliq></PIS><COFINS><COFINSAliq><CST>01</CST>"
                + "<vBC>8.00</vBC><pCOFINS>7.60</pCOFINS><vCOFINS>0.60</vCOFINS></COFINSAliq></COFINS></imposto></det>",
                l.get(1));
        assertTrue(l.get(2), l.get(2).startsWith("02|" + i2 + "|") && l.get(2).contains("<vUnCom>9.99</vUnCom><vProd>3.34</vProd>")
                && l.get(2).contains("<imposto><ICMS><ICMSSN102><orig>0</orig><CSOSN>102</CSOSN></ICMSSN102></ICMS></imposto>"));
        assertTrue(l.get(3), l.get(3).startsWith("03|<total><ICMSTot><vBC>8.00</vBC><vICMS>1.44</vICMS>"
                + "<vICMSDeson>0.00</vICMSDeson>") && l.get(3).endsWith("<vNF>11.34</vNF><vTotTrib>0.00</vTotTrib></ICMSTot></total>"));
        assertEquals("04|<transp><modFrete>9</modFrete></transp>", l.get(4));
        assertEquals("05|" + p1 + "|<detPag><tPag>01</tPag><vPag>5.00</vPag></detPag>", l.get(5));
        assertTrue(l.get(6), l.get(6).endsWith("<detPag><tPag>03</tPag><vPag>6.34</vPag><card><tpIntegra>2</tpIntegra>"
                + "<CNPJ>12345678000195</CNPJ><tBand>01</tBand><cAut>A1</cAut></card></detPag>"));
        assertEquals("06|<infAdic><infCpl>Obrigado</infCpl></infAdic><infRespTec><CNPJ>99888777000166</CNPJ>"
                + "<xContato>Suporte</xContato></infRespTec>", l.get(7));

        // read, alter and remove, then the file is rebuilt from memory
        assertEquals("1.44", pers.fnRetornarValorPersistencia("02", i1, "vICMS"));
        // These changes only affect memory until fnAtualizarPersistencia rewrites the file.
        assertEquals(1, pers.fnAlterarValorPersistencia("03", "", "vNF", "10.00"));
        assertEquals(1, pers.fnRemoverLinhaPersistencia("02", i1));
        assertEquals("", pers.fnRetornarLinhaPersistencia("02", i1));
        assertEquals(1, pers.fnRemoverValorPersistencia("06", "", "infCpl"));
        // There is no type 07 line, so the call returns -11 instead of 1.
        assertEquals(-11, pers.fnRemoverValorPersistencia("07", "", "infCpl"));
        // The rewrite drops the removed item, leaving 7 lines, and keeps the changed total.
        assertEquals(1, pers.fnAtualizarPersistencia(ctx));
        l = linhas(arquivo);
        assertEquals(7, l.size());
        assertTrue(l.get(1).startsWith("02|" + i2 + "|"));
        assertTrue(l.get(2).contains("<vNF>10.00</vNF>"));
        // Removing infCpl leaves an empty infAdic element in place.
        assertEquals("06|<infAdic></infAdic><infRespTec><CNPJ>99888777000166</CNPJ><xContato>Suporte</xContato>"
                + "</infRespTec>", l.get(6));

        PersistenciaAuxiliar lida = new PersistenciaAuxiliar();
        // A new instance loads the rewritten file, so the values read back come from disk, not
        // from the first instance's memory.
        assertEquals(1, lida.fnLerPersistencia());
        assertEquals("10.00", lida.fnRetornarValorPersistencia("03", "", "vNF"));
        assertEquals("Queijo", lida.fnRetornarValorPersistencia("02", i2, "xProd"));
    }

    @Test
    public void novaVendaRecomecaItensEPagamentos() throws Exception {
        String[] item = {"7891", "", "Refrigerante", "", "", "UN", "1", "4.50", "", "ICMSSN102"};
        String[] pagamento = {"01", "4.50"};
        PersistenciaAuxiliar pers = new PersistenciaAuxiliar();
        assertEquals(1, pers.fnGerarPersistencia(item, 2, ctx));
        assertEquals(1, pers.fnGerarPersistencia(pagamento, 5, ctx));
        // Deleting the file and clearing memory together restart both item and payment numbering
        // at 001.
        pers.fnApagaArquivoPersistencia();
        assertEquals(1, pers.fnZerarPersistenciaMemoria());

        assertEquals(1, pers.fnGerarPersistencia(item, 2, ctx));
        assertEquals(1, pers.fnGerarPersistencia(pagamento, 5, ctx));
        List<String> l = linhas(new File(Environment.getExternalStorageDirectory(), "Persistencia.txt"));
        assertTrue(l.get(0), l.get(0).startsWith("02|001|<det nItem=\"1\">"));
        assertEquals("05|001|<detPag><tPag>01</tPag><vPag>4.50</vPag></detPag>", l.get(1));
        // The lookup accepts the unpadded number "1" for item 001.
        assertEquals(l.get(0), pers.fnRetornarLinhaPersistencia("02", "1"));
    }

    @Test
    public void icmsStFicaDentroDoGrupoIcms() throws Exception {
        PersistenciaAuxiliar pers = new PersistenciaAuxiliar();
        pers.fnApagaArquivoPersistencia();
        // ICMSST is written inside the ICMS group, like the other ICMS variants.
        assertEquals(1, pers.fnGerarPersistencia(new String[]{"7891", "", "Cerveja", "", "", "UN", "1", "6.00", "", "ICMSST"}, 2, ctx));
        String linha = linhas(new File(Environment.getExternalStorageDirectory(), "Persistencia.txt")).get(0);
        assertTrue(linha, linha.contains("<imposto><ICMS><ICMSST><orig>0</orig><CST>60</CST></ICMSST></ICMS></imposto>"));
    }

    @Test
    public void cancelamentoGeradoELido() throws Exception {
        // With model, version and justification empty, defaults are used. Number and series come
        // from the key, with the series written without leading zeros, and tpAmb comes from the
        // configuration.
        String xml = new Op_XmlCanc().gerarXmlcancelamento("", "", CHAVE, "135240000012345", "", false, ctx);
        assertTrue(xml, xml.contains("<EnvioEvento><ModeloDocumento>NFCe</ModeloDocumento><Versao>1.00</Versao>"
                + "<Evento><NtfCnpjEmissor>" + CNPJ + "</NtfCnpjEmissor><ChaAcesso>" + CHAVE + "</ChaAcesso>"
                + "<NtfNumero>123456789</NtfNumero><NtfSerie>1</NtfSerie><tpAmb>2</tpAmb><EveDh>"));
        assertTrue(xml, xml.contains("</EveFusoHorario><EveTp>110111</EveTp><EvenSeq>1</EvenSeq>"
                + "<EvenProt>135240000012345</EvenProt><EveDesc>Cancelamento</EveDesc>"
                + "<EvexJust>Cancelamento de NFCe</EvexJust></Evento></EnvioEvento>"));
        // The time zone is written as a whole-hour offset with a sign.
        assertTrue(xml, xml.matches("(?s).*<EveFusoHorario>[-+]\\d\\d:00</EveFusoHorario>.*"));

        Op_XmlCanc canc = new Op_XmlCanc();
        // A protocol made only of spaces leaves out EvenProt, and the justification given replaces
        // the default.
        xml = canc.gerarXmlcancelamento("55", "2", CHAVE, "  ", "Erro de digitacao", false, ctx);
        assertFalse(xml, xml.contains("EvenProt"));
        assertTrue(xml, xml.contains("<EvexJust>Erro de digitacao</EvexJust>"));
        // separarInfo returns model, version, CNPJ, key and tpAmb from the file the previous call
        // wrote.
        assertArrayEquals(new String[]{"55", "2", CNPJ, CHAVE, "2"},
                canc.separarInfo(canc.fnLerXmlCanc("XMl_Cancelamento.xml", ctx)));

        // SEFAZ layout: number and series come from the key
        File sefaz = new File(ctx.getFilesDir(), "evento.xml");
        Files.write(sefaz.toPath(), ("<envEvento xmlns=\"http://www.portalfiscal.inf.br/nfe\"><evento><infEvento>"
                + "<tpAmb>1</tpAmb><CNPJ>" + CNPJ + "</CNPJ><chNFe>" + CHAVE + "</chNFe></infEvento></evento></envEvento>")
                .getBytes(StandardCharsets.UTF_8));
        // In this layout number and series come from the key, the series keeps its three digits,
        // and tpAmb comes from infEvento.
        assertArrayEquals(new String[]{"123456789", "001", CNPJ, CHAVE, "1"},
                canc.separarInfo(canc.fnLerXmlCanc(sefaz.getPath(), ctx)));
        try {
            canc.fnLerXmlCanc("Inexistente.xml", ctx);
            fail();
        } catch (TelleviaException e) {
            // A missing file fails with code -52.
            assertEquals(-52, e.getCodigo());
        }
    }

    @Test
    public void inutilizacaoGerada() throws Exception {
        // The arguments are the first number, the last number, the series and the justification.
        // CNPJ and tpAmb come from the configuration, and the XML is also saved to
        // XML_Inutilizacao.xml.
        String xml = new Op_XmlInutilizacao().gerarXmlInutilizacao("10", "20", "1", "Falha na numeracao", ctx);
        String esperado = "<Inutilizacao><ModeloDocumento>NFCe</ModeloDocumento><Versao>3.10</Versao><CnpjEmissor>"
                + CNPJ + "</CnpjEmissor><tpAmb>2</tpAmb><NumeroInicial>10</NumeroInicial><NumeroFinal>20</NumeroFinal>"
                + "<Serie>1</Serie><Justificativa>Falha na numeracao</Justificativa></Inutilizacao>";
        assertTrue(xml, xml.contains(esperado));
        assertTrue(new String(Files.readAllBytes(new File(Utils.fnRetornarDiretorio(ctx), "XML_Inutilizacao.xml")
                .toPath()), StandardCharsets.UTF_8).contains(esperado));
    }

    @Test
    public void consultaPorChavePorFaixaEPorData() {
        // A query by key writes 0 for the empty range, zero-filled dates, and an empty dhUF.
        String xml = new Op_XmlConsulta().preencherXmlConsultaNFCe("NFCe", "", "", "", CHAVE, "", "", CNPJ, "2", ctx);
        assertTrue(xml, xml.contains("<Consulta><ModeloDocumento>NFCe</ModeloDocumento><Versao>3.10</Versao>"
                + "<tpAmb>2</tpAmb><CnpjEmissor>" + CNPJ + "</CnpjEmissor><NumeroInicial>0</NumeroInicial>"
                + "<NumeroFinal>0</NumeroFinal><Serie></Serie><ChaveAcesso>" + CHAVE + "</ChaveAcesso>"
                + "<DataEmissaoInicial>0000-00-00T00:00:00</DataEmissaoInicial>"
                + "<DataEmissaoFinal>0000-00-00T00:00:00</DataEmissaoFinal><dhUF /></Consulta>"));
        // A query by range and dates still leaves dhUF empty.
        xml = new Op_XmlConsulta().preencherXmlConsultaNFCe("NFCe", "10", "20", "1", "", "2024-05-01T00:00:00",
                "2024-05-31T23:59:59", CNPJ, "2", ctx);
        assertTrue(xml, xml.contains("<NumeroInicial>10</NumeroInicial><NumeroFinal>20</NumeroFinal><Serie>1</Serie>"
                + "<ChaveAcesso></ChaveAcesso><DataEmissaoInicial>2024-05-01T00:00:00</DataEmissaoInicial>"
                + "<DataEmissaoFinal>2024-05-31T23:59:59</DataEmissaoFinal><dhUF /></Consulta>"));
        // Only when neither key nor range is given does dhUF carry cUF 35 from the configuration.
        xml = new Op_XmlConsulta().preencherXmlConsultaNFCe("NFCe", "", "", "", "", "2024-05-01T00:00:00",
                "2024-05-31T23:59:59", CNPJ, "2", ctx);
        assertTrue(xml, xml.contains("<dhUF>35</dhUF></Consulta>"));
    }

    @Test
    public void vendaSalvaViraContingencia() throws Exception {
        // The saved sale has number 41, normal emission type and an accented company name, so the
        // rewrite below can be checked against each of these.
        Files.write(new File(Environment.getExternalStorageDirectory(), "Venda.xml").toPath(),
                ("<NFe xmlns=\"http://www.portalfiscal.inf.br/nfe\"><infNFe versao=\"4.00\"><ide><cUF>35</cUF>"
                + "<cNF>00000001</cNF><natOp>VENDA</natOp><serie>1</serie><nNF>41</nNF>"
                + "<dhEmi>2024-05-10T10:00:00-03:00</dhEmi><tpEmis>1</tpEmis><cDV>0</cDV></ide>"
                + "<emit><CNPJ>" + CNPJ + "</CNPJ><xNome>Loja Ávila</xNome></emit><dest><CPF>12345678909</CPF></dest>"
                + "<total><ICMSTot><vICMS>1.44</vICMS><vNF>8.00</vNF></ICMSTot></total></infNFe>"
                + "<Signature xmlns=\"http://www.w3.org/2000/09/xmldsig#\"><SignedInfo><Reference>"
                + "<DigestValue>abc=</DigestValue></Reference></SignedInfo></Signature></NFe>")
                .getBytes(StandardCharsets.UTF_8));
        // Output buffers that lerXMlVendaCont fills with the new number and the series, padded to
        // the array length, hence the trim.
        char[] nNF = new char[9];
        char[] serie = new char[3];
        Op_XmlContingencia cont = new Op_XmlContingencia(ctx);
        // The saved number 41 becomes 42. cNF comes from the configuration, the Id and check digit
        // from the key, the emission type becomes 9, and dhCont and xJust are added. The accent is
        // stripped and a QR code built from the homologation URL, CPF, totals and token is
        // appended after the Signature.
        String xml = cont.lerXMlVendaCont("Venda.xml", nNF, serie, CHAVE);

        assertEquals("42", new String(nNF).trim());
        assertEquals("1", new String(serie).trim());
        assertTrue(xml, xml.contains("<infNFe versao=\"4.00\" Id=\"NFe" + CHAVE + "\"><ide><cUF>35</cUF>"
                + "<cNF>87654321</cNF><natOp>VENDA</natOp><serie>1</serie><nNF>42</nNF>"));
        assertTrue(xml, xml.contains("<tpEmis>9</tpEmis><cDV>3</cDV><dhCont>"));
        assertTrue(xml, xml.matches("(?s).*<dhCont>[-0-9T:]{19}[-+]\\d\\d:00</dhCont>.*"));
        assertTrue(xml, xml.contains("<xJust>Sem comunicacao com a SEFAZ</xJust></ide>"));
        assertTrue(xml, xml.contains("<xNome>Loja Avila</xNome>"));
        assertTrue(xml, xml.endsWith("</Signature><infNFeSupl><qrCode><![CDATA[https://homolog.sp.test/qrcode?chNFe="
                + CHAVE + "&nVersao=100&tpAmb=2&cDest=12345678909"
                + "&dhEmi=323032342d30352d31305431303a30303a30302d30333a3030&vNF=8.00&vICMS=1.44"
                + "&digVal=000000000000000000000000000000006162633d&cIdToken=000001"
                + "&cHashQRCode=a8ce802d7027d5871edd338e7771867bf9585564]]></qrCode></infNFeSupl></NFe>\r\n"));
        // The same document is also written to EnvioWS.xml with a trailing newline.
        assertEquals(xml + "\n", new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
                "EnvioWS.xml").toPath()), StandardCharsets.UTF_8));

        char[] cnpj = new char[14];
        // Reading from the NFe element onward fills the 14-character CNPJ buffer along with series
        // and number.
        cont.sepraraInfoXML(xml.substring(xml.indexOf("<NFe")), cnpj, serie, nNF);
        assertEquals(CNPJ, new String(cnpj));
        assertEquals("42", new String(nNF).trim());

        // The number and series given are trimmed before they are written.
        assertTrue(cont.gerarXmlContingencia(" 42", "1 ").endsWith("<Contingencia><nNF>42</nNF><serie>1</serie></Contingencia>\r\n"));

        // an environment other than 1 or 2 takes the fixed service address
        Utils.RegAlterarValor("CONFIGURACAO\\TipoAmbiente", "3", 1, ctx);
        // The changed environment is saved in NFCe_Framework.xml, so a new instance reads 3 and
        // puts tpAmb=3 in the QR query. @Before rewrites the file for the next test.
        xml = new Op_XmlContingencia(ctx).lerXMlVendaCont("Venda.xml", nNF, serie, CHAVE);
        assertTrue(xml, xml.contains("?wsdl?chNFe=" + CHAVE + "&nVersao=100&tpAmb=3&"));
    }
}
