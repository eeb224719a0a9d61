/*
 * Holds four string settings that are written by name with inserirTag and read by name with
 * pesquisarTag, both overriding Tags, alongside typed getters and setters. The tag names
 * Homologacao, Producao, ChaveConsultaHomologacao and ChaveConsultaProducao correspond to homoRS,
 * prodRS, chaveConHomoRS and chaveConProdRS. Both methods test the names in the same order, so a
 * value inserted under one name is read back only under that exact name.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class RS extends Tags
{
    /**
     * Each field begins empty, so pesquisarTag on a name never inserted returns a zero-length
     * array.
     */
    private String  homoRS 			= "";
    private String  prodRS 			= "";
    private String  chaveConHomoRS  = "";
    private String  chaveConProdRS  = "";
    

	public String getChaveConHomoRS() {
		return chaveConHomoRS;
	}

	public String getChaveConProdRS() {
		return chaveConProdRS;
	}

	public String getHomoRS() {
		return homoRS;
	}

	public String getProdRS() {
		return prodRS;
	}

	/**
	 * Only exact, case-sensitive matches of the four names are stored. Anything else throws
	 * TelleviaException and leaves the object unchanged.
	 */
	@Override
	public void inserirTag(String tag, String conteudo) {

		// Inserting a name twice keeps only the last value, and the content is stored unchecked,
		// null included.
		if (tag.equals("Homologacao"))
		{
			this.setHomoRS(conteudo);
		}
		else if (tag.equals("Producao"))
		{
			this.setProdRS(conteudo);
			
		}
		else if (tag.equals("ChaveConsultaHomologacao"))
		{
			this.setChaveConHomoRS(conteudo);
			
		}
		else if (tag.equals("ChaveConsultaProducao"))
		{
			this.setChaveConProdRS(conteudo);
			
		}
		
//Excecao Tag nao encontrada
		else
		{
			throw new  TelleviaException("Tag nao encontrada em <RS>");
		}
		
	}

	/**
	 * A fresh char array is built from the field each time; changing it does not affect the stored
	 * string, and a null field throws NullPointerException.
	 */
	@Override
	public char[] pesquisarTag(String tag) 
	{
		char campo_temp[] = "".toCharArray();
		
		if (tag.equals("Homologacao"))
		{
			campo_temp = this.getHomoRS().toCharArray();
		}
		else if (tag.equals("Producao"))
		{
			campo_temp = this.getProdRS().toCharArray();
			
		}
		else if (tag.equals("ChaveConsultaHomologacao"))
		{
			campo_temp = this.getChaveConHomoRS().toCharArray();
			
		}
		else if (tag.equals("ChaveConsultaProducao"))
		{
			campo_temp = this.getChaveConProdRS().toCharArray();
			
		}
		
//Excecao Tag nao encontrada
		else
		{
			throw new  TelleviaException("Tag nao encontrada em <RS>");
		}
	
		return campo_temp;
	}

	


	public void setChaveConHomoRS(String chaveConHomoRS) {
		this.chaveConHomoRS = chaveConHomoRS;
	}

	public void setChaveConProdRS(String chaveConProdRS) {
		this.chaveConProdRS = chaveConProdRS;
	}

	public void setHomoRS(String homoRS) {
		this.homoRS = homoRS;
	}

	public void setProdRS(String prodRS) {
		this.prodRS = prodRS;
	}
	
	
	

}
