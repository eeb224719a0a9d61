/*
 * Formats receipt text at a fixed width of 48 columns, writing through Utils. Centring,
 * condensing, justification, bold, underline and reset append fixed command strings directly and
 * keep no state between calls, so condensing never changes the width. expandido, gerarQrCode and
 * logotipo have empty bodies, and identificaStatus returns null.
 */
package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;

import br.com.tellevia.framework.mobile.gne.Utils;

import java.util.HashMap;

/**
 * Classe que implementa formata&ccedil;&atilde;o para a DR-350.
 * 
 */
public class Tellevia_350 extends Formatacao {

	private Context context;

	/**
	 * Cria uma nova inst&acirc;ncia do Tellevia_350.
	 * 
	 * @param context
	 *            Objeto de contexto da aplica&ccedil;&atilde;o.
	 */
	public Tellevia_350(Context context) {
		this.context = context;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void centralizar(StringBuffer sb, boolean ligado) {
		sb.append(ligado ? ""
				: "");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void condensado(StringBuffer sb, boolean ligado, boolean supports) {
		// Appends only when supports is true; with no flag kept, writes stay at 48 columns either
		// way.
		if (supports)
			sb.append(ligado ? "" : "");

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void escreverPadrao(String line, StringBuffer sb) {

		Utils.escreverPadrao(line, sb, 48);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void escreverVenda(String line, StringBuffer sb) {
		Utils.escrever(line, sb, 48, context);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void expandido(StringBuffer sb, String texto, boolean ligado) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void gerarQrCode(String texto, StringBuffer sb) {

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
		sb.append("");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void linhaDivisoria(StringBuffer sb) {
		// No newline follows the divider.
		sb.append("________________________________________________");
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
		// Only the ligado branch exists, so turning bold off appends nothing; bold text goes
		// through escreverPadrao at width 48.
		if (ligado) {
			sb.append("");
			escreverPadrao(str, sb);
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void reiniciarParam(StringBuffer sb) {
		// Two fixed commands are appended, and there is no width flag to reset.
		sb.append("");
		sb.append("");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void sublinhado(StringBuffer sb, boolean ligado) {
		sb.append(ligado ? "" : "");
	}

}
