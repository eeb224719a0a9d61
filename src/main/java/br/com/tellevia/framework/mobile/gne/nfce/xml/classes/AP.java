package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Four string fields read and written by tag name. They start empty, so pesquisarTag on an unset
 * name returns an empty array.
 */
public class AP extends Tags {
	private String homoAP = "";
	private String prodAP = "";
	private String chaveConHomoAP = "";
	private String chaveConProdAP = "";

	public String getChaveConHomoAP() {
		return chaveConHomoAP;
	}

	public String getChaveConProdAP() {
		return chaveConProdAP;
	}

	public String getHomoAP() {
		return homoAP;
	}
	
	public String getProdAP() {
		return prodAP;
	}

	
	/**
	 * Inseri as informacoes contidas em <b>info</b> a tag {@code Homologacao},
	 * {@code Producao}, {@code ChaveConsultaHomologacao} ou {@code ChaveConsultaProducao}
	 * de acordo com o valor passado em <b>TAG</b>
	 * 
	 * @param TAG
	 *            {@code Homologacao}, {@code Producao}, {@code ChaveConsultaHomologacao}
	 *            ou {@code ChaveConsultaProducao}
	 * @param info
	 *            valor a ser gravado na tag
	 */
	@Override
	public void inserirTag(String TAG, String info) 
	{
		// Exact, case-sensitive comparison. A null TAG fails with NullPointerException, and names
		// other than the four fail with TelleviaException and leave every field unchanged. Each call
		// replaces one value only.
		if(TAG.equals("Homologacao"))
		{
			setHomoAP(info);
		}
		else if(TAG.equals("Producao"))
		{
			setProdAP(info);
		}
		else if(TAG.equals("ChaveConsultaHomologacao"))
		{
			setChaveConHomoAP(info);
		}
		else if(TAG.equals("ChaveConsultaProducao"))
		{
			setChaveConProdAP(info);
		}
		else
		{
			//se a tag for desconhecida, lança um exception
			throw new TelleviaException("Tag nao encontrada em <AP>");
		}

	}
	
	/**
	 * Retorna em um vetor de char, as informacoes contidas na tag {@code Homologacao},
	 * {@code Producao}, {@code ChaveConsultaHomologacao} ou {@code ChaveConsultaProducao}
	 * de acordo com o valor passado em <b>TAG</b>.
	 * 
	 * @param TAG
	 *            {@code Homologacao}, {@code Producao}, {@code ChaveConsultaHomologacao}
	 *            ou {@code ChaveConsultaProducao}
	 * @return as informacoes da tag em um vetor de char
	 */
	@Override
	public char[] pesquisarTag(String TAG) 
	{
		// toCharArray copies, so the returned array is the caller's to change. A field set to null
		// through its setter throws NullPointerException here.
		if(TAG.equals("Homologacao"))
		{
			return (getHomoAP().toCharArray());
		}
		else if (TAG.equals("Producao"))
		{
			return (getProdAP().toCharArray());
		}
		else if(TAG.equals("ChaveConsultaHomologacao"))
		{
			return (getChaveConHomoAP().toCharArray());
		}
		else if(TAG.equals("ChaveConsultaProducao"))
		{
			return (getChaveConProdAP().toCharArray());
		}
		else
		{
			//se a tag for desconhecida, lança um exception
			throw new TelleviaException("Tag nao encontrada em <AP>");
		}
	}

	public void setChaveConHomoAP(String chaveConHomoAP) {
		this.chaveConHomoAP = chaveConHomoAP;
	}

	public void setChaveConProdAP(String chaveConProdAP) {
		this.chaveConProdAP = chaveConProdAP;
	}

	public void setHomoAP(String homoAP) {
		this.homoAP = homoAP;
	}

	public void setProdAP(String prodAP) {
		this.prodAP = prodAP;
	}

}
