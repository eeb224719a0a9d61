/*
 * Stores four string values under the tag names Homologacao, Producao, ChaveConsultaHomologacao
 * and ChaveConsultaProducao. inserirTag writes through the setters and pesquisarTag reads through
 * the getters, returning a char array. All four start as empty strings, so a tag never set reads
 * back empty.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class GO extends Tags {

	/**
	 * The fields are private, so other classes reach them only through the accessors or the tag
	 * methods.
	 */
	private String homoGO = "", prodGO = "", chaveConHomoGO = "", chaveConProdGO = "";

	public String getChaveConHomoGO()
	{
		return chaveConHomoGO;
	}

	public String getChaveConProdGO()
	{
		return chaveConProdGO;
	}

	public String getHomoGO()
	{
		return homoGO;
	}

	public String getProdGO()
	{
		return prodGO;
	}

	/**
	 * Tag names differ from field names: "Homologacao" stores homoGO and "ChaveConsultaProducao"
	 * stores chaveConProdGO. Passing a field name throws TelleviaException.
	 */
	public void inserirTag (String tag, String valor)
	{
		if (tag.equals("Homologacao"))
			setHomoGO(valor);
		else if (tag.equals("Producao"))
			setProdGO(valor);
		else if (tag.equals("ChaveConsultaHomologacao"))
			setChaveConHomoGO(valor);
		else if (tag.equals("ChaveConsultaProducao"))
			setChaveConProdGO(valor);
		else
			throw new TelleviaException("Tag nao encontrada em <GO>");
	}

	/**
	 * Accepts the same four tag names as inserirTag, so pesquisarTag("Producao") returns prodGO,
	 * while a field name such as "prodGO" throws.
	 */
	public char[] pesquisarTag (String tag)
	{
		String valor = "";

		if (tag.equals("Homologacao"))
			valor = getHomoGO();
		else if (tag.equals("Producao"))
			valor = getProdGO();
		else if (tag.equals("ChaveConsultaHomologacao"))
			valor = getChaveConHomoGO();
		else if (tag.equals("ChaveConsultaProducao"))
			valor = getChaveConProdGO();
		else
			throw new TelleviaException("Tag nao encontrada em <GO>");

		// A null stored through a setter makes toCharArray throw NullPointerException here.
		return valor.toCharArray();
	}

	public void setChaveConHomoGO(String chaveConHomoGO)
	{
		this.chaveConHomoGO = chaveConHomoGO;
	}

	public void setChaveConProdGO(String chaveConProdGO)
	{
		this.chaveConProdGO = chaveConProdGO;
	}

	public void setHomoGO(String homoGO)
	{
		this.homoGO = homoGO;
	}

	public void setProdGO(String prodGO)
	{
		this.prodGO = prodGO;
	}

}
