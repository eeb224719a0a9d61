/*
 * Keeps four string values that can be set and read by name through the inserirTag and
 * pesquisarTag overrides of Tags, or through typed getters and setters. The tag names Homologacao,
 * Producao, ChaveConsultaHomologacao and ChaveConsultaProducao map to homoSE, prodSE,
 * chaveConHomoSE and chaveConProdSE respectively. Because the tag names and accessor names differ,
 * code that writes by tag and reads by getter has to follow this mapping.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class SE extends Tags
{
    /**
     * Fields default to empty strings, so reading before any write yields a zero-length array.
     */
    private String  homoSE 			= "";
    private String  prodSE 			= "";
    private String  chaveConHomoSE  = "";
    private String  chaveConProdSE  = "";
   

	public String getChaveConHomoSE() {
		return chaveConHomoSE;
	}

	public String getChaveConProdSE() {
		return chaveConProdSE;
	}

	public String getHomoSE() {
		return homoSE;
	}

	public String getProdSE() {
		return prodSE;
	}

	/**
	 * Names are matched exactly, including case. An unknown name throws TelleviaException before
	 * anything is stored.
	 */
	@Override
	public void inserirTag(String tag, String conteudo) {

		// The last insert under a given name wins; conteudo is stored without any check, so null
		// is kept too.
		if (tag.equals("Homologacao"))
		{
			this.setHomoSE(conteudo);
		}
		else if (tag.equals("Producao"))
		{
			this.setProdSE(conteudo);
			
		}
		else if (tag.equals("ChaveConsultaHomologacao"))
		{
			this.setChaveConHomoSE(conteudo);
			
		}
		else if (tag.equals("ChaveConsultaProducao"))
		{
			this.setChaveConProdSE(conteudo);
			
		}
		
//Excecao Tag nao encontrada
		else
		{
			throw new  TelleviaException("Tag nao encontrada em <SE>");
		}
		
	}

	/**
	 * Returns a new array built from the field each time, so callers may alter it; a null field
	 * makes toCharArray throw NullPointerException.
	 */
	@Override
	public char[] pesquisarTag(String tag) 
	{
char campo_temp[] = "".toCharArray();
		
		if (tag.equals("Homologacao"))
		{
			campo_temp = this.getHomoSE().toCharArray();
		}
		else if (tag.equals("Producao"))
		{
			campo_temp = this.getProdSE().toCharArray();
			
		}
		else if (tag.equals("ChaveConsultaHomologacao"))
		{
			campo_temp = this.getChaveConHomoSE().toCharArray();
			
		}
		else if (tag.equals("ChaveConsultaProducao"))
		{
			campo_temp = this.getChaveConProdSE().toCharArray();
			
		}
		
//Excecao Tag nao encontrada
		else
		{
			throw new  TelleviaException("Tag nao encontrada em <SE>");
		}
	
		return campo_temp;
	}
	

	
	public void setChaveConHomoSE(String chaveConHomoSE) {
		this.chaveConHomoSE = chaveConHomoSE;
	}

	public void setChaveConProdSE(String chaveConProdSE) {
		this.chaveConProdSE = chaveConProdSE;
	}

	public void setHomoSE(String homoSE) {
		this.homoSE = homoSE;
	}

	public void setProdSE(String prodSE) {
		this.prodSE = prodSE;
	}
	
	
	

}
