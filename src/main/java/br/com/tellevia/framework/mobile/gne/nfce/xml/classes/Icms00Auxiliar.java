/*
 * Stores eight string values and reads or writes them by tag name, and each name equals its field
 * name. inserirTag routes the name to a setter, and pesquisarTag routes it to the matching getter
 * and returns the text as a char array. Values are stored without format checks. All fields start
 * as empty strings, so unset tags read back as an empty array.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class Icms00Auxiliar extends Tags{
	/**
	 * The fields are package-private, so classes in this package can also read or write them
	 * without the accessors.
	 */
	String orig = "", CST = "", modBC = "", vBC = "", pICMS = "", vICMS = "", pFCP = "", vFCP = "";

	public String getCST ()
	{
		return CST;
	}
	public String getModBC ()
	{
		return modBC;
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
	public String getvBC ()
	{
		return vBC;
	}
	/**
	 * Unknown tags throw TelleviaException with code -99, unlike EmitAuxiliar and EnderEmitAuxiliar,
	 * which pass only a message.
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
		else if (tag.equals("pFCP"))
		{
			setpFCP(valor);			
		}
		else if (tag.equals("vFCP"))
		{
			setvFCP(valor);			
		}
		else
			throw new TelleviaException(-99, "Tag nao encontrada em <ICMS00>");
	}
	/**
	 * Checks the same eight names in the same order as inserirTag. A name added to only one chain
	 * is accepted there and throws on the other side.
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
		else if (tag.equals("pFCP"))
		{
			valor = getpFCP();
		}		
		else if (tag.equals("vFCP"))
		{
			valor = getvFCP();
		}
		else
			throw new TelleviaException(-99, "Tag nao encontrada em <ICMS00>");
		// A null stored through a setter makes this throw NullPointerException rather than return
		// an empty array.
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

	public void setvBC (String VBC)
	{
		this.vBC	=	VBC;
	}

	public String getvFCP() {
		return vFCP;
	}

	public void setvFCP(String vFCP) {
		this.vFCP = vFCP;
	}

	public String getvICMS ()
	{
		return vICMS;
	}

	public void setvICMS (String VICMS)
	{
		this.vICMS	=	VICMS;
	}

}
