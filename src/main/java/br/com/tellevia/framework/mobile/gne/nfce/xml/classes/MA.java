/*
 * Holds four strings, each starting empty, selected by the tag names Homologacao, Producao,
 * ChaveConsultaHomologacao and ChaveConsultaProducao. inserirTag stores any value under an exact,
 * case-sensitive name without checking it. pesquisarTag returns the stored value as a new char
 * array. An unknown name throws TelleviaException in both.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class MA extends Tags{
	
	private String homoMA;
	private String prodMA;
	private String chaveConHomoMA;
	private String chaveConProdMA;
	
	public MA(){
		this.homoMA			= "";
		this.prodMA			= "";
		this.chaveConHomoMA	= "";
		this.chaveConProdMA	= "";
	}
	
	public String getChaveConHomoMA() {
		return chaveConHomoMA;
	}
	
	public String getChaveConProdMA() {
		return chaveConProdMA;
	}
	
	public String getHomoMA() {
		return homoMA;
	}
	
	public String getProdMA() {
		return prodMA;
	}
	
	/**
	 * A null tag throws NullPointerException. A null val is stored and fails only later, when
	 * pesquisarTag calls toCharArray on it.
	 */
	public void inserirTag(String tag, String val) {
		if(tag.equals("Homologacao"))
			setHomoMA(val);
		else if(tag.equals("Producao"))
			setProdMA(val);
		else if(tag.equals("ChaveConsultaHomologacao"))
			setChaveConHomoMA(val);
		else if(tag.equals("ChaveConsultaProducao"))
			setChaveConProdMA(val);
		else
			throw new TelleviaException("Tag nao encontrada em <MA>");
	}
	
	/**
	 * An unset tag yields a zero-length array because of the constructor's empty defaults, not an
	 * exception.
	 */
	public char[] pesquisarTag(String tag) {
		char[] retorno;
		if(tag.equals("Homologacao"))
			retorno = getHomoMA().toCharArray();
		else if(tag.equals("Producao"))
			retorno = getProdMA().toCharArray();
		else if(tag.equals("ChaveConsultaHomologacao"))
			retorno = getChaveConHomoMA().toCharArray();
		else if(tag.equals("ChaveConsultaProducao"))
			retorno = getChaveConProdMA().toCharArray();
		else
			throw new TelleviaException("Tag nao encontrada em <MA>"); 
		
		return retorno;
	}
	
	public void setChaveConHomoMA(String chaveConHomoMA) {
		this.chaveConHomoMA = chaveConHomoMA;
	}
	
	public void setChaveConProdMA(String chaveConProdMA) {
		this.chaveConProdMA = chaveConProdMA;
	}
	
	public void setHomoMA(String homoMA) {
		this.homoMA = homoMA;
	}
	
	public void setProdMA(String prodMA) {
		this.prodMA = prodMA;
	}
	
}
