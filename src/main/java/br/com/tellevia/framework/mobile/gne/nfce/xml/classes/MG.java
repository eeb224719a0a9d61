/*
 * Keeps four strings, all empty at construction, reached through the tag names Homologacao,
 * Producao, ChaveConsultaHomologacao and ChaveConsultaProducao. inserirTag assigns the given value
 * to the matching field with no validation. pesquisarTag copies the field into a char array. Any
 * other name, compared exactly and case-sensitively, raises TelleviaException mentioning <MG>.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class MG extends Tags{
	
	private String homoMG;
	private String prodMG;
	private String chaveConHomoMG;
	private String chaveConProdMG;
	
	public MG(){
		this.homoMG			= "";
		this.prodMG			= "";
		this.chaveConHomoMG	= "";
		this.chaveConProdMG	= "";
	}
	
	public String getChaveConHomoMG() {
		return chaveConHomoMG;
	}
	
	public String getChaveConProdMG() {
		return chaveConProdMG;
	}
	
	public String getHomoMG() {
		return homoMG;
	}
	
	public String getProdMG() {
		return prodMG;
	}
	
	/**
	 * Passing null as tag raises NullPointerException. Passing null as val is accepted here and
	 * only breaks a later pesquisarTag on that tag.
	 */
	public void inserirTag(String tag, String val) {
		if(tag.equals("Homologacao"))
			setHomoMG(val);
		else if(tag.equals("Producao"))
			setProdMG(val);
		else if(tag.equals("ChaveConsultaHomologacao"))
			setChaveConHomoMG(val);
		else if(tag.equals("ChaveConsultaProducao"))
			setChaveConProdMG(val);
		else
			throw new TelleviaException("Tag nao encontrada em <MG>");
	}
	
	/**
	 * A tag that was never written returns an empty array, since the constructor set every field
	 * to "".
	 */
	public char[] pesquisarTag(String tag) {
		char[] retorno;
		if(tag.equals("Homologacao"))
			retorno = getHomoMG().toCharArray();
		else if(tag.equals("Producao"))
			retorno = getProdMG().toCharArray();
		else if(tag.equals("ChaveConsultaHomologacao"))
			retorno = getChaveConHomoMG().toCharArray();
		else if(tag.equals("ChaveConsultaProducao"))
			retorno = getChaveConProdMG().toCharArray();
		else
			throw new TelleviaException("Tag nao encontrada em <MG>"); 
		
		return retorno;
	}
	
	public void setChaveConHomoMG(String chaveConHomoMG) {
		this.chaveConHomoMG = chaveConHomoMG;
	}
	
	public void setChaveConProdMG(String chaveConProdMG) {
		this.chaveConProdMG = chaveConProdMG;
	}
	
	public void setHomoMG(String homoMG) {
		this.homoMG = homoMG;
	}
	
	public void setProdMG(String prodMG) {
		this.prodMG = prodMG;
	}
	
}
