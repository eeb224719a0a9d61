/*
 * Builds receipt text into a StringBuffer at a fixed width of 32 columns, sending each line
 * through Utils. escreverPadrao rewraps lines longer than 32 characters into word chunks framed by
 * asterisks, and negrito reuses it so bold text is wrapped the same way. condensado, expandido,
 * justificar and logotipo have empty bodies, and identificaStatus returns null, so callers must
 * cope with a null status map.
 */
package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;

import br.com.tellevia.framework.mobile.LogMessageFormatter;
import br.com.tellevia.framework.mobile.StringBuilderUtil;
import br.com.tellevia.framework.mobile.gne.Utils;

import java.util.HashMap;

/**
 * Classe que implementa formata&ccedil;&atilde;o.
 */
public class Dascom extends Formatacao {

	private Context context;

	/**
	 * Cria uma nova inst&acirc;ncia do Dascom.
	 * 
	 * @param context
	 *            Objeto de contexto da aplica&ccedil;&atilde;o.
	 */
	public Dascom(Context context) {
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
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void escreverPadrao(String line, StringBuffer sb) {
		// Lines of up to 32 characters go to Utils unchanged; longer lines are split into words
		// and regrouped.
		if (line.length() > 32) {
			// Quebra textos longos em linhas delimitadas por asteriscos
			line = line.replace("*", "").replace(" ", "*");
			String palavras[] = line.split("\\*");
			String palavraQuebrada = "";
			for (int i = 0; i < palavras.length; i ++) {
				// A chunk is flushed when adding the next word plus a space would reach 28
				// characters, which leaves room for the two framing asterisks inside 32; the word
				// that triggered the flush is not dropped but starts the next chunk.
				if (StringBuilderUtil.newBuilder(palavraQuebrada).append(palavras[i]).append(" ").toString().length() >= 28) {
					Utils.escreverPadrao("*" + palavraQuebrada.trim() + "*", sb, 32);
					palavraQuebrada = "";
				}
				// The chunk is rebuilt by LogMessageFormatter.format from the current chunk and
				// this word, and this also runs right after a flush.
				palavraQuebrada = LogMessageFormatter.format(StringBuilderUtil.newBuilder(palavraQuebrada), palavras[i], " ");
			}
			// The loop only writes when a chunk would overflow, so the last chunk is written here.
			Utils.escreverPadrao("*" + palavraQuebrada.trim() + "*", sb, 32);
			
		}
		else
			Utils.escreverPadrao(line, sb, 32);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void escreverVenda(String line, StringBuffer sb) {
		// Sale lines go to Utils.escrever with the Android context at width 32.
		Utils.escrever(line, sb, 32, context);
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
		// texto is not used; the output is always three asterisks.
		sb.append("***");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public HashMap<String, String> identificaStatus(String status) {
		// No status parsing is done, so callers receive null rather than a map.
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
		// The divider ends with a newline, unlike the Datec_250 divider.
		sb.append("_______________________________");
		sb.append("\n");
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
		if (ligado) {
			sb.append("");
			// Bold text is routed through escreverPadrao so lines over 32 characters get the
			// asterisk wrapping too.
			escreverPadrao(str, sb);
		} else {
			sb.append("");
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void reiniciarParam(StringBuffer sb) {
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
