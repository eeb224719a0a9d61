/*
 * Stores eighteen string values and reads or writes each one by a tag name equal to its field
 * name. inserirTag routes a name to its setter, and pesquisarTag routes it to the matching getter,
 * returning the text as a char array. The fields are declared in three groups: twelve base values,
 * three ending in FCP and three ending in FCPST. All start as empty strings and are stored as
 * given, with no format or length check.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class Icms10Auxiliar extends Tags{

	/**
	 * The twelve base values. They are package-private, so classes in this package can also access
	 * them directly.
	 */
	String orig = "", CST = "", modBC = "", vBC = "", pICMS = "", vICMS = "", modBCST = "", pMVAST = "", pRedBCST = "", vBCST = "", pICMSST = "", vICMSST = "";
	/**
	 * The FCP group. Unlike Icms00Auxiliar, it holds a base value, vBCFCP, alongside pFCP and
	 * vFCP.
	 */
	String vBCFCP = "", pFCP = "", vFCP = "";
	/**
	 * The FCPST group, handled by its own branches at the end of both tag chains.
	 */
	String vBCFCPST = "", pFCPST = "", vFCPST = "";

	public String getCST ()
	{
		return CST;
	}
	public String getModBC ()
	{
		return modBC;
	}
	public String getModBCST ()
	{
		return modBCST;
	}
	public String getorig ()
	{
		return orig;
	}
	public String getpFCP() {
		return pFCP;
	}
	public String getpFCPST() {
		return pFCPST;
	}
	public String getpICMS ()
	{
		return pICMS;
	}
	public String getpICMSST ()
	{
		return pICMSST;
	}

	public String getpMVAST ()
	{
		return pMVAST;
	}

	public String getpRedBCST ()
	{
		return pRedBCST;
	}

	public String getvBC ()
	{
		return vBC;
	}

	public String getvBCFCP() {
		return vBCFCP;
	}

	public String getvBCFCPST() {
		return vBCFCPST;
	}

	public String getvBCST ()
	{
		return vBCST;
	}

	public String getvFCP() {
		return vFCP;
	}

	public String getvFCPST() {
		return vFCPST;
	}

	public String getvICMS ()
	{
		return vICMS;
	}

	public String getvICMSST ()
	{
		return vICMSST;
	}

	/**
	 * All eighteen tag names must appear both here and in pesquisarTag. A name missing from one
	 * chain throws TelleviaException with code -99 only on that side.
	 */
	public void inserirTag (String tag, String valor)
	{

		// Each branch calls equals on tag, so a null tag throws NullPointerException at this first
		// check rather than TelleviaException.
		if (tag.equals("orig"))
		{
			setorig(valor);
		}
		else if (tag.equals("CST"))
		{
			setCST(valor);
		}
		else if (tag.equals("modBC"))
		{
			setModBC(valor);
		}
		else if (tag.equals("vBC"))
		{
			setvBC(valor);
		}
		else if (tag.equals("pICMS"))
		{
			setpICMS(valor);
		}
		else if (tag.equals("vICMS"))
		{
			setvICMS(valor);
		}
		else if (tag.equals("vBCFCP"))
		{
			setvBCFCP(valor);
		}
		else if (tag.equals("pFCP"))
		{
			setpFCP(valor);
		}
		else if (tag.equals("vFCP"))
		{
			setvFCP(valor);
		}
		else if (tag.equals("modBCST"))
		{
			// In this chain modBCST comes after the FCP group, while in pesquisarTag it comes
			// before it. Every name is distinct, so the order does not change which field is
			// written.
			setModBCST(valor);
		}
		else if (tag.equals("pMVAST"))
		{
			setpMVAST(valor);

		}
		else if (tag.equals("pRedBCST"))
		{
			setpRedBCST(valor);

		}
		else if (tag.equals("vBCST"))
		{
			setvBCST(valor);

		}
		else if (tag.equals("pICMSST"))
		{
			setpICMSST(valor);

		}
		else if (tag.equals("vICMSST"))
		{
			setvICMSST(valor);

		}
		else if (tag.equals("vBCFCPST"))
		{			
			setvBCFCPST(valor);

		}
		else if (tag.equals("pFCPST"))
		{			
			// Example: inserirTag("pFCPST", "2.00") stores "2.00" in pFCPST, and
			// pesquisarTag("pFCPST") then returns the four chars '2', '.', '0', '0'. "PFCPST"
			// matches no branch and throws.
			setpFCPST(valor);

		}
		else if (tag.equals("vFCPST"))
		{
			setvFCPST(valor);

		}
		else
			throw new TelleviaException(-99, "Tag nao encontrada em <ICSM10>");
	}

	/**
	 * Only reads fields, so calling it any number of times changes no state.
	 */
	public char[] pesquisarTag (String tag)
	{
		// Every matching branch replaces this initial empty string, and the unmatched case throws
		// before it is used.
		String valor ="";

		if (tag.equals("orig"))
		{
			valor		  = 	getorig();
		}
		else if (tag.equals("CST"))
		{
			valor		  = 	getCST();

		}
		else if (tag.equals("modBC"))
		{
			valor		  = 	getModBC();

		}
		else if (tag.equals("vBC"))
		{
			valor		  = 	getvBC();

		}
		else if (tag.equals("pICMS"))
		{
			valor		  = 	getpICMS();

		}
		else if (tag.equals("vICMS"))
		{
			valor		  = 	getvICMS();

		}
		else if (tag.equals("modBCST"))
		{
			valor		  = 	getModBCST();
		}		
		else if (tag.equals("vBCFCP"))
		{
			valor		  = 	getvBCFCP();
		}
		else if (tag.equals("pFCP"))
		{
			valor		  = 	getpFCP();
		}
		else if (tag.equals("vFCP"))
		{
			valor		  = 	getvFCP();
		}
		else if (tag.equals("pMVAST"))
		{
			valor		  = 	getpMVAST();

		}
		else if (tag.equals("pRedBCST"))
		{
			valor		  = 	getpRedBCST();

		}
		else if (tag.equals("vBCST"))
		{
			valor		  = 	getvBCST();

		}
		else if (tag.equals("pICMSST"))
		{
			valor		  = 	getpICMSST();

		}
		else if (tag.equals("vICMSST"))
		{
			valor		  = 	getvICMSST();

		}		
		else if (tag.equals("vBCFCPST"))
		{			
			valor = getvBCFCPST();
		}
		else if (tag.equals("pFCPST"))
		{			
			valor = getpFCPST();
		}
		else if (tag.equals("vFCPST"))
		{
			valor = getvFCPST();
		}
		else
			throw new TelleviaException(-99, "Tag nao encontrada  em <ICSM10>");
		// A null stored through a setter makes this throw NullPointerException.
		return valor.toCharArray();
	}

	public void setCST (String CST)
	{
		this.CST	=	CST;
	}

	public void setModBC (String modBC)
	{
		this.modBC	=	modBC;
	}

	public void setModBCST (String modBCST)
	{
		this.modBCST	=	modBCST;
	}

	public void setorig (String orig)
	{
		this.orig	=	orig;
	}

	public void setpFCP(String pFCP) {
		this.pFCP = pFCP;
	}

	public void setpFCPST(String pFCPST) {
		this.pFCPST = pFCPST;
	}

	public void setpICMS (String PICMS)
	{
		this.pICMS	=	PICMS;
	}

	public void setpICMSST (String PICMSST)
	{
		this.pICMSST	=	PICMSST;
	}

	public void setpMVAST (String pMVAST)
	{
		this.pMVAST	=	pMVAST;
	}

	public void setpRedBCST (String pRedBCST)
	{
		this.pRedBCST	=	pRedBCST;
	}

	public void setvBC (String VBC)
	{
		this.vBC	=	VBC;
	}

	public void setvBCFCP(String vBCFCP) {
		this.vBCFCP = vBCFCP;
	}

	public void setvBCFCPST(String vBCFCPST) {
		this.vBCFCPST = vBCFCPST;
	}

	public void setvBCST (String vBCST)
	{
		this.vBCST	=	vBCST;
	}

	public void setvFCP(String vFCP) {
		this.vFCP = vFCP;
	}

	public void setvFCPST(String vFCPST) {
		this.vFCPST = vFCPST;
	}

	public void setvICMS (String VICMS)
	{
		this.vICMS	=	VICMS;
	}

	public void setvICMSST (String VICMSST)
	{
		this.vICMSST	=	VICMSST;
	}

}
