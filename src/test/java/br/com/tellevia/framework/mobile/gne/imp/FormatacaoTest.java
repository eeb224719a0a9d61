/*
 * Checks the receipt formatting of each Formatacao printer model: "left*right" text justified to
 * the model's column width in normal and condensed mode, and the two-line layout of a sale item.
 * It also covers how each model turns a bit-string status reply into a map, including short
 * replies, and the Nonus QR code written to a file as eight-dot column bands that are rebuilt into
 * an image and decoded back.
 */
package br.com.tellevia.framework.mobile.gne.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class FormatacaoTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Pads the left text with spaces up to columns minus the right text's length, then appends the
     * right text and a newline. For "Total", "10.00" and 48 columns that is 38 spaces. If the left
     * text is already that long, no padding is added.
     */
    private static String linha(String esquerda, String direita, int colunas) {
        StringBuilder sb = new StringBuilder(esquerda);
        while (sb.length() < colunas - direita.length())
            sb.append(' ');
        return sb.append(direita).append('\n').toString();
    }

    @Test
    public void cadaModeloDispoeAsMesmasLinhasNasSuasColunas() {
        // Each row holds the model, then its column count in normal mode, in condensed mode, and
        // for the second line of a sale item. For Nonus that last value is one less than its
        // condensed width.
        Object[][] modelos = {{new Tellevia(ctx), 48, 57, 57}, {new Tellevia_2100(ctx), 48, 64, 64},
                {new EPSON(ctx), 48, 64, 64}, {new Q4(ctx), 48, 64, 64}, {new M10(ctx), 31, 40, 40},
                {new Datec_250(ctx), 32, 42, 42}, {new Datec_350(ctx), 48, 64, 64}, {new Dascom(ctx), 32, 32, 32},
                {new Nonus(ctx), 32, 32, 31}, {new FormatacaoAscii(ctx), 42, 42, 42},
                {new Tellevia_250(ctx), 48, 48, 48}, {new Tellevia_350(ctx), 48, 48, 48}};
        for (Object[] modelo : modelos) {
            Formatacao f = (Formatacao) modelo[0];
            StringBuffer sb = new StringBuffer();
            // Resetting first puts every model in normal mode. Because the expected string
            // contains only text, these calls must write no printer commands into the buffer.
            f.reiniciarParam(sb);
            f.escreverPadrao("Total*10.00", sb);
            // Condensed mode changes the width used by the lines written after it.
            f.condensado(sb, true, true);
            f.escreverPadrao("Total*10.00", sb);
            // The sale record is split on '*': code, barcode and description go on one line joined
            // by spaces, the quantity fields go on the left of the second line, and the item total
            // goes on the right.
            f.escreverVenda("001*7891*Suco*2*UN*X*3.50*7.00", sb);
            String nome = f.getClass().getSimpleName();
            assertEquals(nome, linha("Total", "10.00", (Integer) modelo[1]) + linha("Total", "10.00", (Integer) modelo[2])
                    + "001 7891 Suco\n" + linha("2 UN X 3.50", "7.00", (Integer) modelo[3]), sb.toString());
        }
        // M10 prints expanded text and the divider in its own 31 columns
        M10 m10 = new M10(ctx);
        StringBuffer sb = new StringBuffer();
        m10.expandido(sb, "Total*10.00", true);
        m10.linhaDivisoria(sb);
        // M10 lays out the expanded line in 31 columns, and its divider is 31 spaces with no
        // newline.
        assertEquals(linha("Total", "10.00", 31) + " ".repeat(31), sb.toString());
    }

    /**
     * Builds a map from alternating key and value arguments. An odd trailing argument would throw,
     * so callers always pass pairs.
     */
    private static HashMap<String, String> mapa(String... chavesValores) {
        HashMap<String, String> m = new HashMap<String, String>();
        for (int i = 0; i < chavesValores.length; i += 2)
            m.put(chavesValores[i], chavesValores[i + 1]);
        return m;
    }

    @Test
    public void statusDaImpressoraPorModelo() {
        // These models decode nothing and return null for this reply.
        for (Formatacao f : new Formatacao[]{new Dascom(ctx), new Datec_250(ctx), new Nonus(ctx), new Tellevia_250(ctx),
                new Tellevia_350(ctx)})
            assertNull(f.identificaStatus("00000000"));
        for (Formatacao f : new Formatacao[]{new EPSON(ctx), new M10(ctx), new Tellevia_2100(ctx), new Q4(ctx)}) {
            // These models return the same one-entry map for an 8-character and a 4-character
            // reply.
            assertEquals(mapa("", ""), f.identificaStatus("00000001"));
            assertEquals(mapa("", ""), f.identificaStatus("0001"));
        }

        Tellevia tellevia = new Tellevia(ctx);
        // For Tellevia an all-zero reply means FALHA. A reply ending in 1 is OPERACIONAL with
        // paper POUCO, and 00001010 is FALHA with an empty paper state.
        assertEquals(mapa("", "FALHA"), tellevia.identificaStatus("00000000"));
        assertEquals(mapa("", "OPERACIONAL", "PAPEL", "POUCO"), tellevia.identificaStatus("00000001"));
        assertEquals(mapa("", "FALHA", "PAPEL", ""), tellevia.identificaStatus("00001010"));
        FormatacaoAscii ascii = new FormatacaoAscii(ctx);
        // FormatacaoAscii reads different bit positions from Tellevia: 00000100 is operational
        // here, and 01000000 yields only the paper key.
        assertEquals(mapa("", "OPERACIONAL", "PAPEL", "POUCO"), ascii.identificaStatus("00000100"));
        assertEquals(mapa("PAPEL", ""), ascii.identificaStatus("01000000"));
        assertEquals(mapa("", "OPERACIONAL", "PAPEL", ""), new Datec_350(ctx).identificaStatus("00000100"));
        // a short reply gives no status instead of an exception
        assertEquals(mapa("", "FALHA"), tellevia.identificaStatus("000010"));
        assertEquals(mapa(), ascii.identificaStatus(""));
        assertEquals(mapa(), new Datec_350(ctx).identificaStatus("0000"));
    }

    @Test
    public void nonusGravaQrCodeComoImagemDeColunas() throws Exception {
        String dados = "CFe35150861099008000141599000026310000010003621|20150818143005|6.50||QRSIG";
        // The command is written to ComandoQRCodeNonus.txt at the storage root and read from
        // there, so the buffer is not checked.
        new Nonus(ctx).gerarQrCode(dados, new StringBuffer());

        // Values in the file are separated by '*' and line breaks. Splitting on runs of either
        // gives one flat list of numbers.
        String[] valores = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
                "ComandoQRCodeNonus.txt").toPath()), StandardCharsets.US_ASCII).split("[*\n]+");
        // 45 bands of 4 header values plus 380 column bytes give 45 × 384 = 17280 values, and an
        // image 380 wide and 45 × 8 = 360 tall.
        int largura = 380, faixas = 45;
        assertEquals(faixas * (4 + largura), valores.length);
        int[] pixels = new int[largura * faixas * 8];
        for (int f = 0; f < faixas; f++) {
            int inicio = f * (4 + largura);
            // Every band starts with the same four header values, followed by one byte per column.
            assertEquals("27 75 124 1", valores[inicio] + " " + valores[inicio + 1] + " " + valores[inicio + 2] + " "
                    + valores[inicio + 3]);
            for (int x = 0; x < largura; x++) {
                int coluna = Integer.parseInt(valores[inicio + 4 + x]);
                for (int b = 0; b < 8; b++)
                    pixels[(f * 8 + b) * largura + x] = (coluna >> (7 - b) & 1) == 1 ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        BinaryBitmap imagem = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(largura, faixas * 8, pixels)));
        // Decoding the rebuilt image returns the input, which shows the bands cover the whole code
        // in order.
        assertEquals(dados, new QRCodeReader().decode(imagem).getText());
    }
}
