/*
 * Stores four string values under the names Homologacao, Producao, ChaveConsultaHomologacao and
 * ChaveConsultaProducao. They are written by inserirTag and read as char arrays by pesquisarTag,
 * both overriding Tags, and are also exposed through typed accessors whose names differ from the
 * tag names. The two methods compare names in the same order against the same literals, so
 * renaming a tag requires editing both chains.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class RO extends Tags
{
    /**
     * Every field starts as an empty string, so a lookup before any insert gives a zero-length
     * array.
     */
    private String  homoRO 			= "";
    private String  prodRO 			= "";
    private String  chaveConHomoRO  = "";
    private String  chaveConProdRO  = "";

    

	public String getChaveConHomoRO() {
		return chaveConHomoRO;
	}

	public String getChaveConProdRO() {
		return chaveConProdRO;
	}

	public String getHomoRO() {
		return homoRO;
	}

	public String getProdRO() {
		return prodRO;
	}

	/**
	 * Only those four names are recognised, compared exactly. Any other name throws
	 * TelleviaException without touching the fields.
	 */
	@Override
	public void inserirTag(String tag, String conteudo) {

		// Repeating a name overwrites the stored value; conteudo is not checked, so null or empty
		// text is stored as is.
		if (tag.equals("Homologacao"))
		{
			this.setHomoRO(conteudo);
		}
		else if (tag.equals("Producao"))
		{
			this.setProdRO(conteudo);
			
		}
		else if (tag.equals("ChaveConsultaHomologacao"))
		{
			this.setChaveConHomoRO(conteudo);
			
		}
		else if (tag.equals("ChaveConsultaProducao"))
		{
			this.setChaveConProdRO(conteudo);
			
		}
		
//Excecao Tag nao encontrada
		else
		{
			throw new  TelleviaException("Tag nao encontrada em <RO>");
		}
		
	}

	/**
	 * Each successful lookup returns a new array built from the field, so callers may modify it
	 * freely.
	 */
	@Override
	public char[] pesquisarTag(String tag) 
	{
		char campo_temp[] = "".toCharArray();
		
		if (tag.equals("Homologacao"))
		{
			campo_temp = this.getHomoRO().toCharArray();
		}
		else if (tag.equals("Producao"))
		{
			campo_temp = this.getProdRO().toCharArray();
			
		}
		else if (tag.equals("ChaveConsultaHomologacao"))
		{
			campo_temp = this.getChaveConHomoRO().toCharArray();
			
		}
		else if (tag.equals("ChaveConsultaProducao"))
		{
			campo_temp = this.getChaveConProdRO().toCharArray();
			
		}
		
//Excecao Tag nao encontrada
		else
		{
			throw new  TelleviaException("Tag nao encontrada em <RO>");
		}
	
		return campo_temp;
	}
	


	public void setChaveConHomoRO(String chaveConHomoRO) {
		this.chaveConHomoRO = chaveConHomoRO;
	}

	public void setChaveConProdRO(String chaveConProdRO) {
		this.chaveConProdRO = chaveConProdRO;
	}

	public void setHomoRO(String homoRO) {
		this.homoRO = homoRO;
	}

	/**
	 * No validation happens in the setters; a null stored here makes pesquisarTag("Producao") fail
	 * with NullPointerException.
	 */
	public void setProdRO(String prodRO) {
		this.prodRO = prodRO;
	}
	
	
	

}
