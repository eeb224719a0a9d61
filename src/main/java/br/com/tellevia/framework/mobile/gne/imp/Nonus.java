/*
 * Formats output for a printer whose text paths use 32 or 31. It appends bold and reset commands
 * and text to the caller's StringBuffer, while its centring, condensing, underline, logo and
 * expanded calls do nothing. gerarQrCode renders the code with ZXing into a bit matrix, pads the
 * height to a multiple of eight and passes it to outconv. outconv writes a raster command as
 * '*'-separated decimal numbers to ComandoQRCodeNonus.txt in external storage, not to the buffer.
 * reverse flips each column byte so that the top row of each eight-row band lands in the high bit.
 */
package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;
import android.os.Environment;

import br.com.tellevia.framework.mobile.gne.Utils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.EnumMap;
import java.util.HashMap;

public class Nonus extends Formatacao {
	private Context context;
	boolean condensado = false;

	public Nonus(Context context) {
		this.context = context;
		condLiga = "";
		condDesl = "";
		negritoLiga = "";
		negritoDesliga = "";
		reiniciar = "";
	}

	@Override
	public void escreverPadrao(String texto, StringBuffer bufferEnviar) {
		// Text over 32 characters is split into words and written in chunks that stay under 28
		// characters, each wrapped in '*'. For the words "aaaaaaaaa bbbbbbbbb ccccccccc
		// ddddddddd", adding the third word would reach 30 characters. So "*aaaaaaaaa bbbbbbbbb*"
		// is written first, and "*ccccccccc ddddddddd*" is written after the loop.
		if (texto.length() > 32) {
			texto = texto.replace("*", "");
			texto = texto.replace(" ", "*");
			String[] iTexto = texto.split("\\*");

			String lp = "";
			for (int i = 0; i < iTexto.length; i++) {
				String aux = (lp) + iTexto[i] + " ";
				if (aux.length() >= 28) {
					Utils.escreverPadrao("*" + lp.trim() + "*", bufferEnviar,
							32);
					lp = "";
				}
				lp += iTexto[i] + " ";
			}

			Utils.escreverPadrao("*" + lp.trim() + "*", bufferEnviar,
					32);
		} else {
			Utils.escreverPadrao(texto, bufferEnviar,
					32);
		}
	}

	@Override
	public void centralizar(StringBuffer bufferEnviar, boolean ligar) {
		// Não será implementado.
	}

	@Override
	public void negrito(StringBuffer bufferEnviar, String texto, boolean ligar) {
		if (ligar) {
			bufferEnviar.append(negritoLiga);
			escreverPadrao(texto, bufferEnviar);
		} else {
			bufferEnviar.append(negritoDesliga);
		}
	}

	@Override
	public void condensado(StringBuffer bufferEnviar, boolean ligado,
			boolean obterComando) {

	}

	@Override
	public void escreverVenda(String texto, StringBuffer bufferEnviar) {
		Utils.escrever(texto, bufferEnviar,
				31, this.context);
	}

	@Override
	public void logotipo(StringBuffer bufferEnviar, boolean ligar) {
	}

	@Override
	public void linhaDivisoria(StringBuffer bufferEnviar) {
		bufferEnviar.append("________________________________");
	}

	@Override
	public void sublinhado(StringBuffer bufferEnviar, boolean obterComando) {
	}

	@Override
	public void reiniciarParam(StringBuffer bufferEnviar) {
		// Reset only appends the bold-off command.
		bufferEnviar.append(negritoDesliga);
	}

	@Override
	public void justificar(StringBuffer bufferEnviar, boolean ligar) {
		// Não será implementado.
	}

	@Override
	public HashMap<String, String> identificaStatus(String status) {
		// Returns null rather than a map, so callers get no status entries.
		return null;
	}

	@Override
	public void expandido(StringBuffer bufferEnviar, String texto, boolean ligar) {
		// Não será implementado.
	}

