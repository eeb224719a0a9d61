/*
 * Stores eleven text values of a PROD element, reachable through getters and setters or by name
 * through the inserirTag and pesquisarTag overrides of Tags. Every tag name is spelled exactly
 * like its field, so inserirTag("cEAN", "abc") sets cEAN and a later pesquisarTag("cEAN") yields
 * {'a','b','c'}. Both lookups walk the same chain of string comparisons in the same order. Adding
 * a field therefore means adding a branch to each chain plus a getter and setter; if one chain is
 * missed, that name is accepted by one method and rejected by the other.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class ProdAuxiliar extends Tags
{
    /**
     * All fields begin as empty strings, so pesquisarTag on a tag never written returns an empty
     * array. They are package-private, which lets same-package code skip the setters.
     */
    String NCM 		= "";
    String CEST 		= "";
    String indEscala 	= "";
    String CNPJFab 	= "";
    String cBenef		= "";
    String CFOP 		= "";
    String indTot	  = "";
    String cEAN		= "";
    String cEANTrib = "";
    
    /**
     * cBarra and cBarraTrib are handled by name like the others, and their branches sit last in
     * both chains, just before the exception.
     */
    String cBarra = "";
	String cBarraTrib = "";
    
	public String getCEST() {
		return CEST;
	}

	public String getCFOP() {
		return CFOP;
	}

	public String getCNPJFab() {
		return CNPJFab;
	}

	public String getIndEscala() {
		return indEscala;
	}

	public String getIndTot() {
		return indTot;
	}

	public String getNCM() {
		return NCM;
	}
	
	public String getcBarra() {
		return cBarra;
	}

	public String getcBarraTrib() {
		return cBarraTrib;
	}

	public String getcBenef() {
		return cBenef;
	}

	public String getcEAN() {
		return cEAN;
	}

	public String getcEANTrib() {
		return cEANTrib;
	}

	/**
	 * Matching is exact and case-sensitive. An unknown name throws TelleviaException with code -99,
	 * the same code pesquisarTag uses, and a null tag throws NullPointerException.
	 */
	@Override
	public void inserirTag(String tag, String conteudo) 
	{
		// Comparison proceeds down the chain and stops at the first match. A repeated tag replaces
		// the stored value, and conteudo is kept exactly as given, whether empty or null.
		if (tag.equals("NCM"))
		{
			this.setNCM(conteudo);
		}

		else if (tag.equals("CEST"))
		{
			this.setCEST(conteudo);
		}
	
		else if (tag.equals("indEscala"))
		{
			this.setIndEscala(conteudo);
		}
		
		else if (tag.equals("CNPJFab"))
		{
			this.setCNPJFab(conteudo);
		}
		
		else if (tag.equals("cBenef"))
		{
			this.setcBenef(conteudo);
		}
		
		else if (tag.equals("CFOP"))
		{
		
			this.setCFOP(conteudo);
		}
		
		else if (tag.equals("indTot"))
		{
			this.setIndTot(conteudo);
		}
		
		else if (tag.equals("cEAN"))
		{
			
			this.setcEAN(conteudo);
			
		}
		
		else if (tag.equals("cEANTrib"))
		{
			
			this.setcEANTrib(conteudo);
			
		}		
		
		else if (tag.equals("cBarra"))
		{
			this.setcBarra(conteudo);
		}
		
		else if (tag.equals("cBarraTrib"))
		{
			this.setcBarraTrib(conteudo);
		}
		
	
//Excecao Tag nao encontrada
		else throw new  TelleviaException(-99, "Tag nao encontrada em <PROD>");
		
	}

	/**
	 * Accepts the eleven names inserirTag takes. The result is a newly
	 * allocated copy of the stored characters. A null passed to a setter makes toCharArray throw
	 * here.
	 */
	@Override
	public char[] pesquisarTag(String tag) 
	{
		char campo_temp[] = "".toCharArray();
		
		// Case matters here as in inserirTag: "ncm" falls through to the exception rather than
		// reading NCM.
		if (tag.equals("NCM"))
		{
			campo_temp = this.getNCM().toCharArray();
		}

		else if (tag.equals("CEST"))
		{
			
			campo_temp = this.getCEST().toCharArray();
			
		}
	
		else if (tag.equals("indEscala"))
		{
			
			campo_temp = this.getIndEscala().toCharArray();
			
		}
		
		else if (tag.equals("CNPJFab"))
		{
			
			campo_temp = this.getCNPJFab().toCharArray();
			
		}
		
		else if (tag.equals("cBenef"))
		{
			
			campo_temp = this.getcBenef().toCharArray();
			
		}
		
		else if (tag.equals("CFOP"))
		{
			
			campo_temp = this.getCFOP().toCharArray();
			
		}
		
		else if (tag.equals("indTot"))
		{
			
			campo_temp = this.getIndTot().toCharArray();
			
		}
		
		else if (tag.equals("cEAN"))
		{
			
			campo_temp = this.getcEAN().toCharArray();
			
		}
		
		else if (tag.equals("cEANTrib"))
		{
			
			campo_temp = this.getcEANTrib().toCharArray();
			
		}	
		
		else if (tag.equals("cBarra"))
		{
			
			campo_temp = this.getcBarra().toCharArray();
			 
		}	
		
		else if (tag.equals("cBarraTrib"))
		{
			
			campo_temp = this.getcBarraTrib().toCharArray();
			
		}
		else throw new  TelleviaException(-99, "Tag nao encontrada em <PROD>");	

		return campo_temp;
	}

	/**
	 * Setters assign without any check, so any validation or trimming has to happen before calling
	 * them or inserirTag.
	 */
	public void setCEST(String cEST) {
		CEST = cEST;
	}

	public void setCFOP(String cFOP) {
		CFOP = cFOP;
	}

	public void setCNPJFab(String cNPJFab) {
		CNPJFab = cNPJFab;
	}

	public void setIndEscala(String indEscala) {
		this.indEscala = indEscala;
	}

	public void setIndTot(String indTot) {
		this.indTot = indTot;
	}

	public void setNCM(String nCM) {
		NCM = nCM;
	}
	
	public void setcBarra(String cBarra) {
		this.cBarra = cBarra;
	}

	public void setcBarraTrib(String cBarraTrib) {
		this.cBarraTrib = cBarraTrib;
	}

	public void setcBenef(String cBenef) {
		this.cBenef = cBenef;
	}

	public void setcEAN(String cEAN) {
		this.cEAN = cEAN;
	}

	public void setcEANTrib(String cEANTrib) {
		this.cEANTrib = cEANTrib;
	}
    
    

}
