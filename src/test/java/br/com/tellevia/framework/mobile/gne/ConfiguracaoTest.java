/*
 * Reads and writes configuration values by backslash-separated tag paths through Utils, one XML
 * file per mode. Mode 1 uses NFCe_Framework.xml and mode 2 uses SAT_Framework.xml, both in
 * fnRetornarDiretorio; mode 0 uses NFSe_Framework.xml at the external storage root. Writing a path
 * that is missing from the file creates the nested elements, and any tag the mode does not know is
 * rejected without touching the file. Op_XmlAuxiliar creates the default SAT file, and running it
 * again keeps values already stored.
 */
package br.com.tellevia.framework.mobile.gne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Environment;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ConfiguracaoTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Reads the whole file as UTF-8, so the checks below can search its raw XML text.
     */
    private static String ler(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void gravaELeNosTresModos() throws Exception {
        File nfce = new File(Utils.fnRetornarDiretorio(ctx), "NFCe_Framework.xml");
        nfce.getParentFile().mkdirs();
        // A minimal file holding one value, so the first lookup reads an existing file instead of
        // a created one.
        Files.write(nfce.toPath(), "<NFCe_Framework><CONFIGURACAO><NT><VersaoNT>400</VersaoNT></NT></CONFIGURACAO></NFCe_Framework>"
                .getBytes(StandardCharsets.UTF_8));
        assertEquals("400", Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, ctx));

        // URLS is not in the file, so the write creates URLS/SP/Producao and leaves the existing
        // VersaoNT in place, as the two contains checks show.
        Utils.RegAlterarValor("URLS\\SP\\Producao", "https://nfce.sp.test/qr", 1, ctx);
        assertEquals("https://nfce.sp.test/qr", Utils.pesquisarValor("URLS\\SP\\Producao", 1, ctx));
        assertTrue(ler(nfce).contains("<VersaoNT>400</VersaoNT>"));
        assertTrue(ler(nfce).contains("<URLS><SP><Producao>https://nfce.sp.test/qr</Producao></SP></URLS>"));

        // Mode 0 goes to the external storage root, not to the directory used by modes 1 and 2.
        Utils.RegAlterarValor("NFSe\\Prestador\\Cnpj", "11222333000181", 0, ctx);
        assertEquals("11222333000181", Utils.pesquisarValor("NFSe\\Prestador\\Cnpj", 0, ctx));
        assertTrue(ler(new File(Environment.getExternalStorageDirectory(), "NFSe_Framework.xml"))
                .contains("<Prestador><Cnpj>11222333000181</Cnpj></Prestador>"));

        Utils.RegAlterarValor("IMPOSTO\\ISSQN\\cNatOp", "01", 2, ctx);
        assertEquals("01", Utils.pesquisarValor("IMPOSTO\\ISSQN\\cNatOp", 2, ctx));
        assertTrue(ler(new File(Utils.fnRetornarDiretorio(ctx), "SAT_Framework.xml"))
                .contains("<IMPOSTO><ISSQN><cNatOp>01</cNatOp></ISSQN></IMPOSTO>"));
    }

    @Test
    public void tagDesconhecidaDaErroDoFramework() throws Exception {
        // Writing a known tag first makes sure the file exists, so the snapshot below has content
        // to compare.
        Utils.RegAlterarValor("CONFIGURACAO\\TipoAmbiente", "2", 1, ctx);
        String antes = ler(new File(Utils.fnRetornarDiretorio(ctx), "NFCe_Framework.xml"));
        // Each pair is a path and a mode. Together they cover an unknown leaf, an unknown child of
        // a known group, an unknown state group, an unknown tag in the SAT file and an unknown tag
        // in the NFSe file.
        String[][] casos = {{"CONFIGURACAO\\Inexistente", "1"}, {"URLS\\SP\\Inexistente", "1"},
                {"URLS\\XX\\Producao", "1"}, {"PROD\\cor", "2"}, {"NFSe\\Inexistente", "0"}};
        for (String[] caso : casos) {
            try {
                Utils.RegAlterarValor(caso[0], "x", Integer.parseInt(caso[1]), ctx);
                fail(caso[0]);
            } catch (TelleviaException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith("Tag nao encontrada"));
            }
        }
        try {
            Utils.pesquisarValor("EMIT\\Inexistente", 2, ctx);
            fail();
        } catch (TelleviaException e) {
            // A lookup of an unknown tag fails with code -99 instead of returning an empty value.
            assertEquals(-99, e.getCodigo());
        }
        // The rejected writes left the NFCe file byte for byte unchanged.
        assertEquals(antes, ler(new File(Utils.fnRetornarDiretorio(ctx), "NFCe_Framework.xml")));
    }

    @Test
    public void arquivoSatPadraoCriadoELido() throws Exception {
        // The default file lives under IT4R in the app's external files directory. The mode 2
        // lookups below read it, so it is the same file as SAT_Framework.xml in
        // fnRetornarDiretorio.
        File sat = new File(ctx.getExternalFilesDir(null), "IT4R/SAT_Framework.xml");
        assertFalse(sat.exists());
        new Op_XmlAuxiliar().GerarXmlAuxiliar(ctx);
        assertTrue(sat.exists());
        assertEquals("TELLEVIA", Utils.pesquisarValor("CONFIGURACAO\\Impressora", 2, ctx));
        assertEquals("001", Utils.pesquisarValor("IDENTIFICACAO_CFE\\numeroCaixa", 2, ctx));
        assertEquals("N", Utils.pesquisarValor("EMIT\\indRatISSQN", 2, ctx));
        assertEquals("T", Utils.pesquisarValor("PROD\\indRegra", 2, ctx));

        Utils.RegAlterarValor("CONFIGURACAO\\Impressora", "EPSON", 2, ctx);
        // Running the generator again keeps the changed printer value and the other values, so it
        // does not overwrite an existing file.
        new Op_XmlAuxiliar().GerarXmlAuxiliar(ctx);
        assertEquals("EPSON", Utils.pesquisarValor("CONFIGURACAO\\Impressora", 2, ctx));
        assertEquals("001", Utils.pesquisarValor("IDENTIFICACAO_CFE\\numeroCaixa", 2, ctx));
    }
}
