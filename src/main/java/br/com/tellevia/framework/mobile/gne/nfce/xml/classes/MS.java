/*
 * Stores four strings, initialised empty, addressed by the exact tag names Homologacao, Producao,
 * ChaveConsultaHomologacao and ChaveConsultaProducao. inserirTag saves any value under one of
 * these names without checking it. pesquisarTag hands the value back as a freshly copied char
 * array. Both methods reject any other name with TelleviaException naming <MS>.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class MS extends Tags{
	
	private String homoMS;
	private String prodMS;
	private String chaveConHomoMS;
	private String chaveConProdMS;
	
	public MS(){
		this.homoMS			= "";
		this.prodMS			= "";
		this.chaveConHomoMS	= "";
		this.chaveConProdMS	= "";
	}
	
	public String getChaveConHomoMS() {
		return chaveConHomoMS;
	}
	
	public String getChaveConProdMS() {
		return chaveConProdMS;
	}
	
	public String getHomoMS() {
		return homoMS;
	}
	
	public String getProdMS() {
		return prodMS;
	}
	
	/**
	 * No length or content check is made on val. A null val is kept and only causes
	 * NullPointerException when it is later read through pesquisarTag, while a null tag fails
	 * immediately.
	 */
	public void inserirTag(String tag, String val) {
		if(tag.equals("Homologacao"))
			setHomoMS(val);
		else if(tag.equals("Producao"))
			setProdMS(val);
		else if(tag.equals("ChaveConsultaHomologacao"))
			setChaveConHomoMS(val);
		else if(tag.equals("ChaveConsultaProducao"))
			setChaveConProdMS(val);
		else
			throw new TelleviaException("Tag nao encontrada em <MS>");
	}
	
	/**
	 * Fields keep the constructor's empty default until set, so reading an untouched tag returns a
	 * zero-length array.
	 */
	public char[] pesquisarTag(String tag) {
		char[] retorno;
		if(tag.equals("Homologacao"))
			retorno = getHomoMS().toCharArray();
		else if(tag.equals("Producao"))
			retorno = getProdMS().toCharArray();
		else if(tag.equals("ChaveConsultaHomologacao"))
			retorno = getChaveConHomoMS().toCharArray();
		else if(tag.equals("ChaveConsultaProducao"))
			retorno = getChaveConProdMS().toCharArray();
		else
			throw new TelleviaException("Tag nao encontrada em <MS>"); 
		
		return retorno;
	}
	
	public void setChaveConHomoMS(String chaveConHomoMS) {
		this.chaveConHomoMS = chaveConHomoMS;
	}
	
	public void setChaveConProdMS(String chaveConProdMS) {
		this.chaveConProdMS = chaveConProdMS;
	}
	
	public void setHomoMS(String homoMS) {
		this.homoMS = homoMS;
	}
	
	public void setProdMS(String prodMS) {
		this.prodMS = prodMS;
	}
	
}
