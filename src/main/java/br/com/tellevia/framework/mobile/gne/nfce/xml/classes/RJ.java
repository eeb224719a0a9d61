/*
 * Keeps four text settings that can be written through inserirTag and read through pesquisarTag as
 * overrides of Tags, or accessed directly with getters and setters. The tag names differ from the
 * field names: Homologacao maps to homoRJ, Producao to prodRJ, ChaveConsultaHomologacao to
 * chaveConHomoRJ and ChaveConsultaProducao to chaveConProdRJ. For example, inserirTag("Producao",
 * "x") makes getProdRJ() return "x" and pesquisarTag("Producao") return {'x'}.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class RJ extends Tags
{
    /**
     * Empty defaults mean a lookup of an unset name returns a zero-length array instead of
     * throwing.
     */
    private String  homoRJ 			= "";
    private String  prodRJ 			= "";
    private String  chaveConHomoRJ  = "";
    private String  chaveConProdRJ  = "";

    

	public String getChaveConHomoRJ() {
		return chaveConHomoRJ;
	}

	public String getChaveConProdRJ() {
		return chaveConProdRJ;
	}

	public String getHomoRJ() {
		return homoRJ;
	}

	public String getProdRJ() {
		return prodRJ;
	}

	/**
	 * Only the four names above are accepted, matched exactly and case-sensitively. Anything else
	 * throws TelleviaException and leaves every field unchanged.
	 */
	@Override
	public void inserirTag(String tag, String conteudo) {

		// A second call with the same name overwrites the earlier value, and the content is stored
		// as passed, null included.
		if (tag.equals("Homologacao"))
		{
			this.setHomoRJ(conteudo);
		}
		else if (tag.equals("Producao"))
		{
			this.setProdRJ(conteudo);
			
		}
		else if (tag.equals("ChaveConsultaHomologacao"))
		{
			this.setChaveConHomoRJ(conteudo);
			
		}
		else if (tag.equals("ChaveConsultaProducao"))
		{
			this.setChaveConProdRJ(conteudo);
			
		}
		
//Excecao Tag nao encontrada
		else
		{
			throw new  TelleviaException("Tag nao encontrada em <RJ>");
		}
		
	}

	/**
	 * Each call builds a fresh array from the current field, so changing the result leaves the
	 * stored string untouched; a field holding null makes toCharArray throw NullPointerException.
	 */
	@Override
	public char[] pesquisarTag(String tag) 
	{
char campo_temp[] = "".toCharArray();
		
		if (tag.equals("Homologacao"))
		{
			campo_temp = this.getHomoRJ().toCharArray();
		}
		else if (tag.equals("Producao"))
		{
			campo_temp = this.getProdRJ().toCharArray();
			
		}
		else if (tag.equals("ChaveConsultaHomologacao"))
		{
			campo_temp = this.getChaveConHomoRJ().toCharArray();
			
		}
		else if (tag.equals("ChaveConsultaProducao"))
		{
			campo_temp = this.getChaveConProdRJ().toCharArray();
			
		}
		
//Excecao Tag nao encontrada
		else
		{
			throw new  TelleviaException("Tag nao encontrada em <RJ>");
		}
	
		return campo_temp;
	}
	

	


	public void setChaveConHomoRJ(String chaveConHomoRJ) {
		this.chaveConHomoRJ = chaveConHomoRJ;
	}

	public void setChaveConProdRJ(String chaveConProdRJ) {
		this.chaveConProdRJ = chaveConProdRJ;
	}

	public void setHomoRJ(String homoRJ) {
		this.homoRJ = homoRJ;
	}

	public void setProdRJ(String prodRJ) {
		this.prodRJ = prodRJ;
	}
	
	
	

}
