/*
 * Formats receipt text for 48 columns, or 57 when condensed, with the constructor loading every
 * command string into fields inherited from Formatacao. Centring, bold, underline, logo,
 * justification and reset append those commands directly. The package-private condensado flag is
 * set or cleared by condensado(), is reset to false by reiniciarParam, and picks the width used by
 * escreverPadrao, escreverVenda and linhaDivisoria. identificaStatus reads flag characters from an
 * eight-character status string and returns them as a map.
 */
package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;

import br.com.tellevia.framework.mobile.gne.Utils;

import java.util.HashMap;

/**
 * Classe que implementa formata&ccedil;&atilde;o.
 */
public class Tellevia extends Formatacao {

	private Context context;
	/**
	 * Package-private and changed only by condensado() and reiniciarParam; it decides between
	 * widths 48 and 57.
	 */
	boolean condensado = false;

	/**
	 * Cria uma nova inst&acirc;ncia do Tellevia.
	 * 
	 * @param context
	 *            Objeto de contexto da aplica&ccedil;&atilde;o.
	 */
	public Tellevia(Context context) {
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
		// The supports argument is ignored, so the condensed command is sent and the flag is
		// changed on every call.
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
		// Width is 57 when condensed, 48 otherwise.
		Utils.escreverPadrao(line, sb, condensado ? 57 : 48);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void escreverVenda(String line, StringBuffer sb) {
		Utils.escrever(line, sb, condensado ? 57 : 48, context);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void expandido(StringBuffer sb, String texto, boolean ligado) {
		if (ligado) {
			sb.append(expandidoLiga);
			// Expanded text is written at width 24, half of the normal 48, whatever the condensado
			// flag says.
			Utils.escrever(texto, sb, 24, context);
		} else
			sb.append(expandidoDesl);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void gerarQrCode(String texto, StringBuffer sb) {
		// QR output is built entirely by Utils.montaQrCode, which also receives the fixed argument
		// "3".
		sb.append(Utils.montaQrCode(texto, "", "3"));

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public HashMap<String, String> identificaStatus(String status) {
		HashMap<String, String> lst = new HashMap<String, String>();
		char c[] = status.toCharArray();
		// A status of eight zeros, or one shorter than 8 characters, yields a single failure entry
		// at once; the length check also keeps the reads at indexes 4, 6 and 7 below in range.
		if (status.equals("00000000") || status.length() < 8) {
			lst.put("", "FALHA");
			return lst;
		}
		// Character 4 alone decides operational versus failure; for example, "00001000" has '1'
		// there and maps to FALHA.
		if (c[4] == '0')
			lst.put("", "OPERACIONAL");
		else
			lst.put("", "FALHA");
		// Position 7 is checked before position 6 and both use the key PAPEL, so for "00000011"
		// the value set by the position 6 check replaces POUCO.
		if (c[7] == '1')
			lst.put("PAPEL", "POUCO");
		if (c[6] == '1')
			lst.put("PAPEL", "");
		return lst;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void justificar(StringBuffer sb, boolean ligado) {
		// ligado is ignored; the same justification command is appended on every call.
		sb.append(justificado);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void linhaDivisoria(StringBuffer sb) {
		// The divider is a run of spaces between the underline on and underline off commands, with
		// its length chosen by condensado.
		sb.append(sublinhadoLiga);
		sb.append(!condensado ? "                                                "
				: "                                                         ");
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
		sb.append(reiniciar);
		// Clearing the flag after the reset command makes later writes use width 48 again.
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
