/*
 * Keeps four text values reachable in two ways: by name through the inserirTag and pesquisarTag
 * overrides of Tags, or through getters and setters. Homologacao and Producao map to homoRR and
 * prodRR, and ChaveConsultaHomologacao and ChaveConsultaProducao map to chaveConHomoRR and
 * chaveConProdRR. For instance, setChaveConHomoRR("k") followed by
 * pesquisarTag("ChaveConsultaHomologacao") returns {'k'}.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class RR extends Tags
{
    /**
     * Defaults are empty strings, so reading an unset name returns an empty array rather than
     * throwing.
     */
    private String  homoRR 			= "";
    private String  prodRR 			= "";
    private String  chaveConHomoRR  = "";
    private String  chaveConProdRR  = "";    

	public String getChaveConHomoRR() {
		return chaveConHomoRR;
	}

	public String getChaveConProdRR() {
		return chaveConProdRR;
	}

	public String getHomoRR() {
		return homoRR;
	}

	public String getProdRR() {
		return prodRR;
	}

	/**
	 * Tag names are compared exactly and case-sensitively. An unrecognised name throws
	 * TelleviaException and no field changes.
	 */
	@Override
	public void inserirTag(String tag, String conteudo) {

		// The first matching comparison wins, and a later insert under the same name replaces the
		// earlier one.
		if (tag.equals("Homologacao"))
		{
			this.setHomoRR(conteudo);
		}
		else if (tag.equals("Producao"))
		{
			this.setProdRR(conteudo);
			
		}
		else if (tag.equals("ChaveConsultaHomologacao"))
		{
			this.setChaveConHomoRR(conteudo);
			
		}
		else if (tag.equals("ChaveConsultaProducao"))
		{
			this.setChaveConProdRR(conteudo);
			
		}
		
//Excecao Tag nao encontrada
		else
		{
			throw new  TelleviaException("Tag nao encontrada em <RR>");
		}
		
	}

	/**
	 * The result is freshly built from the field on each call; an unknown name throws as in
	 * inserirTag, and a null field throws NullPointerException.
	 */
	@Override
	public char[] pesquisarTag(String tag) 
	{
char campo_temp[] = "".toCharArray();
		
		if (tag.equals("Homologacao"))
		{
			campo_temp = this.getHomoRR().toCharArray();
		}
		else if (tag.equals("Producao"))
		{
			campo_temp = this.getProdRR().toCharArray();
			
		}
		else if (tag.equals("ChaveConsultaHomologacao"))
		{
			campo_temp = this.getChaveConHomoRR().toCharArray();
			
		}
		else if (tag.equals("ChaveConsultaProducao"))
		{
			campo_temp = this.getChaveConProdRR().toCharArray();
			
		}
		
//Excecao Tag nao encontrada
		else
		{
			throw new  TelleviaException("Tag nao encontrada em <RR>");
		}
	
		return campo_temp;
	}
	



	public void setChaveConHomoRR(String chaveConHomoRR) {
		this.chaveConHomoRR = chaveConHomoRR;
	}

	public void setChaveConProdRR(String chaveConProdRR) {
		this.chaveConProdRR = chaveConProdRR;
	}

	public void setHomoRR(String homoRR) {
		this.homoRR = homoRR;
	}

	public void setProdRR(String prodRR) {
		this.prodRR = prodRR;
	}
	

}
