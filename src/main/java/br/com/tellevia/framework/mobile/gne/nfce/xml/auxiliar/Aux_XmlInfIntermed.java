/*
 * Keeps the two string values of the infIntermed element, written by tag name through inserirTag
 * and read back through pesquisarTag as a char array. Both fields start empty, so reading before
 * writing yields a zero-length array rather than failing.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.auxiliar;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class Aux_XmlInfIntermed extends Tags
{
	private String CNPJ = "";
	private String idCadIntTran = "";

	/**
	 * Neither value is checked for length or format. Any other tag name throws TelleviaException
	 * -121.
	 */
	public void inserirTag(String Tag, String Valor)
	{

		if (Tag.equals("CNPJ")) 
			setCNPJ(Valor);
		else if (Tag.equals("idCadIntTran")) 
			setIdCadIntTran(Valor);
		else
			throw new TelleviaException( -121, "Erro encontrado: Tag " + Tag + " com valor " + Valor + " invalido em <infIntermed>");

	}

	/**
	 * Uses the same case-sensitive names as inserirTag; any other name throws -121 reporting the
	 * tag as not found.
	 */
	public char[] pesquisarTag(String Tag)
	{
		String item = "";

		if (Tag.equals("CNPJ")) 
			item = getCNPJ();
		else if (Tag.equals("idCadIntTran")) 
			item = getIdCadIntTran();
		else
			throw new TelleviaException( -121, "Erro encontrado: Tag " + Tag + " nao encontrada em <infIntermed>");

		return item.toCharArray();
	}

	public String getIdCadIntTran()
	{
		return idCadIntTran;
	}

	public String getCNPJ()
	{
		return CNPJ;
	}

	public void setIdCadIntTran(String idCadIntTran)
	{
		this.idCadIntTran = idCadIntTran;
	}

	public void setCNPJ(String cNPJ)
	{
		this.CNPJ = cNPJ;
	}
}
