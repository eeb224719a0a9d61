/*
 * Formats receipt text for 32 columns, or 42 when condensed, using command strings that the
 * constructor stores in fields inherited from Formatacao. Two private flags carry state between
 * calls: centralizar sets centralizado, and condensado sets condensado only when supports is true.
 * While centralizado is true, each write method sends centLiga again before its text, and the
 * width is chosen from condensado. As a result, centralizar(true) must come before any write that
 * should be centred, and centralizar(false) only clears the flag without emitting centDesliga.
 */
package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;

import br.com.tellevia.framework.mobile.gne.Utils;

import java.util.HashMap;

/**
 * Classe que implementa formata&ccedil;&atilde;o para a Datec_250.
 * 
 */
public class Datec_250 extends Formatacao {

	private Context context;

	/**
	 * Cria uma nova inst&acirc;ncia do Datec_250.
	 * 
	 * @param context
	 *            Objeto de contexto da aplica&ccedil;&atilde;o.
	 */
	public Datec_250(Context context) {
		this.context = context;
		// Fills the inherited command fields that the methods below append.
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

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void centralizar(StringBuffer sb, boolean ligado) {
		if (ligado) {
			sb.append(centLiga);
			// Centring is remembered as a flag so later writes can repeat centLiga ahead of each
			// piece of text.
			centralizado = true;
		} else
			centralizado = false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void condensado(StringBuffer sb, boolean ligado, boolean supports) {
		// While centred, centLiga is resent before the condensed switch.
		if (centralizado)
			sb.append(centLiga);

		// When supports is false nothing is appended and the condensado flag, and so the column
		// width, keeps its old value.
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
		if (centralizado)
			sb.append(centLiga);
		// Width follows the condensado flag: 42 when it is set, 32 otherwise.
		Utils.escreverPadrao(line, sb, condensado ? 42 : 32);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void escreverVenda(String line, StringBuffer sb) {
		if (centralizado)
			sb.append(centLiga);

		Utils.escrever(line, sb, condensado ? 42 : 32, context);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void expandido(StringBuffer sb, String texto, boolean ligado) {
		if (ligado) {
			sb.append(expandidoLiga);
			// Expanded text always uses width 32 whatever the condensado flag says.
			Utils.escreverPadrao(texto, sb, 32);
		} else
			sb.append(expandidoDesl);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void gerarQrCode(String texto, StringBuffer sb) {
		if (centralizado)
			sb.append(centLiga);

		// The text length is split into a high byte (length >> 8) and a low byte (length & 0xFF);
		// for a length of 300 this gives 1 and 44.
		char maiorMenor[] = new char[2];
		if (texto.length() >> 8 == 0)
			maiorMenor[0] = 0;
		else
			maiorMenor[0] = (char) (texto.length() >> 8);
		if ((texto.length() & 0xFF) == 0)
			maiorMenor[1] = 0;
		else
			maiorMenor[1] = (char) (texto.length() & 0xFF);

		// The low byte is appended before the high byte, then the text; for a length of 300 that
		// is char 44, then char 1, then the text.
		sb.append("" + maiorMenor[1] + maiorMenor[0] + texto);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public HashMap<String, String> identificaStatus(String status) {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void justificar(StringBuffer sb, boolean ligado) {

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void linhaDivisoria(StringBuffer sb) {
		// Divider width follows condensado (32 or 42 characters), and no newline is added.
		sb
				.append(!condensado ? "________________________________"
						: "__________________________________________");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void logotipo(StringBuffer sb, boolean ligado) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void negrito(StringBuffer sb, String str, boolean ligado) {
		// When centred, centLiga is appended here and again inside escreverPadrao, so a bold line
		// carries it twice.
		if (centralizado)
			sb.append(centLiga);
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
		sb.append("");
		sb.append("");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void sublinhado(StringBuffer sb, boolean ligado) {
		sb.append(ligado ? sublinhadoLiga : sublinhadoDesl);
	}

	/**
	 * Controle de aspecto do texto.
	 */
	private boolean condensado = false;
	/**
	 * Set by centralizar and read by the write methods; condensado, above, is changed only by
	 * condensado() when supports is true.
	 */
	private boolean centralizado = false;
}
