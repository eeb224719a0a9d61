/*
 * Drives SatNativo through whole CF-e sales under Robolectric and checks both the returned XML and
 * the codes thrown as TelleviaCheckedException. configura writes the emitter, default product and
 * default tax values through RegAlterarValor_SAT before each test. A sale then runs open, sell
 * (with optional item adjustments or tax overrides), totalize, pay and close, and fecha does the
 * last three steps. getEstadoVenda reads 0 with no sale, 1 after opening, 2 after the first item,
 * 3 after totalizing and 4 after the first payment, and a step taken out of that order fails with
 * its own code.
 */
package br.com.tellevia.framework.mobile.sat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Environment;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;
import br.com.tellevia.framework.mobile.gne.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SatNativoTest {

    /**
     * The Robolectric application context, passed to every call that reads or writes the
     * configuration and the XML files.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private SatNativo sat;

    /**
     * A step that may throw a checked exception, so erro can take such calls as lambdas.
     */
    interface Passo {
        void run() throws Exception;
    }

    /**
     * Passes only if the step throws a TelleviaCheckedException whose getCodigo equals codigo, and
     * uses the exception's message as the assertion message so a wrong code shows why. If the step
     * returns normally, fail throws an AssertionError that the catch does not take, so the test
     * stops there.
     */
    private static void erro(int codigo, Passo passo) throws Exception {
        try {
            passo.run();
            fail("esperado " + codigo);
        } catch (TelleviaCheckedException e) {
            assertEquals(e.getMessage(), codigo, e.getCodigo());
        }
    }

    @Before
    public void configura() throws Exception {
        sat = new SatNativo(ctx);
        // Keys are section and field joined by a backslash. The PIS rate is written with a decimal
        // comma and the COFINS rate with a point, and both come out with points in the CF-e
        // (0.0165 and 0.0760).
        String[][] valores = {{"IDENTIFICACAO_CFE\\CNPJ", "16716114000172"}, {"IDENTIFICACAO_CFE\\signAC", "SGR-SAT"},
                {"IDENTIFICACAO_CFE\\numeroCaixa", "001"}, {"EMIT\\CNPJ", "61099008000141"}, {"EMIT\\IE", "111111111111"},
                {"EMIT\\IM", "123123"}, {"EMIT\\cRegTribISSQN", "3"}, {"EMIT\\indRatISSQN", "N"},
                {"PROD\\indRegra", "A"}, {"PROD\\NCM", "21069090"}, {"PROD\\CFOP", "5102"},
                {"IMPOSTO\\ICMS\\ICMS00\\Orig", "0"}, {"IMPOSTO\\ICMS\\ICMS00\\CST", "00"},
                {"IMPOSTO\\PIS\\PISALIQ\\CST", "01"}, {"IMPOSTO\\PIS\\PISALIQ\\pPIS", "0,0165"},
                {"IMPOSTO\\COFINS\\COFINSALIQ\\CST", "01"}, {"IMPOSTO\\COFINS\\COFINSALIQ\\pCOFINS", "0.076"},
                {"IMPOSTO\\ISSQN\\vDeducISSQN", "0"}, {"IMPOSTO\\ISSQN\\cMunFG", "3550308"},
                {"IMPOSTO\\ISSQN\\cNatOp", "01"}, {"IMPOSTO\\ISSQN\\indIncFisc", "1"}};
        for (String[] v : valores)
            sat.RegAlterarValor_SAT(v[0], v[1]);
    }

    /**
     * Item 1 is 2 × 3.50 = 7.00 under "T18,00" (ICMS00, pICMS 18.00) and item 2 is 1 × 5 = 5.00
     * under "S0500" (ISSQN, vAliq 005.00), so the subtotal is 12.00, the figure the payment tests
     * below start from.
     */
    private void vendaComDoisItens() throws Exception {
        sat.aCFAbrir_SAT_Backend("111.444.777-35", "Maria", "", "", "", "", "", "");
        sat.aCFVender_SAT_Backend("T18,00", "7891", "Suco", "2", "UN", "3.50", "", "", "", "", "");
        sat.aCFVender_SAT_Backend("S0500", "9001", "Entrega", "1", "UN", "5", "", "", "", "", "");
    }

    /** Totalizes when still selling, pays what is owed in cash and closes. */
    private String fecha() throws Exception {
        // State 2 means items are still being sold; a sale already totalized (state 3) is left as
        // it is. In state 3, rInfoEstendida code 1 returns the amount due (5.50 in
        // cancelaItemESubtotal), so the cash payment settles it exactly.
        if (sat.getEstadoVenda() == 2)
            sat.aCFTotalizar_SAT_Backend("", "");
        sat.aCFEfetuarPagamento_SAT_Backend("01", sat.rInfoEstendida_SAT_Backend("1", ctx), "");
        return sat.tCFEncerrar_SAT_Backend("", "", 0, ctx);
    }

    @Test
    public void impostosDaConfiguracaoEDoConfImposto() throws Exception {
        // Configuration values are written to SAT_Framework.xml in the app directory as given,
        // decimal comma included.
        assertTrue(Files.readString(new File(Utils.fnRetornarDiretorio(ctx), "SAT_Framework.xml").toPath())
                .contains("<PISALIQ><CST>01</CST><pPIS>0,0165</pPIS></PISALIQ>"));
        // A fresh instance, then "#" becomes the separator for aCFConfImposto parameters.
        sat = new SatNativo(ctx);
        sat.RegAlterarValor_SAT("CONFIGURACAO\\CaracterSeparador", "#");
        // Tax overrides need an open sale; before aCFAbrir this fails with -131.
        erro(-131, () -> sat.aCFConfImposto_SAT_Backend("PISNT", "04"));
        sat.aCFAbrir_SAT_Backend("", "", "", "", "", "", "", "");
        // The group name is matched regardless of case, and the overrides apply to the next item
        // sold.
        sat.aCFConfImposto_SAT_Backend("icms40", "0#41");
        sat.aCFConfImposto_SAT_Backend("PISNT", "04");
        // Accepted even with an empty second field and "x" in the fourth: the item gets CST 99,
        // vBC 2.00 (its 1 × 2), pCOFINS 0.0300, qBCProd 1.0000 and an empty vAliqProd.
        sat.aCFConfImposto_SAT_Backend("COFINSOUTR", "99##0,03#x#");
        // Each of these three fails with -99 and leaves the earlier overrides in place, so the
        // item below still gets ICMS40, PISNT and COFINSOUTR.
        erro(-99, () -> sat.aCFConfImposto_SAT_Backend("ICMS99", "0#41"));
        erro(-99, () -> sat.aCFConfImposto_SAT_Backend("ISSQN", "0#x#5"));
        erro(-99, () -> sat.aCFConfImposto_SAT_Backend("PISALIQ", "01#x#1.65"));
        // The empty aliquot code lets the overrides above replace the configured ICMS00 and
        // PISALIQ.
        sat.aCFVender_SAT_Backend("", "1", "Agua", "1", "UN", "2", "", "", "", "", "");
        assertTrue(fecha().contains("<imposto><ICMS><ICMS40><Orig>0</Orig><CST>41</CST></ICMS40></ICMS>"
                + "<PIS><PISNT><CST>04</CST></PISNT></PIS><COFINS><COFINSOUTR><CST>99</CST><vBC>2.00</vBC>"
                + "<pCOFINS>0.0300</pCOFINS><qBCProd>1.0000</qBCProd><vAliqProd></vAliqProd></COFINSOUTR></COFINS></imposto>"));
    }

    @Test
    public void separadorEAliquotaDoConfImpostoComoConfigurados() throws Exception {
        sat.RegAlterarValor_SAT("CONFIGURACAO\\CaracterSeparador", "|");
        sat.aCFAbrir_SAT_Backend("", "", "", "", "", "", "", "");
        sat.aCFConfImposto_SAT_Backend("ICMS40", "0|41");
        sat.aCFVender_SAT_Backend("", "1", "Agua", "1", "UN", "2", "", "", "", "", "");
        // With "|" as separator, the third field 5.00 comes out as vAliq 005.00 in the CF-e.
        sat.aCFConfImposto_SAT_Backend("ISSQN", "0||5.00|||||01|1");
        sat.aCFVender_SAT_Backend("", "2", "Montagem", "1", "UN", "10", "", "", "", "", "");
        String xml = fecha();
        assertTrue(xml, xml.contains("<ICMS><ICMS40><Orig>0</Orig><CST>41</CST></ICMS40></ICMS>"));
        assertTrue(xml, xml.contains("<vAliq>005.00</vAliq>"));
    }

    @Test
    public void abreVendaComCliente() throws Exception {
        // The CPF's punctuation is stripped (11144477735 in dest), and with this partial address
        // no group is written between dest and the first det.
        sat.aCFAbrir_SAT_Backend("111.444.777-35", "Maria", "", "Rua A", "1", "", "", "");
        assertEquals(1, sat.getEstadoVenda());
        // A second aCFAbrir while a sale is open fails with -130; the first sale goes on and
        // closes with its customer.
        erro(-130, () -> sat.aCFAbrir_SAT_Backend("", "", "", "", "", "", "", ""));
        sat.aCFVender_SAT_Backend("T1800", "1", "Agua", "1", "UN", "2", "", "", "", "", "");
        String xml = fecha();
        assertTrue(xml.contains("<dest><CPF>11144477735</CPF><xNome>Maria</xNome></dest><det nItem=\"1\">"));
    }

    @Test
    public void vendeItensComIcmsPisCofinsEIssqn() throws Exception {
        // Items 3 and 4 use an empty aliquot code and "F1". The code "X7" and the quantity "um"
        // each fail with -99 without adding an item, so the CF-e holds four det groups: five
        // pieces after the split, counting the header.
        vendaComDoisItens();
        sat.aCFVender_SAT_Backend("", "9002", "Montagem", "1", "UN", "10", "", "", "", "", "");
        sat.aCFVender_SAT_Backend("F1", "7892", "Pao", "0,5", "KG", "12", "", "", "7", "5405", "");
        erro(-99, () -> sat.aCFVender_SAT_Backend("X7", "1", "x", "1", "UN", "1", "", "", "", "", ""));
        erro(-99, () -> sat.aCFVender_SAT_Backend("T1800", "1", "x", "um", "UN", "1", "", "", "", "", ""));
        String[] det = fecha().split("<det ");
        assertEquals(5, det.length);
        // Item 1: 2 × 3.50 gives vBC 7.00 for PIS and COFINS, with ICMS00 from configuration and
        // pICMS 18.00.
        assertTrue(det[1].contains("<qCom>2.0000</qCom><vUnCom>3.50</vUnCom><indRegra>A</indRegra></prod><imposto><ICMS>"
                + "<ICMS00><Orig>0</Orig><CST>00</CST><pICMS>18.00</pICMS></ICMS00></ICMS><PIS><PISALIQ><CST>01</CST>"
                + "<vBC>7.00</vBC><pPIS>0.0165</pPIS></PISALIQ></PIS><COFINS><COFINSALIQ><CST>01</CST><vBC>7.00</vBC>"));
        assertTrue(det[2].contains("<vBC>5.00</vBC>") && det[2].contains("<ISSQN><vDeducISSQN>0.00</vDeducISSQN><vAliq>005.00</vAliq>"));
        // An empty aliquot code gives the item ISSQN and no ICMS group.
        assertTrue(det[3].contains("<ISSQN>") && !det[3].contains("<ICMS>"));
        // "F1" yields pICMS 00.00, the ninth and tenth arguments replace NCM and CFOP, and 0,5 ×
        // 12 gives vBC 6.00.
        assertTrue(det[4].contains("<NCM>7</NCM><CFOP>5405</CFOP>") && det[4].contains("<pICMS>00.00</pICMS>")
                && det[4].contains("<vBC>6.00</vBC>"));
    }

    @Test
    public void descontoEAcrescimoNoItem() throws Exception {
        vendaComDoisItens();
        // 10% off item 1 is 7.00 × 0.10 = 0.70 as vDesc, leaving vBC 6.30. After the 0,50
        // surcharge on item 2, code 9 reports "A$" and code 10 the item's adjusted value, 5.00 +
        // 0.50 = 5.5.
        sat.aCFLancarDescontoItem_SAT_Backend("1", "D%", "10");
        sat.aCFLancarAcrescimoItem_SAT_Backend("2", "A$", "0,50");
        assertEquals("A$", sat.rInfoEstendida_SAT_Backend("9", ctx));
        assertEquals("5.5", sat.rInfoEstendida_SAT_Backend("10", ctx));
        // Cancelling the surcharge takes code 10 back to 5.0, and no vOutro reaches the CF-e.
        sat.aCFCancelarAcrescimoItem_SAT_Backend("2");
        assertEquals("5.0", sat.rInfoEstendida_SAT_Backend("10", ctx));
        // There is no item 3, so -99.
        erro(-99, () -> sat.aCFLancarDescontoItem_SAT_Backend("3", "D$", "1"));
        String xml = fecha();
        assertTrue(xml.contains("<vUnCom>3.50</vUnCom><indRegra>A</indRegra><vDesc>0.70</vDesc></prod>"));
        assertTrue(xml.contains("<vBC>6.30</vBC>") && !xml.contains("vOutro"));
    }

    @Test
    public void cancelaItemESubtotal() throws Exception {
        vendaComDoisItens();
        // Item 1 leaves the CF-e, a second cancel of it fails with -99, and code 8 still reports
        // 2, so a cancelled item keeps its number.
        sat.aCFCancelarItem_SAT_Backend("1");
        erro(-99, () -> sat.aCFCancelarItem_SAT_Backend("1"));
        assertEquals("2", sat.rInfoEstendida_SAT_Backend("8", ctx));
        // A 10% surcharge on the remaining 5.00 adds 0.50, giving the 5.50 that code 1 returns in
        // state 3 and vAcresSubtot 0.50.
        sat.aCFTotalizar_SAT_Backend("A%", "10");
        assertEquals(3, sat.getEstadoVenda());
        assertEquals("5.50", sat.rInfoEstendida_SAT_Backend("1", ctx));
        String xml = fecha();
        assertFalse(xml.contains("<det nItem=\"1\">"));
        assertTrue(xml.contains("<total><DescAcrEntr><vAcresSubtot>0.50</vAcresSubtot></DescAcrEntr></total>"));
    }

    @Test
    public void pagaComDuasFormasEEstornaUma() throws Exception {
        vendaComDoisItens();
        // 12.00 less 2 leaves 10.00 due. After cash 5 and card 4,00 (9.00 paid), code 1 is "+" and
        // code 2 shows the 1.0 still owed.
        sat.aCFTotalizar_SAT_Backend("D$", "2");
        sat.aCFEfetuarPagamento_SAT_Backend("01", "5", "");
        sat.aCFEfetuarPagamento_SAT_Backend("03", "4,00", "004");
        assertEquals("+", sat.rInfoEstendida_SAT_Backend("1", ctx));
        assertEquals("1.0", sat.rInfoEstendida_SAT_Backend("2", ctx));
        // Reverses the cash 5.00, and a second reversal finds none (-99). With 4 and 7 paid
        // (11.00), code 1 turns "-".
        sat.aCFEstornarPagamento_SAT_Backend("01", "5.00", "");
        erro(-99, () -> sat.aCFEstornarPagamento_SAT_Backend("01", "5.00", ""));
        sat.aCFEfetuarPagamento_SAT_Backend("04", "7", "");
        assertEquals("-", sat.rInfoEstendida_SAT_Backend("1", ctx));
        // Removes the 7, the second payment still listed after the reversal; cancelling payment 2
        // again fails with -99. Paying 6 brings the total paid to exactly 10.00 and code 1 to "0".
        sat.aCFeCancelarFormaPagamento_SAT_Backend("2");
        erro(-99, () -> sat.aCFeCancelarFormaPagamento_SAT_Backend("2"));
        sat.aCFEfetuarPagamento_SAT_Backend("04", "6", "");
        assertEquals("0", sat.rInfoEstendida_SAT_Backend("1", ctx));
        assertTrue(sat.tCFEncerrar_SAT_Backend("", "", 0, ctx).contains("<pgto><MP><cMP>03</cMP><vMP>4.00</vMP>"
                + "<cAdmC>004</cAdmC></MP><MP><cMP>04</cMP><vMP>6.00</vMP></MP></pgto></infCFe></CFe>"));
    }

    @Test
    public void fechaCFeComTodosOsGrupos() throws Exception {
        // The CNPJ's punctuation is stripped into dest, the third and fourth arguments are joined
        // with a space into xLgr, and the rest fill nro, xCpl, xBairro and xMun; the last vender
        // argument, "gelado", becomes infAdProd.
        sat.aCFAbrir_SAT_Backend("61.099.008/0001-41", "Loja Cliente", "Rua", "das Flores", "10", "sala 2", "Centro", "Campinas");
        sat.aCFVender_SAT_Backend("T18,00", "7891", "Suco", "2", "UN", "3.50", "", "", "", "", "gelado");
        sat.aCFVender_SAT_Backend("S05.00", "9001", "Entrega", "1", "UN", "5", "", "", "", "", "");
        sat.aCFLancarDescontoItem_SAT_Backend("1", "D%", "10");
        sat.aCFLancarAcrescimoItem_SAT_Backend("2", "A$", "0,50");
        // Item 1 is 7.00 − 0.70 = 6.30 and item 2 is 5.00 + 0.50 = 5.50, so 11.80 before this 1.00
        // subtotal discount (vDescSubtot). The close's second argument becomes infCpl.
        sat.aCFTotalizar_SAT_Backend("D$", "1.00");
        sat.aCFEfetuarPagamento_SAT_Backend("01", "5.00", "");
        sat.aCFEfetuarPagamento_SAT_Backend("03", "10,80", "004");
        assertEquals("<CFe><infCFe><ide><CNPJ>16716114000172</CNPJ><signAC>SGR-SAT</signAC><numeroCaixa>001</numeroCaixa></ide>"
                + "<emit><CNPJ>61099008000141</CNPJ><IE>111111111111</IE><IM>123123</IM><cRegTribISSQN>3</cRegTribISSQN>"
                + "<indRatISSQN>N</indRatISSQN></emit><dest><CNPJ>61099008000141</CNPJ><xNome>Loja Cliente</xNome></dest>"
                + "<entrega><xLgr>Rua das Flores</xLgr><nro>10</nro><xCpl>sala 2</xCpl><xBairro>Centro</xBairro><xMun>Campinas</xMun></entrega>"
                + "<det nItem=\"1\"><prod><cProd>7891</cProd><xProd>Suco</xProd><NCM>21069090</NCM><CFOP>5102</CFOP><uCom>UN</uCom>"
                + "<qCom>2.0000</qCom><vUnCom>3.50</vUnCom><indRegra>A</indRegra><vDesc>0.70</vDesc></prod><imposto><ICMS><ICMS00>"
                + "<Orig>0</Orig><CST>00</CST><pICMS>18.00</pICMS></ICMS00></ICMS><PIS><PISALIQ><CST>01</CST><vBC>6.30</vBC>"
                + "<pPIS>0.0165</pPIS></PISALIQ></PIS><COFINS><COFINSALIQ><CST>01</CST><vBC>6.30</vBC><pCOFINS>0.0760</pCOFINS>"
                + "</COFINSALIQ></COFINS></imposto><infAdProd>gelado</infAdProd></det>"
                + "<det nItem=\"2\"><prod><cProd>9001</cProd><xProd>Entrega</xProd><NCM>21069090</NCM><CFOP>5102</CFOP><uCom>UN</uCom>"
                + "<qCom>1.0000</qCom><vUnCom>5.00</vUnCom><indRegra>A</indRegra><vOutro>0.50</vOutro></prod><imposto><PIS><PISALIQ>"
                + "<CST>01</CST><vBC>5.50</vBC><pPIS>0.0165</pPIS></PISALIQ></PIS><COFINS><COFINSALIQ><CST>01</CST><vBC>5.50</vBC>"
                + "<pCOFINS>0.0760</pCOFINS></COFINSALIQ></COFINS><ISSQN><vDeducISSQN>0.00</vDeducISSQN><vAliq>005.00</vAliq>"
                + "<cMunFG>3550308</cMunFG><cListServ></cListServ><cServTribMun></cServTribMun><cNatOp>01</cNatOp>"
                + "<indIncFisc>1</indIncFisc></ISSQN></imposto></det>"
                + "<total><DescAcrEntr><vDescSubtot>1.00</vDescSubtot></DescAcrEntr></total><pgto><MP><cMP>01</cMP><vMP>5.00</vMP></MP>"
                + "<MP><cMP>03</cMP><vMP>10.80</vMP><cAdmC>004</cAdmC></MP></pgto><infAdic><infCpl>Volte sempre</infCpl></infAdic>"
                + "</infCFe></CFe>", sat.tCFEncerrar_SAT_Backend("01", "Volte sempre", 0, ctx));
    }

    @Test
    public void abortaVendaEmAndamento() throws Exception {
        vendaComDoisItens();
        sat.aCFLancarDescontoItem_SAT_Backend("1", "D$", "1");
        // Sale state outlives the instance: a new SatNativo finds the open sale in state 2 with
        // its two items. tCFeCancelar clears it for this and any later instance, and a new sale
        // can then be opened.
        sat = new SatNativo(ctx);
        assertEquals(2, sat.getEstadoVenda());
        assertEquals("2", sat.rInfoEstendida_SAT_Backend("8", ctx));
        sat.tCFeCancelar_SAT_Backend();
        assertEquals(0, sat.getEstadoVenda());
        assertEquals(0, new SatNativo(ctx).getEstadoVenda());
        sat.aCFAbrir_SAT_Backend("", "", "", "", "", "", "", "");
        assertEquals(1, sat.getEstadoVenda());
    }

    @Test
    public void estadoDaVendaEInfoEstendida() throws Exception {
        // chaveConsulta names the CF-e file read from external storage as key + ".xml". With no
        // sale open, codes 1, 3, 5 and 6 return its nCFe, dEmi followed by hEmi, the configured
        // urlQRCode and vCFe.
        sat.RegAlterarValor_SAT("CONFIGURACAO\\chaveConsulta", "CFe35240161099008000141590000000010000011234567");
        sat.RegAlterarValor_SAT("PROD\\urlQRCode", "https://sat.test/qr");
        File ultimo = new File(Environment.getExternalStorageDirectory(), "CFe35240161099008000141590000000010000011234567.xml");
        Files.writeString(ultimo.toPath(), "<CFe><infCFe><ide><nCFe>000123</nCFe><dEmi>20240105</dEmi><hEmi>101500</hEmi></ide>"
                + "<total><vCFe>10.80</vCFe></total></infCFe></CFe>");
        assertEquals(0, sat.getEstadoVenda());
        assertEquals("000123", sat.rInfoEstendida_SAT_Backend("1", ctx));
        assertEquals("20240105101500", sat.rInfoEstendida_SAT_Backend("3", ctx));
        assertEquals("https://sat.test/qr", sat.rInfoEstendida_SAT_Backend("5", ctx));
        assertEquals("10.80", sat.rInfoEstendida_SAT_Backend("6", ctx));
        // Code 8 fails with -136 when no sale is open, and code 14 fails with -99.
        erro(-136, () -> sat.rInfoEstendida_SAT_Backend("8", ctx));
        erro(-99, () -> sat.rInfoEstendida_SAT_Backend("14", ctx));
        sat.aCFAbrir_SAT_Backend("", "", "", "", "", "", "", "");
        // With a sale open, code 1 is refused with -136 in states 1 and 2, and code 2 in state 3.
        erro(-136, () -> sat.rInfoEstendida_SAT_Backend("1", ctx));
        // The eighth argument adds 0.10, so code 10 gives 2 × 1,50 + 0.10 = 3.1 and code 9 gives
        // "A$".
        sat.aCFVender_SAT_Backend("T1800", "1", "Agua", "2", "UN", "1,50", "", "0.10", "", "", "");
        assertEquals(2, sat.getEstadoVenda());
        assertEquals("1", sat.rInfoEstendida_SAT_Backend("8", ctx));
        assertEquals("A$", sat.rInfoEstendida_SAT_Backend("9", ctx));
        assertEquals("3.1", sat.rInfoEstendida_SAT_Backend("10", ctx));
        erro(-136, () -> sat.rInfoEstendida_SAT_Backend("1", ctx));
        sat.aCFTotalizar_SAT_Backend("", "");
        assertEquals(3, sat.getEstadoVenda());
        erro(-136, () -> sat.rInfoEstendida_SAT_Backend("2", ctx));
        // Paying 2 of the 3.1 due moves the sale to state 4 and leaves 1.1 for code 2.
        sat.aCFEfetuarPagamento_SAT_Backend("01", "2", "");
        assertEquals(4, sat.getEstadoVenda());
        assertEquals("1.1", sat.rInfoEstendida_SAT_Backend("2", ctx));
    }

    @Test
    public void passosForaDeOrdemDaoOsCodigosDoFramework() throws Exception {
        // Before opening, selling and closing give -131. With items but no total, paying gives
        // -134 and closing -135. After totalizing, selling and overrides give -132, item cancel
        // -100, and reversal or payment cancel -134 with nothing paid. Paying 11.99 of the 12.00
        // still blocks closing with -135, and totalizing again gives -100.
        erro(-131, () -> sat.aCFVender_SAT_Backend("T1800", "1", "Agua", "1", "UN", "2", "", "", "", "", ""));
        erro(-131, () -> sat.tCFEncerrar_SAT_Backend("", "", 0, ctx));
        vendaComDoisItens();
        erro(-134, () -> sat.aCFEfetuarPagamento_SAT_Backend("01", "20", ""));
        erro(-135, () -> sat.tCFEncerrar_SAT_Backend("", "", 0, ctx));
        sat.aCFTotalizar_SAT_Backend("", "");
        erro(-132, () -> sat.aCFVender_SAT_Backend("T1800", "1", "Agua", "1", "UN", "2", "", "", "", "", ""));
        erro(-132, () -> sat.aCFConfImposto_SAT_Backend("PISNT", "04"));
        erro(-100, () -> sat.aCFCancelarItem_SAT_Backend("1"));
        erro(-134, () -> sat.aCFEstornarPagamento_SAT_Backend("01", "1", ""));
        erro(-134, () -> sat.aCFeCancelarFormaPagamento_SAT_Backend("1"));
        sat.aCFEfetuarPagamento_SAT_Backend("01", "11.99", "");
        erro(-135, () -> sat.tCFEncerrar_SAT_Backend("", "", 0, ctx));
        erro(-100, () -> sat.aCFTotalizar_SAT_Backend("", ""));
    }
}
