/*
 * Stores four text values that are accessed by tag name through the inserirTag and pesquisarTag
 * overrides of Tags, or directly through getters and setters. Homologacao goes to homoSC, Producao
 * to prodSC, ChaveConsultaHomologacao to chaveConHomoSC and ChaveConsultaProducao to
 * chaveConProdSC. As an example, inserirTag("Homologacao", "ab") makes pesquisarTag("Homologacao")
 * return {'a','b'} and getHomoSC() return "ab".
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class SC extends Tags
{
    /**
     * Empty-string defaults let a lookup of an unset name return an empty array.
     */
    private String  homoSC 			= "";
    private String  prodSC 			= "";
    private String  chaveConHomoSC  = "";
    private String  chaveConProdSC  = "";
    
	public String getChaveConHomoSC() {
		return chaveConHomoSC;
	}

	public String getChaveConProdSC() {
		return chaveConProdSC;
	}

	public String getHomoSC() {
		return homoSC;
	}

	public String getProdSC() {
		return prodSC;
	}

	/**
	 * Accepts only those four names, matched exactly. Other names throw TelleviaException and store
	 * nothing.
	 */
	@Override
	public void inserirTag(String tag, String conteudo) {

		// Only the first matching branch runs; repeating a name overwrites the stored value.
		if (tag.equals("Homologacao"))
		{
			this.setHomoSC(conteudo);
		}
		else if (tag.equals("Producao"))
		{
			this.setProdSC(conteudo);
			
		}
		else if (tag.equals("ChaveConsultaHomologacao"))
		{
			this.setChaveConHomoSC(conteudo);
			
		}
		else if (tag.equals("ChaveConsultaProducao"))
		{
			this.setChaveConProdSC(conteudo);
			
		}
		
//Excecao Tag nao encontrada
		else
		{
			throw new  TelleviaException("Tag nao encontrada em <SC>");
		}
		
	}

	/**
	 * Uses the same four literals as inserirTag, so any name it accepts can be read here. The
	 * array is newly built from the field, and a field set to null throws NullPointerException.
	 */
	@Override
	public char[] pesquisarTag(String tag) 
	{
		char campo_temp[] = "".toCharArray();
		
		if (tag.equals("Homologacao"))
		{
			campo_temp = this.getHomoSC().toCharArray();
		}
		else if (tag.equals("Producao"))
		{
			campo_temp = this.getProdSC().toCharArray();
			
		}
		else if (tag.equals("ChaveConsultaHomologacao"))
		{
			campo_temp = this.getChaveConHomoSC().toCharArray();
			
		}
		else if (tag.equals("ChaveConsultaProducao"))
		{
			campo_temp = this.getChaveConProdSC().toCharArray();
			
		}
		
//Excecao Tag nao encontrada
		else
		{
			throw new  TelleviaException("Tag nao encontrada em <SC>");
		}
	
		return campo_temp;
	}
	


	public void setChaveConHomoSC(String chaveConHomoSC) {
		this.chaveConHomoSC = chaveConHomoSC;
	}

	public void setChaveConProdSC(String chaveConProdSC) {
		this.chaveConProdSC = chaveConProdSC;
	}

	public void setHomoSC(String homoSC) {
		this.homoSC = homoSC;
	}

	public void setProdSC(String prodSC) {
		this.prodSC = prodSC;
	}
	

}
