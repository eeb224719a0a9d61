/*
 * Runs a two-item CF-e sale through `SatNativo` and prints what closing it returns, then prints
 * the TELLEVIA-model extract that `Layout` builds from a fixed SAT reply, which is not the output
 * of this sale. The registry values have to be written first, because the open, sell, totalize,
 * pay and close calls run in that order and draw on them.
 */
package br.com.tellevia.framework.mobile.sat;

import android.content.Context;

import br.com.tellevia.framework.mobile.TelleviaMobile;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.sat.Layout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Example (README, "Examples"): a CF-e SAT sale through SatNativo, printing its CFe XML, then the
 * extract that Layout lays out for the TELLEVIA printer model from the SAT's answer, printed.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleFiscal {

    /** What a SAT answers for the sale below once it has signed it (no SAT signs in this example). */
    private static final String RESPOSTA_DO_SAT = "<CFe><infCFe Id=\"CFe35240161099008000141599000026310000010003621\""
            + " versao=\"0.07\"><ide><cUF>35</cUF><nserieSAT>900002631</nserieSAT><nCFe>000001</nCFe><dEmi>20240105</dEmi>"
            + "<hEmi>101500</hEmi><tpAmb>1</tpAmb><assinaturaQRCODE>QRSIG</assinaturaQRCODE></ide>"
            + "<emit><CNPJ>61099008000141</CNPJ><xNome>Mercado Teste Ltda</xNome><enderEmit><xLgr>Rua A</xLgr><nro>10</nro>"
            + "<xBairro>Centro</xBairro><xMun>Sao Paulo</xMun><CEP>01001000</CEP></enderEmit><IE>111111111111</IE>"
            + "<IM>123123</IM></emit><dest><CPF>11144477735</CPF><xNome>Maria</xNome></dest>"
            + "<det nItem=\"1\"><prod><cProd>7891</cProd><xProd>Suco</xProd><uCom>UN</uCom><qCom>2.0000</qCom>"
            + "<vUnCom>3.50</vUnCom><vProd>7.00</vProd><vItem>7.00</vItem></prod></det>"
            + "<det nItem=\"2\"><prod><cProd>7892</cProd><xProd>Pao</xProd><uCom>KG</uCom><qCom>0.5000</qCom>"
            + "<vUnCom>12.00</vUnCom><vProd>6.00</vProd><vItem>6.00</vItem></prod></det>"
            + "<total><ICMSTot><vProd>13.00</vProd></ICMSTot><vCFe>13.00</vCFe></total>"
            + "<pgto><MP><cMP>01</cMP><vMP>13.00</vMP></MP></pgto><infAdic><infCpl>Volte sempre</infCpl></infAdic></infCFe></CFe>";

    /**
     * Makes no assertions; only an exception would fail it.
     */
    @Test
    public void vendaEExtrato() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The native flag is set before the `SatNativo` instance is created and left on after the
        // test.
        TelleviaMobile.setSatNativo(true);
        SatNativo sat = new SatNativo(ctx);
        // Issuer, product and tax defaults the sale calls draw on, written as backslash-separated
        // registry paths.
        String[][] impostos = {{"IDENTIFICACAO_CFE\\CNPJ", "16716114000172"}, {"IDENTIFICACAO_CFE\\signAC", "SGR-SAT"},
                {"IDENTIFICACAO_CFE\\numeroCaixa", "001"}, {"EMIT\\CNPJ", "61099008000141"}, {"EMIT\\IE", "111111111111"},
                {"EMIT\\IM", "123123"}, {"EMIT\\cRegTribISSQN", "3"}, {"EMIT\\indRatISSQN", "N"},
                {"PROD\\indRegra", "A"}, {"PROD\\NCM", "21069090"}, {"PROD\\CFOP", "5102"},
                {"IMPOSTO\\ICMS\\ICMS00\\Orig", "0"}, {"IMPOSTO\\ICMS\\ICMS00\\CST", "00"},
                {"IMPOSTO\\PIS\\PISALIQ\\CST", "01"}, {"IMPOSTO\\PIS\\PISALIQ\\pPIS", "0.0165"},
                {"IMPOSTO\\COFINS\\COFINSALIQ\\CST", "01"}, {"IMPOSTO\\COFINS\\COFINSALIQ\\pCOFINS", "0.076"}};
        for (String[] imposto : impostos)
            sat.RegAlterarValor_SAT(imposto[0], imposto[1]);

        // The consumer CPF is given with punctuation; the remaining opening fields stay empty.
        sat.aCFAbrir_SAT_Backend("111.444.777-35", "Maria", "", "", "", "", "", "");
        // Quantity 2 at 3.50 gives 7.00.
        sat.aCFVender_SAT_Backend("T18,00", "7891", "Suco", "2", "UN", "3.50", "", "", "", "", "");
        // Quantity "0,5" uses a decimal comma; 0.5 at 12 gives 6.00, so the sale totals 13.00.
        sat.aCFVender_SAT_Backend("T07,00", "7892", "Pao", "0,5", "KG", "12", "", "", "", "", "");
        sat.aCFTotalizar_SAT_Backend("", "");
        // Payment method "01" for 13.00 matches the total exactly, so no change is due.
        sat.aCFEfetuarPagamento_SAT_Backend("01", "13.00", "");
        System.out.println(sat.tCFEncerrar_SAT_Backend("", "Volte sempre", 0, ctx));

        // Selects the TELLEVIA layout at index 2 before the extract is rendered.
        Utils.RegAlterarValor("CONFIGURACAO\\Impressora", "TELLEVIA", 2, ctx);
        Layout layout = new Layout();
        // Process 0 selects the sale layout for the fixed reply.
        layout.inicializaProcesso("", RESPOSTA_DO_SAT, 0, ctx);
        StringBuffer extrato = new StringBuffer();
        layout.xmlVenda(extrato, ctx);
        System.out.println(extrato);
    }
}
