/*
 * Stores twelve string values and reads or writes them by tag name. inserirTag routes a name to a
 * setter, and pesquisarTag routes it to the matching getter and returns a char array. Eleven tag
 * names equal their field names; the one exception is "pRedBC", which addresses the field
 * pRedBC20. Fields start as empty strings, so a tag never set reads back as an empty array, and
 * values are stored without checks.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class Icms20Auxiliar extends Tags{
	/**
	 * pRedBC20 keeps its suffix in the field, getter and setter names, but both tag chains address
	 * it as "pRedBC".
	 */
	String orig = "", CST = "", modBC = "", pRedBC20 = "", vBC = "", pICMS = "", vICMS = "", vBCFCP = "", pFCP = "", vFCP = "";
	/**
	 * vICMSDeson and motDesICMS are stored independently; setting one neither requires nor changes
	 * the other.
	 */
	String vICMSDeson = "", motDesICMS = "";

	public String getCST ()
	{
		return CST;
	}
	public String getModBC ()
	{
		return modBC;
	}
	public String getmotDesICMS ()
	{
		return motDesICMS;
	}
	public String getorig ()
	{
		return orig;
	}
	public String getpFCP() {
		return pFCP;
	}
	public String getpICMS ()
	{
		return pICMS;
	}
	public String getpRedBC20 ()
	{
		return pRedBC20;
	}
	public String getvBC ()
	{
		return vBC;
	}
	public String getvBCFCP() {
		return vBCFCP;
	}
	public String getvFCP() {
		return vFCP;
	}
	
	public String getvICMS ()
	{
		return vICMS;
	}
	public String getvICMSDeson ()
	{
		return vICMSDeson;
	}

	/**
	 * Unknown tags throw TelleviaException with code -99 and leave all fields unchanged.
	 */
	public void inserirTag (String tag, String valor)
	{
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
		else if (tag.equals("pRedBC"))
		{
			// Example: inserirTag("pRedBC", "10.00") stores "10.00" in pRedBC20, while
			// inserirTag("pRedBC20", "10.00") matches no branch and throws.
			setpRedBC20(valor);
		}
		else if (tag.equals("vICMSDeson"))
		{
			setvICMSDeson(valor);
		}
		else if (tag.equals("motDesICMS"))
		{
			setmotDesICMS(valor);
		}
		else
			throw new TelleviaException(-99, "Tag nao encontrada em <ICMS20>");
	}
	/**
	 * Checks the same twelve names in the same order as inserirTag, so any name accepted there can
	 * be read back here.
	 */
	public char[] pesquisarTag (String tag)
	{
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
		else if (tag.equals("vBCFCP"))
		{
			valor		  = 	getvBCFCP();
		}
		else if (tag.equals("pFCP"))
		{
			valor = getpFCP();
		}		
		else if (tag.equals("vFCP"))
		{
			valor = getvFCP();
		}
		else if (tag.equals("pRedBC"))
		{
			// This is the read side of the same mapping: after the insert above,
			// pesquisarTag("pRedBC") returns the chars of "10.00".
			valor = getpRedBC20();
		}
		else if (tag.equals("vICMSDeson"))
		{
			valor = getvICMSDeson();
		}
		else if (tag.equals("motDesICMS"))
		{
			valor = getmotDesICMS();
		}
		else
			throw new TelleviaException(-99, "Tag nao encontrada em <ICMS20>");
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

	public void setmotDesICMS (String motDesICMS)
	{
		this.motDesICMS	=	motDesICMS;
	}

	public void setorig (String orig)
	{
		this.orig	=	orig;
	}

	public void setpFCP(String pFCP) {
		this.pFCP = pFCP;
	}

	public void setpICMS (String PICMS)
	{
		this.pICMS	=	PICMS;
	}

	public void setpRedBC20 (String pRedBC20)
	{
		this.pRedBC20	=	pRedBC20;
	}

	public void setvBC (String VBC)
	{
		this.vBC	=	VBC;
	}

	public void setvBCFCP(String vBCFCP) {
		this.vBCFCP = vBCFCP;
	}

	public void setvFCP(String vFCP) {
		this.vFCP = vFCP;
	}

	public void setvICMS (String VICMS)
	{
		this.vICMS	=	VICMS;
	}

	public void setvICMSDeson (String vICMSDeson)
	{
		this.vICMSDeson	=	vICMSDeson;
	}

}
