/*
 * Holds four LEIDOIMPOSTO settings as strings that start empty. inserirTag stores one by its exact
 * tag name after a length check, and pesquisarTag reads one back as a char array.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class LeiImposto extends Tags {

	private String habilitar;
	private String colunasArq;
	private String localArq;
	private String sepadorArq;
	
	public LeiImposto(){
		this.habilitar		= "";
		this.colunasArq		= "";
		this.localArq		= "";
		this.sepadorArq		= "";
	}
	
	/**
	 * Habilitar and SeparadorArquivo need exactly one character, so an empty value is rejected for
	 * them. ColunasArquivo allows up to 11 characters and LocalArquivoNCM up to 300, both
	 * including empty. For example, a 12-character ColunasArquivo falls through and throws, with
	 * the tag and value in the message.
	 */
	public void inserirTag(String tag, String val) {
		if(tag.equals("Habilitar") && val.length() == 1)
			setHabilitar(val);
		else if(tag.equals("ColunasArquivo") && val.length() <= 11)
			setColunasArq(val);
		else if(tag.equals("LocalArquivoNCM") && val.length() <= 300)
			setLocalArq(val);
		else if(tag.equals("SeparadorArquivo") && val.length() == 1)
			setSepadorArq(val);
		else
			throw new TelleviaException("Tag nao encontrada em <LEIDOIMPOSTO> ou valor inserido e invalido. InserirTag[" + tag + "," + val + "]");
	}
	
	public String getColunasArq() {
		return colunasArq;
	}
	
	public String getHabilitar() {
		return habilitar;
	}
	
	public String getLocalArq() {
		return localArq;
	}
	
	public String getSepadorArq() {
		return sepadorArq;
	}
	
	public char[] pesquisarTag(String tag)
	{
		char[] retorno;
		if(tag.equals("Habilitar"))
			retorno = getHabilitar().toCharArray();
		else if(tag.equals("ColunasArquivo"))
			retorno = getColunasArq().toCharArray();
		else if(tag.equals("LocalArquivoNCM"))
			retorno = getLocalArq().toCharArray();
		else if(tag.equals("SeparadorArquivo"))
			retorno = getSepadorArq().toCharArray();
		else
			throw new TelleviaException("Tag nao encontrada em <LEIDOIMPOSTO>"); 
		
		return retorno;
	}

	/**
	 * Setters skip inserirTag's length rules, so only values passed through inserirTag are
	 * guaranteed to meet them.
	 */
	public void setColunasArq(String colunasArq) {
		this.colunasArq = colunasArq;
	}
	public void setHabilitar(String habilitar) {
		this.habilitar = habilitar;
	}
	
	public void setLocalArq(String localArq) {
		this.localArq = localArq;
	}
	
	public void setSepadorArq(String sepadorArq) {
		this.sepadorArq = sepadorArq;
	}
	
}
