/*
 * Formats receipt text at 48 columns without sending printer commands: centring, bold and QR
 * output are drawn as text framed by Utils.D_ASTERISCO. centralizar only sets a private flag.
 * escreverPadrao reads that flag and frames the line when it does not already contain the marker.
 * negrito holds back strings that contain certain phrases through setTexto, and the next centred
 * escreverPadrao call puts that held text inside its frame and clears it. pszTexto is public, so
 * other code can also set or read the held text.
 */
package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;

import br.com.tellevia.framework.mobile.Framer;
import br.com.tellevia.framework.mobile.StringBuilderUtil;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.Wrapper;

import java.util.HashMap;

/**
 * Classe que implementa formata&ccedil;&atilde;o para a DR-250.
 * 
 */
public class Tellevia_250 extends Formatacao {

	private Context context;

	/**
	 * Cria uma nova inst&acirc;ncia do Tellevia_250.
	 * 
	 * @param context
	 *            Objeto de contexto da aplica&ccedil;&atilde;o.
	 */
	public Tellevia_250(Context context) {
		this.context = context;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void centralizar(StringBuffer sb, boolean ligado) {
		// Nothing is written to sb; only the flag changes, and escreverPadrao and negrito read it.
		if (ligado)
			setCentralizado(true);
		else
			setCentralizado(false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void condensado(StringBuffer sb, boolean ligado, boolean supports) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void escreverPadrao(String line, StringBuffer sb) {

		final String asterisco = Utils.D_ASTERISCO;
		// Only centred lines without the marker are framed, so lines that already carry it are not
		// framed twice.
		if (!line.contains(asterisco) && getCentralizado()) {
			// Held text from negrito is used once: for held "Data autorizacao " and line "X" the
			// result is marker + "Data autorizacao X" + marker, and the held text is then cleared.
			if (getTexto() != null) {
				line = StringBuilderUtil.newBuilder(asterisco)
						.append(getTexto()).append(line).append(asterisco)
						.toString();
				setTexto(null);
			} else
				line = Wrapper.wrap(asterisco, line, asterisco);
		}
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
		// ligado is ignored; the text is always written plainly at width 48.
		Utils.escreverPadrao(texto, sb, 48);
	}

	/**
	 * M&eacute;todo utilizado para o controle de centraliza&ccedil;&atilde;o
	 * 
	 */
	public boolean getCentralizado() {
		return centralizado;
	}

	/**
	 * M&eacute;todo utilizado para o controle de textos
	 * 
	 */
	public String getTexto() {
		return pszTexto;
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

		// Strings containing any of these three phrases are not written here but stored for the
		// next centred escreverPadrao call, whatever ligado is.
		if (!str.contains("Protocolo autorizacao")
				&& !str.contains("Data autorizacao")
				&& !str.contains("CONSUMIDOR - ")) {

			// This exact contingency message is written as two framed lines with a newline between
			// them, whatever ligado is.
			if (str.equals("EMITIDA EM CONTINGENCIA\nPendente de autorizacao")) {

				StringBuilder line = new StringBuilder();
				final String asterisco = Utils.D_ASTERISCO;

				Utils.escreverPadrao(Framer.frame(line, asterisco,
						"EMITIDA EM CONTINGENCIA", asterisco), sb, 48);

				sb.append("\n");

				line = new StringBuilder();
				line
						.append(asterisco)
						.append("Pendente de autorizacao")
						.append(asterisco);

				Utils.escreverPadrao(line.toString(), sb, 48);

			} else if (ligado) {
				// Centred bold text is framed by Framer.frame; when ligado is false nothing is
				// written.
				if (getCentralizado()) {
					StringBuilder line = new StringBuilder();
					final String asterisco = Utils.D_ASTERISCO;
					str = Framer.frame(line, asterisco, str, asterisco);
				}
				Utils.escreverPadrao(str, sb, 48);
			}

			return;
		} else
			setTexto(str);

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void reiniciarParam(StringBuffer sb) {

	}

	/**
	 * M&eacute;todo utilizado para o controle de centraliza&ccedil;&atilde;o
	 * 
	 * @param centralizado
	 */
	public void setCentralizado(boolean centralizado) {
		this.centralizado = centralizado;
	}

	/**
	 * M&eacute;todo utilizado para o controle de textos
	 * 
	 * @param pszTexto
	 */
	public void setTexto(String pszTexto) {
		// Passing null clears the held text so escreverPadrao stops prepending it.
		this.pszTexto = pszTexto;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void sublinhado(StringBuffer sb, boolean ligado) {

	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void gerarQrCode(String texto, StringBuffer sb) {
		// texto is not encoded; the output is always the framed word QRCODE.
		StringBuilder line = new StringBuilder();
		final String asterisco = Utils.D_ASTERISCO;

		Utils.escreverPadrao(Framer.frame(line, asterisco, "QRCODE",
				asterisco), sb, 48);
	}
	
	/**
	 * Set through setCentralizado and read through getCentralizado.
	 */
	private boolean centralizado = false;
	/**
	 * Null when no text is held; set by negrito and cleared by escreverPadrao after use.
	 */
	public String pszTexto = null;
}
