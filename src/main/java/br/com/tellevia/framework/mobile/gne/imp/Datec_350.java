/*
 * Builds print output for one printer model by appending command strings and formatted text to a
 * StringBuffer that the caller owns. Two flags shape later output. condensado is changed only by
 * condensado() when obterComando is true, and it selects 64 instead of 48 for the Utils writers
 * and the longer divider line. centralizado is set by centralizar(), and while it is set the text,
 * bold, condensed and QR methods each append the centring command again first. Centring must
 * therefore be switched on before the writes it is meant to affect.
 */
package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;

import br.com.tellevia.framework.mobile.gne.Utils;

import java.util.HashMap;

public class Datec_350 extends Formatacao {
	private Context context;
	private boolean condensado = false;
	private boolean centralizado = false;

	public Datec_350(Context context) {
		this.context = context;
		status = "";
		negritoLiga = "";
		negritoDesliga = "";
		centLiga = "";
		centDesliga = "";
		condLiga = "";
		condDesl = "";
		expandidoLiga = "";
		expandidoDesl = "";
		sublinhadoLiga = "";
		sublinhadoDesl = "";
	}

	@Override
	public void escreverPadrao(String texto, StringBuffer bufferEnviar) {

		if (centralizado) {
			bufferEnviar.append(centLiga);
		}
		Utils.escreverPadrao(texto, bufferEnviar,
				(condensado) ? 64
						: 48);
	}

	@Override
	public void negrito(StringBuffer bufferEnviar, String texto, boolean ligado) {

		if (centralizado) {
			bufferEnviar.append(centLiga);
		}

		if (ligado) {
			bufferEnviar.append(negritoLiga);
			escreverPadrao(texto, bufferEnviar);
		} else {
			bufferEnviar.append(negritoDesliga);
		}
	}

	@Override
	public void condensado(StringBuffer bufferEnviar, boolean ligado,
			boolean obterComando) {

		if (centralizado) {
			bufferEnviar.append(centLiga);
		}

		if (obterComando) {
			if (ligado) {
				bufferEnviar.append(condLiga);
				condensado = true;
			} else {
				bufferEnviar.append(condDesl);
				condensado = false;
			}
		}
	}

	@Override
	public void logotipo(StringBuffer bufferEnviar, boolean logotipo) {
		// Não implementado.
	}

	@Override
	public void centralizar(StringBuffer bufferEnviar, boolean ligar) {
		// Turning centring off appends nothing. It only stops the later methods from appending the
		// centring command again.
		if (ligar) {
			bufferEnviar.append(centLiga);
			centralizado = true;
		} else {
			centralizado = false;
		}

	}

	@Override
	public void justificar(StringBuffer bufferEnviar, boolean ligar) {
		// Appends the centre-off command whatever ligar is. centralizado stays as it was, so the
		// re-appends go on until centralizar(false) is called.
		bufferEnviar.append(centDesliga);
	}

	@Override
	public void expandido(StringBuffer bufferEnviar, String texto, boolean ligar) {
		if (ligar) {
			bufferEnviar.append(expandidoLiga);
			// Always passes 48, so expanded text does not follow the condensed setting.
			Utils.escreverPadrao(texto, bufferEnviar,
					48);
		} else {
			bufferEnviar.append(expandidoDesl);
		}
	}

	@Override
	public void escreverVenda(String texto, StringBuffer bufferEnviar) {

		if (centralizado) {
			bufferEnviar.append(centLiga);
		}

		Utils.escrever(
				texto,
				bufferEnviar,
				(condensado) ? 64
						: 48,
				this.context);
	}

	@Override
	public void linhaDivisoria(StringBuffer bufferEnviar) {
		bufferEnviar
				.append((!condensado) ? "________________________________________________"
						: "________________________________________________________________");
	}

	@Override
	public void sublinhado(StringBuffer bufferEnviar, boolean obterComando) {
		bufferEnviar.append((obterComando) ? sublinhadoLiga : sublinhadoDesl);
	}

	@Override
	public void reiniciarParam(StringBuffer bufferEnviar) {
		// Leaves condensado and centralizado unchanged, so widths and centring chosen afterwards
		// still follow the earlier calls.
		bufferEnviar.append("");
		bufferEnviar.append("");
	}

	@Override
	public HashMap<String, String> identificaStatus(String status) {

		String papel;
		HashMap<String, String> hashStatus = new HashMap<String, String>();
		char[] cStatus = status.toCharArray();
		// Index 5 is read below, so statuses shorter than six characters return an empty map. A
		// sixth character other than '1' or '0' also returns an empty map.
		if (cStatus.length < 6)
			return hashStatus;

		switch (cStatus[5]) {
		case '1':
			papel = "";
			break;

		case '0':
			papel = "";
			break;

		default:
			return hashStatus;
		}

		// Both entries are added only when the sixth character was '1' or '0'.
		hashStatus.put("PAPEL", papel);
		hashStatus.put("", "OPERACIONAL");

		return hashStatus;
	}

	@Override
	public void gerarQrCode(String codigoBarras, StringBuffer bufferEnviar) {

		if (centralizado) {
			bufferEnviar.append(centLiga);
		}

		char tamanho[] = new char[2];

		// The length is split into length >> 8 and length & 0xFF, and the low part is appended
		// first. A 300-character code gives 44 and then 1.
		if ((codigoBarras.length() >> 8) == 0) {
			tamanho[0] = 0;
		} else {
			tamanho[0] = (char) (codigoBarras.length() >> 8);
		}

		if ((codigoBarras.length() & 0xFF) == 0) {
			tamanho[1] = 0;
		} else {
			tamanho[1] = (char) (codigoBarras.length() & 0xFF);
		}

		String comando = "";
		bufferEnviar.append(comando + tamanho[1] + tamanho[0]
				+ codigoBarras);
	}
}
