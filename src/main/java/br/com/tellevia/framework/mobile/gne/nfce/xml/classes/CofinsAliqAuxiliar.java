package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Four string values reached by tag name, empty until set. An unset value reads back as an empty
 * array.
 */
public class CofinsAliqAuxiliar extends Tags {
	/**
	 * Package-private, so same-package code can assign these directly, including null.
	 */
	String CST = "";
	String vBC = "";
	String pCOFINS = "";
	String vCOFINS = "";

	public String getCST() {
		return CST;
	}

	public String getpCOFINS() {
		return pCOFINS;
	}

	public String getvBC() {
		return vBC;
	}

	public String getvCOFINS() {
		return vCOFINS;
	}

	/**
	 * Inseri as informacoes contidas em <b>info</b> a tag {@code CST}, {@code vBC},
	 * {@code pCOFINS} ou {@code vCOFINS} de acordo com o valor passado em <b>TAG</b>
	 * 
	 * @param TAG
	 *            {@code CST}, {@code vBC}, {@code pCOFINS} ou {@code vCOFINS}
	 * @param info
	 *            valor a ser gravado na tag
	 */
	@Override
	public void inserirTag(String TAG, String info) 
	{
		// Names match exactly and case-sensitively. A null TAG throws NullPointerException, and an
		// unknown one throws TelleviaException with nothing stored.
		if(TAG.equals("CST"))
		{
			setCST(info);
		}
		else if(TAG.equals("vBC"))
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
		else
		{
			//se a tag for desconhecida, lança um exception
			throw new TelleviaException("Tag nao encontrada em <COFINSALIQ>");
		}

	}
	
	/**
	 * Retorna em um vetor de char, as informacoes contidas na tag {@code CST}, {@code vBC},
	 * {@code pCOFINS} ou {@code vCOFINS} de acordo com o valor passado em <b>TAG</b>.
	 * 
	 * @param TAG
	 *            {@code CST}, {@code vBC}, {@code pCOFINS} ou {@code vCOFINS}
	 * @return as informacoes da tag em um vetor de char
	 */
	@Override
	public char[] pesquisarTag(String TAG) 
	{
		if(TAG.equals("CST"))
		{
			return (getCST().toCharArray());
		}
		else if(TAG.equals("vBC"))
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
		else
		{
			//se a tag for desconhecida, lança um exception
			throw new TelleviaException("Tag nao encontrada em <COFINSALIQ>");
		}
	}

	/**
	 * The parameter is lowercase, so this assignment reaches the field. Renaming it to CST would
	 * shadow the field and make the setter do nothing.
	 */
	public void setCST(String cst) {
		CST = cst;
	}
	
	public void setpCOFINS(String pCOFINS) {
		this.pCOFINS = pCOFINS;
	}
	
	public void setvBC(String vBC) {
		this.vBC = vBC;
	}
	
	public void setvCOFINS(String vCOFINS) {
		this.vCOFINS = vCOFINS;
	}

}
