/*
 * Checks the extracts that `Layout` renders from a SAT sale reply and from a cancellation reply
 * for each supported printer model. The model is chosen through the CONFIGURACAO\Impressora value,
 * and each extract must contain the model-specific barcode block and the QR data. A second test
 * turns on the native SAT flag and checks that the sale details end up readable through
 * `rInfoEstendida_SAT_Backend`. The static native flag is reset after each test, since it outlives
 * the test instance.
 */
package br.com.tellevia.framework.mobile.gne.sat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import br.com.tellevia.framework.mobile.TelleviaMobile;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar;
import br.com.tellevia.framework.mobile.sat.SatNativo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutTest {

    /**
     * Access key shared by the sale's Id and the cancellation's chCanc; the extracts show it
     * grouped in blocks of four digits.
     */
    private static final String CHAVE = "35150861099008000141599000026310000010003621";
    private static final String EMIT = "<emit><CNPJ>61099008000141</CNPJ><xNome>Mercado Teste Ltda</xNome><xFant>Mercado</xFant>"
            + "<enderEmit><xLgr>Rua A</xLgr><nro>10</nro><xBairro>Centro</xBairro><xMun>Sao Paulo</xMun><CEP>01001000</CEP>"
            + "</enderEmit><IE>111111111111</IE><IM>123123</IM></emit><dest><CPF>11144477735</CPF></dest>";
    private static final String VENDA = "<CFe><infCFe Id=\"CFe" + CHAVE + "\" versao=\"0.07\"><ide><cUF>35</cUF>"
            + "<nserieSAT>900002631</nserieSAT><nCFe>000001</nCFe><dEmi>20150818</dEmi><hEmi>143005</hEmi><tpAmb>1</tpAmb>"
            + "<assinaturaQRCODE>QRSIG</assinaturaQRCODE></ide>" + EMIT
            + "<det nItem=\"1\"><prod><cProd>7891</cProd><xProd>Suco</xProd><uCom>UN</uCom><qCom>2.0000</qCom>"
            + "<vUnCom>3.50</vUnCom><vProd>7.00</vProd><vDesc>0.50</vDesc><vItem>6.50</vItem></prod>"
            + "<imposto><vItem12741>1.00</vItem12741></imposto></det>"
            + "<total><ICMSTot><vProd>7.00</vProd><vDesc>0.50</vDesc></ICMSTot><vCFe>6.50</vCFe><vCFeLei12741>1.00</vCFeLei12741></total>"
            + "<pgto><MP><cMP>01</cMP><vMP>10.00</vMP></MP><vTroco>3.50</vTroco></pgto>"
            + "<infAdic><infCpl>Volte sempre</infCpl></infAdic></infCFe></CFe>";
    /**
     * The cancellation carries its own key in Id and the sale's key in chCanc; its outer dEmi/hEmi
     * repeat the sale's time, while ide holds 150000.
     */
    private static final String CANCELAMENTO = "<CFeCanc><infCFe Id=\"CFe35150861099008000141599000026310000020003639\" chCanc=\"CFe"
            + CHAVE + "\"><dEmi>20150818</dEmi><hEmi>143005</hEmi><ide><nserieSAT>900002631</nserieSAT><nCFe>000002</nCFe>"
            + "<dEmi>20150818</dEmi><hEmi>150000</hEmi><assinaturaQRCODE>QRCANC</assinaturaQRCODE></ide>" + EMIT
            + "<total><vCFe>6.50</vCFe></total><infAdic/></infCFe></CFeCanc>";
    /** The QR code data with its length (85) low byte first. */
    private static final String QR_VENDA = "U\0CFe" + CHAVE + "|20150818143005|6.50|11144477735|QRSIG";

    /**
     * Robolectric application context used by `Layout`, `Utils` and `SatNativo` for their stored
     * values.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void dispositivo() {
        // Restores the static flag that `extratoDoSatNativoFicaNaInfoEstendida` turns on, so later
        // tests run without native SAT.
        TelleviaMobile.setSatNativo(false);
    }

    /**
     * A new `Layout` is initialised with the reply for each call; process 0 renders the sale
     * layout, and any other value renders the cancellation layout.
     */
    private String extrato(String resposta, int processo) {
        Layout layout = new Layout();
        layout.inicializaProcesso("", resposta, processo, ctx);
        StringBuffer sb = new StringBuffer();
        if (processo == 0)
            layout.xmlVenda(sb, ctx);
        else
            layout.xmlCancelamento(sb, ctx);
        return sb.toString();
    }

    @Test
    public void extratosDeVendaECancelamentoEmCadaModelo() {
        // The auxiliary XML must exist before the printer model can be written to it.
        new Op_XmlAuxiliar().GerarXmlAuxiliar(ctx);
        String[][] modelos = {{"DARUMADR2100", "\u0018" + CHAVE.substring(0, 22) + "\n\u0018" + CHAVE.substring(22)},
                {"DRM380", "\u0018" + CHAVE.substring(0, 22) + "\n\u0018" + CHAVE.substring(22)},
                {"EPSON", "." + CHAVE}, {"Q4", "." + CHAVE}, {"TELLEVIA", "\n" + CHAVE + "\n"}};
        for (String[] modelo : modelos) {
            // Printer model is stored at index 2, the same index under which the sale records
            // chaveConsulta.
            Utils.RegAlterarValor("CONFIGURACAO\\Impressora", modelo[0], 2, ctx);

            String venda = extrato(VENDA, 0);
            // The serial 900002631 is printed as 900.002.631, and dEmi 20150818 with hEmi 143005
            // becomes "18/08/2015 - 14:30:05".
            for (String parte : new String[]{"Mercado\nMercado Teste Ltda\nRua A 10 Centro Sao Paulo 01001000\n",
                    "CNPJ:61099008000141 IE:111111111111 IM:123123\n", "Extrato No. 000001", "001 7891 Suco\n",
                    "Desconto sobre item", "Dinheiro", "Troco R$", "Volte sempre", "SAT No. 900.002.631",
                    "18/08/2015 - 14:30:05", "3515 0861 0990 0800 0141 5990 0002 6310 0000 1000 3621", modelo[1], QR_VENDA})
                assertTrue(modelo[0] + ": " + parte, venda.contains(parte));
            // Rendering a sale also stores its "CFe"-prefixed key as chaveConsulta.
            assertEquals("CFe" + CHAVE, Utils.pesquisarValor("CONFIGURACAO\\chaveConsulta", 2, ctx));

            String cancelamento = extrato(CANCELAMENTO, 1);
            // The cancellation shows the sale's time from the outer dEmi/hEmi, not ide's 150000;
            // its QR data uses the cancelled key and QRCANC, so the length byte is "V" (86), one
            // more than the sale's 85, because QRCANC is one character longer than QRSIG.
            for (String parte : new String[]{"Extrato No. 000002", "CANCELAMENTO", "CPF/CNPJ do Consumidor: 11144477735",
                    "TOTAL R$ 6.50", "18/08/2015 - 14:30:05", modelo[1],
                    "V\0CFe" + CHAVE + "|20150818143005|6.50|11144477735|QRCANC"})
                assertTrue(modelo[0] + ": " + parte, cancelamento.contains(parte));
        }
    }

    @Test
    public void extratoDoSatNativoFicaNaInfoEstendida() throws Exception {
        // With the native flag on, `Layout` is expected to record the sale details where
        // `SatNativo` can read them back.
        TelleviaMobile.setSatNativo(true);
        new SatNativo(ctx).RegAlterarValor_SAT("IMPOSTO\\ICMS\\ICMS00\\Orig", "0");
        Utils.RegAlterarValor("CONFIGURACAO\\Impressora", "EPSON", 2, ctx);
        // QrcodeBMP is set to 1 (written at index 1), and the extract then carries the QRCODEBMP
        // marker on its own line.
        Utils.RegAlterarValor("CONFIGURACAO\\QrcodeBMP", "1", 1, ctx);

        assertTrue(extrato(VENDA, 0).contains("\nQRCODEBMP\n"));

        SatNativo sat = new SatNativo(ctx);
        // Rendering the extract leaves a value set beforehand through `SatNativo` unchanged.
        assertEquals("0", sat.RegRetornarValor_SAT("IMPOSTO\\ICMS\\ICMS00\\Orig"));
        // Extended info "1" is the CFe number, "4" the prefixed key, and "5" the QR data without
        // its two-byte length prefix.
        assertEquals("000001", sat.rInfoEstendida_SAT_Backend("1", ctx));
        assertEquals("CFe" + CHAVE, sat.rInfoEstendida_SAT_Backend("4", ctx));
        assertEquals(QR_VENDA.substring(2), sat.rInfoEstendida_SAT_Backend("5", ctx));
    }
}
