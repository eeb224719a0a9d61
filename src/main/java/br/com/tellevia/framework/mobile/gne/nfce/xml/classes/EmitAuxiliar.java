/*
 * Stores six string values and reads or writes them by tag name: inserirTag routes a name to its
 * setter and pesquisarTag routes the same name to its getter, returning the value as a char array.
 * Both chains accept the same six case-sensitive names, and IM is the only value checked before it
 * is stored.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class EmitAuxiliar extends Tags{

	/**
	 * CRT gets no initializer, so it starts as null while the other four start as empty strings.
	 */
	String CNPJ ="", CPF ="", xNome ="", IE ="", CRT;
	private String IM;

	public String getCNPJ ()
	{
		return CNPJ;
	}
	public String getCPF ()
	{
		return CPF;
	}
	public String getCRT ()
	{
		return CRT;
	}
	public String getIE ()
	{
		return IE;
	}
	public String getIM()
	{
		return IM;
	}
	public String getxNome (){
		return xNome;
	}
	/**
	 * Tag names must match exactly, including case; an unknown name throws TelleviaException and
	 * leaves every field unchanged.
	 */
	public void inserirTag (String tag, String valor)
	{

		if (tag.equals("CNPJ"))
		{
			setCNPJ(valor);
		}
		else if (tag.equals("CPF"))
		{
			setCPF(valor);
		}
		else if (tag.equals("xNome"))
		{
			setxNome(valor);
		}
		else if (tag.equals("IE"))
		{
			setIE(valor);
		}
		else if (tag.equals("IM"))
		{
			// The bound is inclusive: a 15-character value is stored, a 16-character one throws
			// and IM keeps its old value. Calling setIM directly skips this check.
			if (valor.length() <=15)
				setIM(valor);
			else
				throw new TelleviaException("Tamanho do valor informado para a tag IM esta invalido. Deve ser menor ou igual a 15");
		}
		else if (tag.equals("CRT"))
		{
			setCRT(valor);
		}
		else
		{
			throw new TelleviaException("Tag nao encontrada <EMIT> ");
		}
	}
	public char[] pesquisarTag (String tag)
	{
		String valor = "";

		if (tag.equals("CNPJ"))
		{
			valor = getCNPJ();

		}
		else if (tag.equals("CPF"))
		{
			valor= getCPF();
		}
		else if (tag.equals("xNome"))
		{
			valor = getxNome();

		}
		else if (tag.equals("IE"))
		{
			valor = getIE();
		}
		else if (tag.equals("IM"))
		{
			valor = getIM();
		}
		else if (tag.equals("CRT"))
		{
			valor = getCRT();
		}
		else
		{
			throw new TelleviaException("Tag nao encontrada <EMIT> ");
		}

		// CRT and IM can be null, so null becomes a zero-length array instead of a
		// NullPointerException from toCharArray.
		return valor == null ? new char[0] : valor.toCharArray();
	}

	public void setCNPJ (String CNPJ)
	{
		this.CNPJ	=	CNPJ;
	}

	public void setCPF (String CPF)
	{
		this.CPF	=	CPF;
	}

	public void setCRT (String CRT)
	{
		this.CRT	=	CRT;
	}

	public void setIE (String IE)
	{
		this.IE	=	IE;
	}
	public void setIM(String iM) {
		IM = iM;
	}
	public void setxNome(String xNome) {
		this.xNome = xNome;
	}

}
