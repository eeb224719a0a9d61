package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Five string values addressed by tag name, all starting empty. There is no CST field, so "CST" is
 * rejected with TelleviaException.
 */
public class CofinsStAuxiliar extends Tags {
	/**
	 * Package-private, so same-package code can assign these directly, including null, bypassing
	 * inserirTag.
	 */
	String vBC = "";
	String pCOFINS = "";
	String qBCProd = "";
	String vAliqProd = "";
	String vCOFINS = "";

	public String getpCOFINS() {
		return pCOFINS;
	}

	public String getqBCProd() {
		return qBCProd;
	}

	public String getvAliqProd() {
		return vAliqProd;
	}

	public String getvBC() {
		return vBC;
	}

	public String getvCOFINS() {
		return vCOFINS;
	}

	/**
	 * Inseri as informacoes contidas em <b>info</b> a tag {@code vBC}, {@code pCOFINS},
	 * {@code vCOFINS}, {@code qBCProd} ou {@code vAliqProd}
	 * de acordo com o valor passado em <b>TAG</b>
	 * 
	 * @param TAG
	 *            {@code vBC}, {@code pCOFINS}, {@code vCOFINS}, {@code qBCProd}
	 *            ou {@code vAliqProd}
	 * @param info
	 *            valor a ser gravado na tag
	 */
	@Override
	public void inserirTag(String TAG, String info) 
	{
		// Names compare exactly, case included. A null TAG throws NullPointerException, and an
		// unknown name throws TelleviaException and stores nothing. A repeated name overwrites.
		if(TAG.equals("vBC"))
		{
			setvBC(info);
		}
		else if(TAG.equals("pCOFINS"))
		{
			setpCOFINS(info);
		}
		else if(TAG.equals("vCOFINS"))
		{
			setvCOFINS(info);
		}
		else if(TAG.equals("qBCProd"))
		{
			setqBCProd(info);
		}
		else if(TAG.equals("vAliqProd"))
		{
			setvAliqProd(info);
		}
		else
		{
			//se a tag for desconhecida, lança um exception
			throw new TelleviaException("Tag nao encontrada em <COFINSST>");
		}

	}
	
	/**
	 * Retorna em um vetor de char, as informacoes contidas na tag {@code vBC}, {@code pCOFINS},
	 * {@code vCOFINS}, {@code qBCProd} ou {@code vAliqProd}
	 * de acordo com o valor passado em <b>TAG</b>.
	 * 
	 * @param TAG
	 *            {@code vBC}, {@code pCOFINS}, {@code vCOFINS}, {@code qBCProd}
	 *            ou {@code vAliqProd}
	 * @return as informacoes da tag em um vetor de char
	 */
	@Override
	public char[] pesquisarTag(String TAG) 
	{
		// Each call returns a fresh copy, so edits to the array do not touch the stored string. A
		// stored null throws NullPointerException here.
		if(TAG.equals("vBC"))
		{
			return (getvBC().toCharArray());
		}
		else if(TAG.equals("pCOFINS"))
		{
			return (getpCOFINS().toCharArray());
		}
		else if(TAG.equals("vCOFINS"))
		{
			return (getvCOFINS().toCharArray());
		}
		else if(TAG.equals("qBCProd"))
		{
			return (getqBCProd().toCharArray());
		}
		else if(TAG.equals("vAliqProd"))
		{
			return (getvAliqProd().toCharArray());
		}
		else
		{
			//se a tag for desconhecida, lança um exception
			throw new TelleviaException("Tag nao encontrada em <COFINSST>");
		}
	}

	public void setpCOFINS(String pCOFINS) {
		this.pCOFINS = pCOFINS;
	}
	
	public void setqBCProd(String qBCProd) {
		this.qBCProd = qBCProd;
	}
	
	public void setvAliqProd(String vAliqProd) {
		this.vAliqProd = vAliqProd;
	}
	
	public void setvBC(String vBC) {
		this.vBC = vBC;
	}
	
	public void setvCOFINS(String vCOFINS) {
		this.vCOFINS = vCOFINS;
	}

}
