/*
 * Holds the email and dias values of the AVISOSERV element as strings addressed by tag name.
 * inserirTag routes a name to its setter, and pesquisarTag routes it to its getter and returns the
 * value as a char array. Both fields start empty, so a lookup before any insert gives a
 * zero-length array.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.auxiliar;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class Aux_XmlAvisoServ extends Tags
{

	private String email = "";
	private String dias = "";
	
	/**
	 * Either value is stored without checks. Any other tag name, matched case-sensitively, throws
	 * TelleviaException -121.
	 */
	public void inserirTag(String Tag, String Valor)
	{
		if (Tag.equals("email")) 
			setEmail(Valor);
		else if (Tag.equals("dias")) 
			setDias(Valor);	
		else
			throw new TelleviaException( -121, "Erro encontrado: Tag " + Tag + " com valor " + Valor + " invalido em <AVISOSERV>");
		
	}

	/**
	 * Uses the same names as inserirTag; an unknown name throws -121 reporting the tag as not
	 * found.
	 */
	public char[] pesquisarTag(String Tag)
	{
		String item = "";

		if (Tag.equals("email")) 
			item = getEmail();
		else if (Tag.equals("dias")) 
			item = getDias();	
		else
			throw new TelleviaException( -121, "Erro encontrado: Tag " + Tag + " nao encontrada em <AVISOSERV>");

		return item.toCharArray();
	}
	
	public String getDias()
	{
		return dias;
	}

	public String getEmail()
	{
		return email;
	}

	public void setDias(String dias)
	{
		this.dias = dias;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}
	
}
