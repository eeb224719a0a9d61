/*
 * Holds four strings for RN, set and read either through typed getters and setters or by name
 * through the inserirTag and pesquisarTag overrides of Tags. The names Homologacao, Producao,
 * ChaveConsultaHomologacao and ChaveConsultaProducao are stored in homoRN, prodRN, chaveConHomoRN
 * and chaveConProdRN, in that order. A caller mixing the two styles must use this mapping:
 * pesquisarTag("ChaveConsultaProducao") returns the characters of getChaveConProdRN().
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class RN extends Tags
{
    /**
     * Empty-string defaults mean that reading a never-set name yields an empty array.
     */
    private String  homoRN 			= "";
    private String  prodRN			= "";
    private String  chaveConHomoRN  = "";
    private String  chaveConProdRN  = "";

 

	public String getChaveConHomoRN() {
		return chaveConHomoRN;
	}

	public String getChaveConProdRN() {
		return chaveConProdRN;
	}

	public String getHomoRN() {
		return homoRN;
	}

	public String getProdRN() {
		return prodRN;
	}

	/**
	 * Names must match exactly, including case. An unknown one throws TelleviaException and stores
	 * nothing.
	 */
	@Override
	public void inserirTag(String tag, String conteudo) {

		// Only the first matching branch runs, and storing a name again replaces its value.
		if (tag.equals("Homologacao"))
		{
			this.setHomoRN(conteudo);
		}
		else if (tag.equals("Producao"))
		{
			this.setProdRN(conteudo);
			
		}
		else if (tag.equals("ChaveConsultaHomologacao"))
		{
			this.setChaveConHomoRN(conteudo);
			
		}
		else if (tag.equals("ChaveConsultaProducao"))
		{
			this.setChaveConProdRN(conteudo);
			
		}
		
//Excecao Tag nao encontrada
		else
		{
			throw new  TelleviaException("Tag nao encontrada em <RN>");
		}
		
	}

	/**
	 * Both lookups use the same four names, so anything inserirTag accepts can be read back here.
	 * The returned array is a new copy of the field, and a field set to null throws
	 * NullPointerException.
	 */
	@Override
	public char[] pesquisarTag(String tag) 
	{
char campo_temp[] = "".toCharArray();
		
		if (tag.equals("Homologacao"))
		{
			campo_temp = this.getHomoRN().toCharArray();
		}
		else if (tag.equals("Producao"))
		{
			campo_temp = this.getProdRN().toCharArray();
			
		}
		else if (tag.equals("ChaveConsultaHomologacao"))
		{
			campo_temp = this.getChaveConHomoRN().toCharArray();
			
		}
		else if (tag.equals("ChaveConsultaProducao"))
		{
			campo_temp = this.getChaveConProdRN().toCharArray();
			
		}
		
//Excecao Tag nao encontrada
		else
		{
			throw new  TelleviaException("Tag nao encontrada em <RN>");
		}
	
		return campo_temp;
	}
	

	
	public void setChaveConHomoRN(String chaveConHomoRN) {
		this.chaveConHomoRN = chaveConHomoRN;
	}

	public void setChaveConProdRN(String chaveConProdRN) {
		this.chaveConProdRN = chaveConProdRN;
	}

	public void setHomoRN(String homoRN) {
		this.homoRN = homoRN;
	}

	public void setProdRN(String prodRN) {
		this.prodRN = prodRN;
	}
	
	

}
