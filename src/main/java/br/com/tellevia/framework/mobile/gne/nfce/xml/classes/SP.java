/*
 * Stores four text settings that can be written with inserirTag and read as char arrays with
 * pesquisarTag, both overriding Tags, or handled through typed getters and setters. Homologacao,
 * Producao, ChaveConsultaHomologacao and ChaveConsultaProducao map to homoSP, prodSP,
 * chaveConHomoSP and chaveConProdSP. For example, inserirTag("ChaveConsultaProducao", "z") makes
 * getChaveConProdSP() return "z". Both name chains compare the same literals in the same order, so
 * a change to one name must be made in both methods.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.comunicacao.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class SP extends Tags
{
    /**
     * Each field starts as an empty string, so pesquisarTag on an unset name returns an empty
     * array.
     */
    private String  homoSP 			= "";
    private String  prodSP 			= "";
    private String  chaveConHomoSP  = "";
    private String  chaveConProdSP  = "";

	
    

	public String getChaveConHomoSP() {
		return chaveConHomoSP;
	}

	public String getChaveConProdSP() {
		return chaveConProdSP;
	}

	public String getHomoSP() {
		return homoSP;
	}

	public String getProdSP() {
		return prodSP;
	}

	/**
	 * Only exact, case-sensitive names are accepted. Unknown ones throw the TelleviaException from
	 * the comunicacao.exception package, a subclass of the one the other tag classes here import.
	 */
	@Override
	public void inserirTag(String tag, String conteudo) {

		// Repeating a name overwrites the earlier value, and the content is stored as given, null
		// included.
		if (tag.equals("Homologacao"))
		{
			this.setHomoSP(conteudo);
		}
		else if (tag.equals("Producao"))
		{
			this.setProdSP(conteudo);
			
		}
		else if (tag.equals("ChaveConsultaHomologacao"))
		{
			this.setChaveConHomoSP(conteudo);
			
		}
		else if (tag.equals("ChaveConsultaProducao"))
		{
			this.setChaveConProdSP(conteudo);
			
		}
		
//Excecao Tag nao encontrada
		else
		{
			throw new  TelleviaException("Tag nao encontrada em <SP>");
		}
		
	}

	/**
	 * Each call builds a new char array from the field. An unknown name throws with the same
	 * message as inserirTag, and a null field throws NullPointerException.
	 */
	@Override
	public char[] pesquisarTag(String tag) 
	{
char campo_temp[] = "".toCharArray();
		
		if (tag.equals("Homologacao"))
		{
			campo_temp = this.getHomoSP().toCharArray();
		}
		else if (tag.equals("Producao"))
		{
			campo_temp = this.getProdSP().toCharArray();
			
		}
		else if (tag.equals("ChaveConsultaHomologacao"))
		{
			campo_temp = this.getChaveConHomoSP().toCharArray();
			
		}
		else if (tag.equals("ChaveConsultaProducao"))
		{
			campo_temp = this.getChaveConProdSP().toCharArray();
			
		}
		
//Excecao Tag nao encontrada
		else
		{
			throw new  TelleviaException("Tag nao encontrada em <SP>");
		}
	
		return campo_temp;
	}

	

	


	public void setChaveConHomoSP(String chaveConHomoSP) {
		this.chaveConHomoSP = chaveConHomoSP;
	}

	public void setChaveConProdSP(String chaveConProdSP) {
		this.chaveConProdSP = chaveConProdSP;
	}

	public void setHomoSP(String homoSP) {
		this.homoSP = homoSP;
	}

	public void setProdSP(String prodSP) {
		this.prodSP = prodSP;
	}
	

}
