package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Four string values addressed by tag name, all empty until set. Names such as vBC or pCOFINS are
 * not held here and throw TelleviaException.
 */
public class CofinsQtdeAuxiliar extends Tags 
{
	String CST = "";
	String qBCProd = "";
	String vAliqProd = "";
	String vCOFINS = "";

	public String getCST() {
		return CST;
	}

	public String getqBCProd() {
		return qBCProd;
	}

	public String getvAliqProd() {
		return vAliqProd;
	}

	public String getvCOFINS() {
		return vCOFINS;
	}

	/**
	 * Inseri as informacoes contidas em <b>info</b> a tag {@code CST}, {@code vCOFINS},
	 * {@code qBCProd} ou {@code vAliqProd} de acordo com o valor passado em <b>TAG</b>
	 * 
	 * @param TAG
	 *            {@code CST}, {@code vCOFINS}, {@code qBCProd} ou {@code vAliqProd}
	 * @param info
	 *            valor a ser gravado na tag
	 */
	@Override
	public void inserirTag(String TAG, String info) 
	{
		// Exact, case-sensitive comparison. A null TAG throws NullPointerException, and a rejected
		// name leaves every value unchanged.
		if(TAG.equals("CST"))
		{
			setCST(info);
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
			throw new TelleviaException("Tag nao encontrada em <COFINSQTDE>");
		}

	}
	
	/**
	 * Retorna em um vetor de char, as informacoes contidas na tag {@code CST}, {@code vCOFINS},
	 * {@code qBCProd} ou {@code vAliqProd} de acordo com o valor passado em <b>TAG</b>.
	 * 
	 * @param TAG
	 *            {@code CST}, {@code vCOFINS}, {@code qBCProd} ou {@code vAliqProd}
	 * @return as informacoes da tag em um vetor de char
	 */
	@Override
	public char[] pesquisarTag(String TAG) 
	{
		// A new array is returned on each call. A stored null makes toCharArray throw
		// NullPointerException.
		if(TAG.equals("CST"))
		{
			return (getCST().toCharArray());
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
			throw new TelleviaException("Tag nao encontrada em <COFINSQTDE>");
		}
	}

	/**
	 * The lowercase parameter name lets the plain assignment reach the field CST. Renaming it to
	 * CST would shadow the field.
	 */
	public void setCST(String cst) {
		CST = cst;
	}
	
	public void setqBCProd(String qBCProd) {
		this.qBCProd = qBCProd;
	}
	
	public void setvAliqProd(String vAliqProd) {
		this.vAliqProd = vAliqProd;
	}
	
	public void setvCOFINS(String vCOFINS) {
		this.vCOFINS = vCOFINS;
	}

}
