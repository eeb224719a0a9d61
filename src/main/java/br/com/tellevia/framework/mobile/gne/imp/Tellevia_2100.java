/*
 * Formats receipt text for 48 columns, or 64 when condensed, storing its command strings in fields
 * inherited from Formatacao. The package-private condensado flag changes only when condensado() is
 * called with supports true, and reiniciarParam clears it. That flag picks the width for
 * escreverPadrao, escreverVenda and linhaDivisoria. QR output wraps the text with two length
 * characters from Utils.maiorMenorByteDR2100. gerarCodBarras prefixes a barcode with one length
 * character, and identificaStatus reduces the status string to a single map entry.
 */
package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;

import br.com.tellevia.framework.mobile.gne.Utils;

import java.util.HashMap;

/**
 * Classe que implementa formata&ccedil;&atilde;o.
 */
public class Tellevia_2100 extends Formatacao {

	private Context context;
	/**
	 * Package-private flag that picks width 64 over 48.
	 */
	boolean condensado = false;

	/**
	 * Cria uma nova inst&acirc;ncia do Tellevia_2100.
	 * 
	 * @param context
	 *            Objeto de contexto da aplica&ccedil;&atilde;o.
	 */
	public Tellevia_2100(Context context) {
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

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void centralizar(StringBuffer sb, boolean ligado) {
		sb.append(ligado ? centLiga : centDesliga);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void condensado(StringBuffer sb, boolean ligado, boolean supports) {
		// When supports is false nothing is appended and the flag keeps its previous value.
		if (supports)
			if (ligado) {
				sb.append(condLiga);
				condensado = true;
			} else {
				sb.append(condDesl);
				condensado = false;
			}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void escreverPadrao(String line, StringBuffer sb) {
		// Width is 64 when condensed, 48 otherwise.
		Utils.escreverPadrao(line, sb, condensado ? 64 : 48);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void escreverVenda(String line, StringBuffer sb) {
		Utils.escrever(line, sb, condensado ? 64 : 48, context);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void expandido(StringBuffer sb, String texto, boolean ligado) {
		if (ligado) {
			sb.append(expandidoLiga);
			// Expanded text uses width 48 whatever the condensado flag says.
			Utils.escrever(texto, sb, 48, context);
		} else
			sb.append(expandidoDesl);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void gerarQrCode(String texto, StringBuffer sb) {
		sb.append("");
		sb.append("");
		// The two characters from Utils.maiorMenorByteDR2100 are appended with index 1 first and
		// index 0 second, ahead of the text.
		char maiorMenor[] = Utils.maiorMenorByteDR2100(texto);
		sb.append("" + maiorMenor[1] + maiorMenor[0]
				+ "" + texto);
		sb.append("");
	}

	/**
	 * The prefix character is the text length plus 2 cast through byte; a 10-character text gives
	 * 12, while totals above 127 become negative bytes that sign-extend when cast to char.
	 */
	public void gerarCodBarras(String texto, StringBuffer sb) {
		int num1 = texto.length() + 2;
		sb.append("" + ((char) (byte) num1) + ""
				+ texto);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public HashMap<String, String> identificaStatus(String status) {
		HashMap<String, String> lst = new HashMap<String, String>();
		char c[] = status.toCharArray();
		// A single entry is chosen from two values: the first applies only if the status is not
		// eight zeros, has at least 5 characters and has '0' at index 4, and the length test runs
		// before c[4] so short strings are not indexed.
		lst.put("", !status.equals("00000000") && status.length() >= 5
				&& c[4] == '0' ? "" : "");
		return lst;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void justificar(StringBuffer sb, boolean ligado) {
		// ligado is ignored; the justification command is appended on every call.
		sb.append(justificado);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void linhaDivisoria(StringBuffer sb) {
		// The divider is spaces between the underline on and underline off commands, with the
		// count chosen by condensado.
		sb.append(sublinhadoLiga);
		sb.append(!condensado ? "                                                "
				: "                                                                ");
		sb.append(sublinhadoDesl);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void logotipo(StringBuffer sb, boolean ligado) {
		sb.append(ligado ? logoLiga : logoDesliga);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void negrito(StringBuffer sb, String str, boolean ligado) {
		if (ligado) {
			sb.append(negritoLiga);
			escreverPadrao(str, sb);
		} else
			sb.append(negritoDesliga);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void reiniciarParam(StringBuffer sb) {
		// Sends reiniciar plus three more fixed commands, then clears condensado so widths return
		// to 48.
		sb.append(reiniciar);
		sb.append("");
		sb.append("");
		sb.append("");
		condensado = false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void sublinhado(StringBuffer sb, boolean ligado) {
		sb.append(ligado ? sublinhadoLiga : sublinhadoDesl);
	}

}
