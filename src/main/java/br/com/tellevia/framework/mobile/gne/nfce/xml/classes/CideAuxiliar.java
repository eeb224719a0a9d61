package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Three string values read and written by tag name. All start empty, so an unset value reads back
 * as a zero-length array.
 */
public class CideAuxiliar extends Tags
{
	/**
	 * These fields are package-private, so code in this package can assign them directly, null
	 * included, without going through inserirTag.
	 */
	String qBCProd = "";
	String vAliqProd = "";
	String vCIDE = "";

	public String getqBCProd() {
		return qBCProd;
	}

	public String getvAliqProd() {
		return vAliqProd;
	}

	public String getvCIDE() {
		return vCIDE;
	}

	/**
	 * Inseri as informacoes contidas em <b>info</b> a tag {@code qBCProd},
	 * {@code vAliqProd} ou {@code vCIDE} de acordo com o valor passado em <b>TAG</b>
	 * 
	 * @param TAG
	 *            {@code qBCProd}, {@code vAliqProd} ou {@code vCIDE}
	 * @param info
	 *            valor a ser gravado na tag
	 */
	@Override
	public void inserirTag(String TAG, String info) 
	{
		// Exact, case-sensitive match. An unknown name throws TelleviaException and leaves all
		// values unchanged, and a null TAG throws NullPointerException.
		if(TAG.equals("qBCProd"))
		{
			setqBCProd(info);
		}
		else if(TAG.equals("vAliqProd"))
		{
			setvAliqProd(info);
		}
		else if(TAG.equals("vCIDE"))
		{
			setvCIDE(info);
		}
		else
		{
			//se a tag for desconhecida, lança um exception
			throw new TelleviaException("Tag nao encontrada em <CIDE>");
		}

	}
	
	/**
	 * Retorna em um vetor de char, as informacoes contidas na tag {@code qBCProd},
	 * {@code vAliqProd} ou {@code vCIDE} de acordo com o valor passado em <b>TAG</b>.
	 * 
	 * @param TAG
	 *            {@code qBCProd}, {@code vAliqProd} ou {@code vCIDE}
	 * @return as informacoes da tag em um vetor de char
	 */
	@Override
	public char[] pesquisarTag(String TAG) 
	{
		// Returns a fresh copy on each call. A stored null makes toCharArray throw
		// NullPointerException.
		if(TAG.equals("qBCProd"))
		{
			return (getqBCProd().toCharArray());
		}
		else if(TAG.equals("vAliqProd"))
		{
			return (getvAliqProd().toCharArray());
		}
		else if(TAG.equals("vCIDE"))
		{
			return (getvCIDE().toCharArray());
		}
		else
		{
			//se a tag for desconhecida, lança um exception
			throw new TelleviaException("Tag nao encontrada em <CIDE>");
		}
	}

	public void setqBCProd(String qBCProd) {
		this.qBCProd = qBCProd;
	}

	public void setvAliqProd(String vAliqProd) {
		this.vAliqProd = vAliqProd;
	}

	public void setvCIDE(String vCIDE) {
		this.vCIDE = vCIDE;
	}

}
