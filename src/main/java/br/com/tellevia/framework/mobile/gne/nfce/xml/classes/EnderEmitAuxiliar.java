/*
 * Stores seven string values and reads or writes them by tag name. inserirTag maps a name to its
 * setter, and pesquisarTag maps the same name to its getter and returns the text as a new char
 * array. Names are compared with case-sensitive equals, and values are stored as given, with no
 * length or format check.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class EnderEmitAuxiliar extends Tags{

	/**
	 * Every field starts as an empty string, so reading a tag that was never set yields an empty
	 * array.
	 */
	String xLgr = "", Nro = "", xBairro = "", cMun = "", xMun = "", UF = "", CEP = "";
	/**
	 * An unknown or differently cased tag name throws TelleviaException and stores nothing.
	 */
	public void inserirTag (String tag, String valor)
	{
		// A null tag fails here with NullPointerException, before the TelleviaException branch is
		// reached.
		if (tag.equals("xLgr"))
		{
			setxLgr(valor);
		}
		else if (tag.equals("Nro"))
		{
			setNro(valor);
		}
		else if (tag.equals("xBairro"))
		{
			setxBairro(valor);

		}
		else if (tag.equals("cMun"))
		{
			setcMun(valor);

		}
		else if (tag.equals("xMun"))
		{
			setxMun(valor);

		}
		else if (tag.equals("UF"))
		{
			setUF(valor);

		}
		else if (tag.equals("CEP"))
		{
			setCEP(valor);

		}
		else
		{
			throw new TelleviaException("Tag nao encontrada <ENDEREMIT> ");
		}
	}
	public char[] pesquisarTag (String tag)
	{
		String valor ="";
		if (tag.equals("xLgr"))
		{
			valor		  = 	getxLgr();
		}
		else if (tag.equals("Nro"))
		{
			valor		  = 	getNro();
		}
		else if (tag.equals("xBairro"))
		{
			valor		  = 	getxBairro();

		}
		else if (tag.equals("cMun"))
		{
			valor		  = 	getcMun();

		}
		else if (tag.equals("xMun"))
		{
			valor		  = 	getxMun();

		}
		else if (tag.equals("UF"))
		{
			valor		  = 	getUF();

		}
		else if (tag.equals("CEP"))
		{
			valor		  = 	getCEP();

		}
		else
		{
			throw new TelleviaException("Tag nao encontrada <ENDEREMIT>");
		}
		// There is no null guard here, unlike EmitAuxiliar: a null stored through a setter makes
		// this call throw NullPointerException.
		return valor.toCharArray();
	}

	public void setCEP (String CEP)
	{
		this.CEP	=	CEP;
	}

	public void setNro (String Nro)
	{
		this.Nro	=	Nro;
	}

	public void setUF (String UF)
	{
		this.UF	=	UF;
	}
	public void setcMun(String cMun) {
		this.cMun = cMun;
	}
	public void setxBairro(String xBairro) {
		this.xBairro = xBairro;
	}
	public void setxLgr(String xLgr) {
		this.xLgr = xLgr;
	}
	public void setxMun(String xMun) {
		this.xMun = xMun;
	}
	public String getCEP ()
	{
		return CEP;
	}
	public String getNro ()
	{
		return Nro;
	}

	public String getUF ()
	{
		return UF;
	}
	public String getcMun() {
		return cMun;
	}
	public String getxBairro() {
		return xBairro;
	}
	public String getxLgr() {
		return xLgr;
	}
	public String getxMun() {
		return xMun;
	}
}
