/*
 * Formats output for a narrower printer by appending command strings and text to the caller's
 * StringBuffer. The condensado flag is set by condensado() when obterComando is true and cleared
 * by reiniciarParam(). It switches the Utils writers and the divider between 40 and 31. The
 * barcode and QR methods append a command, a length prefix and the code.
 */
package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;

import br.com.tellevia.framework.mobile.gne.Utils;

import java.util.HashMap;

public class M10 extends Formatacao {
	private Context context;
	boolean condensado = false;

	public M10(Context context) {
		this.context = context;
		condLiga = "";
		condDesl = "";
		centLiga = "";
		centDesliga = "";
		justificado = "";
		negritoLiga = "";
		negritoDesliga = "";
		sublinhadoLiga = "";
		sublinhadoDesl = "";
		reiniciar = "";
		status = "";
		logoLiga = "";
		logoDesliga = "";
		expandidoLiga = "";
		expandidoDesl = "";
	}

	@Override
	public void escreverPadrao(String texto, StringBuffer bufferEnviar) {
		// Passes 40 when condensed and 31 otherwise. escreverVenda and linhaDivisoria follow the
		// same switch.
		Utils.escreverPadrao(texto, bufferEnviar, (condensado) ? 40 : 31);
	}

	@Override
	public void centralizar(StringBuffer bufferEnviar, boolean ligar) {
		bufferEnviar.append((ligar) ? centLiga : centDesliga);
	}

	@Override
	public void negrito(StringBuffer bufferEnviar, String texto, boolean ligado) {
		if (ligado) {
			bufferEnviar.append(negritoLiga);
			escreverPadrao(texto, bufferEnviar);
		} else {
			bufferEnviar.append(negritoDesliga);
		}
	}

	@Override
	public void condensado(StringBuffer bufferEnviar, boolean ligado, boolean obterComando) {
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
	public void escreverVenda(String texto, StringBuffer bufferEnviar) {
		Utils.escrever(texto, bufferEnviar, (condensado) ? 40 : 31, this.context);
	}

	@Override
	public void expandido(StringBuffer bufferEnviar, String texto, boolean ligar) {
		if (ligar) {
			bufferEnviar.append(expandidoLiga);
			// Always passes 31, whatever the condensed setting.
			Utils.escrever(texto, bufferEnviar, 31, this.context);
		} else {
			bufferEnviar.append(expandidoDesl);
		}
	}

	@Override
	public void logotipo(StringBuffer bufferEnviar, boolean ligar) {
		bufferEnviar.append((ligar) ? logoLiga : logoDesliga);
	}

	@Override
	public void linhaDivisoria(StringBuffer bufferEnviar) {
		// The divider is spaces printed with underline switched on. The longer run is used while
		// condensed.
		sublinhado(bufferEnviar, true);
		bufferEnviar.append((!condensado) ? "                               " : "                                        ");
		sublinhado(bufferEnviar, false);
	}

	@Override
	public void sublinhado(StringBuffer bufferEnviar, boolean obterComando) {
		bufferEnviar.append((obterComando) ? sublinhadoLiga : sublinhadoDesl);
	}

	@Override
	public void reiniciarParam(StringBuffer bufferEnviar) {
		bufferEnviar.append(reiniciar);
		bufferEnviar.append("");
		bufferEnviar.append("");
		bufferEnviar.append("");

		// Resetting the flag keeps later widths at 31 after the printer reset.
		condensado = false;
	}

	@Override
	public void justificar(StringBuffer bufferEnviar, boolean ligar) {
		bufferEnviar.append(justificado);
	}

	@Override
	public HashMap<String, String> identificaStatus(String status) {
		String papel;
		HashMap<String, String> hashStatus = new HashMap<String, String>();
		char[] cStatus = status.toCharArray();

		// Checking the all-zero status and the minimum length first keeps cStatus[4] within range.
		if (status.equals("00000000") || status.length() < 5) {
			papel = "";
		} else {
			switch (cStatus[4]) {
			case '0':
				papel = "";
				break;

			default:
				papel = "";
				break;
			}
		}

		hashStatus.put("", papel);
		return hashStatus;
	}

	public void gerarCodBarras(String codigoBarras, StringBuffer bufferEnviar) {
		
		// The prefix is the code length plus two, narrowed to a byte. An 8-character code gives
		// 10.
		int Tamanho = codigoBarras.length() + 2;
		bufferEnviar.append("" + (char)(byte)Tamanho + "" + codigoBarras);
		
	}

	@Override
	public void gerarQrCode(String codigoBarras, StringBuffer bufferEnviar) {

		bufferEnviar.append("");
		bufferEnviar.append("");

		// Index 1 of the Utils result is appended before index 0, then the code text follows.
		char[] tamanho = Utils.maiorMenorByteDR2100(codigoBarras);
		bufferEnviar.append("" + tamanho[1] + tamanho[0] + "" + codigoBarras);
		bufferEnviar.append("");
	}

}
