/*
 * Carries four strings, starting as empty, keyed by the tag names Homologacao, Producao,
 * ChaveConsultaHomologacao and ChaveConsultaProducao. inserirTag writes the value for an exact,
 * case-sensitive name as given. pesquisarTag returns that value copied into a char array. Both
 * methods throw TelleviaException citing <MT> when no name matches.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class MT extends Tags{
	
	private String homoMT;
	private String prodMT;
	private String chaveConHomoMT;
	private String chaveConProdMT;
	
	public MT(){
		this.homoMT			= "";
		this.prodMT			= "";
		this.chaveConHomoMT	= "";
		this.chaveConProdMT	= "";
	}
	
	public String getChaveConHomoMT() {
		return chaveConHomoMT;
	}
	
	public String getChaveConProdMT() {
		return chaveConProdMT;
	}
	
	public String getHomoMT() {
		return homoMT;
	}
	
	public String getProdMT() {
		return prodMT;
	}
	
	/**
	 * Values are stored unchecked. A null tag throws NullPointerException at once, but a null val
	 * only surfaces later, when pesquisarTag converts it.
	 */
	public void inserirTag(String tag, String val) {
		if(tag.equals("Homologacao"))
			setHomoMT(val);
		else if(tag.equals("Producao"))
			setProdMT(val);
		else if(tag.equals("ChaveConsultaHomologacao"))
			setChaveConHomoMT(val);
		else if(tag.equals("ChaveConsultaProducao"))
			setChaveConProdMT(val);
		else
			throw new TelleviaException("Tag nao encontrada em <MT>");
	}
	
	/**
	 * Because the constructor fills every field with "", looking up a tag that was never inserted
	 * returns an empty array instead of throwing.
	 */
	public char[] pesquisarTag(String tag) {
		char[] retorno;
		if(tag.equals("Homologacao"))
			retorno = getHomoMT().toCharArray();
		else if(tag.equals("Producao"))
			retorno = getProdMT().toCharArray();
		else if(tag.equals("ChaveConsultaHomologacao"))
			retorno = getChaveConHomoMT().toCharArray();
		else if(tag.equals("ChaveConsultaProducao"))
			retorno = getChaveConProdMT().toCharArray();
		else
			throw new TelleviaException("Tag nao encontrada em <MT>"); 
		
		return retorno;
	}
	
	public void setChaveConHomoMT(String chaveConHomoMT) {
		this.chaveConHomoMT = chaveConHomoMT;
	}
	
	public void setChaveConProdMT(String chaveConProdMT) {
		this.chaveConProdMT = chaveConProdMT;
	}
	
	public void setHomoMT(String homoMT) {
		this.homoMT = homoMT;
	}
	
	public void setProdMT(String prodMT) {
		this.prodMT = prodMT;
	}
}
