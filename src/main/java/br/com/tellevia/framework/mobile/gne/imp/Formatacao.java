package br.com.tellevia.framework.mobile.gne.imp;

import java.util.HashMap;

/**
 * A printer model's text formatting. Each model lays out lines in its own column counts and puts
 * its command strings (the fields below, set by its constructor) around the text in the buffer.
 */
public abstract class Formatacao {

	protected String condLiga = "";
	protected String condDesl = "";
	protected String centLiga = "";
	protected String centDesliga = "";
	protected String justificado = "";
	protected String negritoLiga = "";
	protected String negritoDesliga = "";
	protected String sublinhadoLiga = "";
	protected String sublinhadoDesl = "";
	protected String reiniciar = "";
	protected String status = "";
	protected String logoLiga = "";
	protected String logoDesliga = "";
	protected String expandidoLiga = "";
	protected String expandidoDesl = "";

	public abstract void centralizar(StringBuffer sb, boolean ligado);

	/** supports: whether the model takes the condensed command at this point. */
	public abstract void condensado(StringBuffer sb, boolean ligado, boolean supports);

	/** One line laid out in the model's columns (Utils.escreverPadrao markers). */
	public abstract void escreverPadrao(String line, StringBuffer sb);

	/** One item row "n*code*description*qty*unit*X*unit price*item value". */
	public abstract void escreverVenda(String line, StringBuffer sb);

	public abstract void expandido(StringBuffer sb, String texto, boolean ligado);

	public abstract void gerarQrCode(String texto, StringBuffer sb);

	/** The printer status bits as text by key ("" the printer, PAPEL the paper); null where the model has none. */
	public abstract HashMap<String, String> identificaStatus(String status);

	public abstract void justificar(StringBuffer sb, boolean ligado);

	public abstract void linhaDivisoria(StringBuffer sb);

	public abstract void logotipo(StringBuffer sb, boolean ligado);

	public abstract void negrito(StringBuffer sb, String str, boolean ligado);

	public abstract void reiniciarParam(StringBuffer sb);

	public abstract void sublinhado(StringBuffer sb, boolean ligado);
}