	/**
	 * Returns "UTF-8" as soon as any character is above 0xFF. Otherwise it returns null, and
	 * gerarQrCode leaves out the charset hint.
	 */
	private static String guessAppropriateEncoding(CharSequence contents) {
		for (int i = 0; i < contents.length(); i++) {
			if (contents.charAt(i) > 0xFF) {
				return "UTF-8";
			}
		}
		return null;
	}

	@Override
	public void gerarQrCode(String codigoBarras, StringBuffer bufferEnviar) {

		EnumMap<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(
				EncodeHintType.class);
		String encoding = guessAppropriateEncoding(codigoBarras);
		if (encoding != null) {
			hints.put(EncodeHintType.CHARACTER_SET, encoding);
		}
		// Error correction level M, with a requested size of 380 by 360.
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
		MultiFormatWriter writer = new MultiFormatWriter();
		BitMatrix finalMatrix = null;
		try {
			finalMatrix = writer.encode(codigoBarras, BarcodeFormat.QR_CODE,
					380, 360, hints);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		int w = finalMatrix.getWidth();
		int oh = finalMatrix.getHeight();
		// altura arredondada para múltiplo de 8
		int h = ((oh + (8 - 1)) / 8) * 8;
		int[][] datatab = new int[h][w];
		for (int y = 0; y < oh; y++)
			for (int x = 0; x < w; x++) {
				if (finalMatrix.get(x, y)) {
					datatab[y][x] = 1;
				} else {
					datatab[y][x] = 0;
				}
			}
		outconv(datatab, w, h, bufferEnviar);
	}

	private void outconv(int[][] x2, int wid, int hig, StringBuffer buffer) {

		// largura enviada em dois bytes: baixo e alto
		int widBaixo = wid;
		int temnovai = 0;
		if (wid > 255) {
			widBaixo = wid - 256;
			temnovai = 1;
		}

		try {

			File arquivo = new File(Environment.getExternalStorageDirectory(),
					"ComandoQRCodeNonus.txt");

			arquivo.createNewFile();

			FileOutputStream fo = new FileOutputStream(arquivo);

			OutputStreamWriter writer = new OutputStreamWriter(fo);

			int x;
			int x1;
			int y;
			int value = 0;
			int input;
			input = 0;
			value = 0;

			// Each band of eight rows begins with the numbers 27, 75 and the two width bytes,
			// followed by one number per column.
			for (y = 0; y < hig; y = y + 8) {

				writer.append(Integer.toString(27) + "*");
				writer.append(Integer.toString(75) + "*");
				writer.append(Integer.toString(widBaixo) + "*");
				writer.append(Integer.toString(temnovai) + "*");

				for (x1 = 0; x1 < wid; x1++) {

					value = 0;

					// junta 8 linhas da coluna em um byte
					for (x = 0; x < 8; x++) {
						input = x2[y + x][x1];
						value = value | (input << x);
					}
					// A column whose only dark pixel is in the top row packs to 1 and is written
					// as 128.
					writer.append(Integer.toString((int) (reverse((char) value)))
							+ "*");

					if ((x1 + 1 + y) % wid == 0) {
						writer.append("\n");
					}
				}
			}

			writer.close();

			fo.close();

		} catch (Exception ex) {

		}
	}

	// inverte a ordem dos bits de um byte
	private char reverse(char value) {

		// Swaps the nibbles, then the bit pairs, then adjacent bits. Input 0x01 becomes 0x10, then
		// 0x40, then 0x80.
		char Temp1 = (char) ((value & 0x0f) << 4);

		char Temp2 = (char) ((value & 0xf0) >> 4);

		Temp1 = (char) (Temp1 | Temp2);

		Temp2 = (char) (Temp1 & 0x33);

		Temp2 = (char) (Temp2 << 2);

		Temp1 = (char) (Temp1 & 0xcc);

		Temp1 = (char) (Temp1 >> 2);

		Temp1 = (char) (Temp1 | Temp2);

		Temp2 = (char) (Temp1 & 0x55);

		Temp2 = (char) (Temp2 << 1);

		Temp1 = (char) (Temp1 & 0xaa);

		Temp1 = (char) (Temp1 >> 1);

		Temp1 = (char) (Temp1 | Temp2);

		return Temp1;

	}

}
