/*
 * Formats output for a printer that is given the fixed value 42 on every text path, appending
 * commands and text to the caller's StringBuffer. escreverPadrao wraps long text into segments
 * marked with '*' before handing each one to Utils. negrito and sublinhado choose their command by
 * the condensado flag. identificaStatus reads paper and operational state from fixed positions in
 * the status string. gerarQrCode puts the code's two-byte length in front of it.
 */
package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;

import br.com.tellevia.framework.mobile.gne.Utils;

import java.util.HashMap;

class FormatacaoAscii extends Formatacao {
	private Context context;
	boolean condensado = false;

	public FormatacaoAscii(Context context) {
		this.context = context;
	}

	@Override
	public void escreverPadrao(String texto, StringBuffer bufferEnviar) {
		// Text over 42 characters is broken into words. Existing '*' are removed, spaces become
		// '*', and the split yields the words. Words are gathered until adding the next one would
		// reach 38 characters. Then the gathered line is written wrapped in '*' and a new line
		// starts. A first word of 38 or more characters flushes an empty "**" first.
		if (texto.length() > 42) {
			texto = texto.replace("*", "");
			texto = texto.replace(" ", "*");
			String[] iTexto = texto.split("\\*");
			String lp = "";
			for (int i = 0; i < iTexto.length; i++) {
				String aux = (lp) + iTexto[i] + " ";
				if (aux.length() >= 38) {
					Utils.escreverPadrao("*" + lp.trim() + "*", bufferEnviar,
							42);
					lp = "";
				}
				lp += iTexto[i] + " ";
			}
			// Flushes whatever words remain after the loop, so the last segment is never dropped.
			Utils.escreverPadrao("*" + lp.trim() + "*", bufferEnviar,
					42);
		} else {
			Utils.escreverPadrao(texto, bufferEnviar,
					42);
		}
	}

	@Override
	public void centralizar(StringBuffer bufferEnviar, boolean ligar) {
		bufferEnviar.append((ligar) ? ""
				: "");
	}

	@Override
	public void negrito(StringBuffer bufferEnviar, String texto, boolean ligado) {

		if (ligado) {
			bufferEnviar
					.append((!condensado) ? ""
							: "");
			escreverPadrao(texto, bufferEnviar);
		} else {
			bufferEnviar
					.append((!condensado) ? ""
							: "");
		}
	}

	@Override
	public void condensado(StringBuffer bufferEnviar, boolean ligado,
			boolean obterComando) {

		// Only appends a command. The condensado flag is not changed here.
		if (obterComando) {
			bufferEnviar
					.append((ligado) ? ""
							: "");
		} else
			return;

	}

	@Override
	public void escreverVenda(String texto, StringBuffer bufferEnviar) {
		Utils.escrever(texto, bufferEnviar,
				42, this.context);
	}

	@Override
	public void logotipo(StringBuffer bufferEnviar, boolean ligar) {
		bufferEnviar.append((ligar) ? ""
				: "");
	}

	@Override
	public void linhaDivisoria(StringBuffer bufferEnviar) {
		bufferEnviar.append("");
		bufferEnviar
				.append("__________________________________________");
	}

	@Override
	public void sublinhado(StringBuffer bufferEnviar, boolean obterComando) {
		bufferEnviar.append((obterComando) ? (!condensado) ? ""
				: ""
				: (!condensado) ? ""
						: "");
	}

	@Override
	public void reiniciarParam(StringBuffer bufferEnviar) {
		bufferEnviar.append("");
		bufferEnviar.append("");

	}

	@Override
	public void justificar(StringBuffer bufferEnviar, boolean ligar) {
		bufferEnviar.append("");
	}

	@Override
	public HashMap<String, String> identificaStatus(String status) {

		String papel;
		HashMap<String, String> hashStatus = new HashMap<String, String>();
		char[] cStatus = status.toCharArray();
		// Index 5 is read below, so statuses shorter than six characters return an empty map.
		if (cStatus.length < 6)
			return hashStatus;

		// The operational entry is added only when characters 1 and 4 are both '0'. The paper
		// entry is always added.
		if (cStatus[1] == '0' && cStatus[4] == '0') {
			hashStatus.put("", "OPERACIONAL");
		}

		switch (cStatus[5]) {
		case '1':
			papel = "POUCO";
			break;

		default:
			papel = "";
			break;
		}

		hashStatus.put("PAPEL", papel);

		return hashStatus;
	}

	@Override
	public void expandido(StringBuffer bufferEnviar, String texto, boolean ligado) {

	}

	@Override
	public void gerarQrCode(String codigoBarras, StringBuffer bufferEnviar) {

		byte[] tamanho = new byte[1];
		byte[] tamanho2 = new byte[1];

		// A length of 300 gives a high byte of 1 and a low byte of 44. These are appended low
		// first, then high, after the command.
		if ((codigoBarras.length() >> 8) == 0) {
			tamanho[0] = 0;
		} else {
			tamanho[0] = (byte) (codigoBarras.length() >> 8);
		}

		if ((codigoBarras.length() & 0xFF) == 0) {
			tamanho2[0] = 0;
		} else {
			tamanho2[0] = (byte) (codigoBarras.length() & 0xFF);
		}

		String comandoQrCodeTermica = "";
		bufferEnviar.append(comandoQrCodeTermica + (char) tamanho2[0] + ""
				+ (char) tamanho[0] + codigoBarras);

	}
}
