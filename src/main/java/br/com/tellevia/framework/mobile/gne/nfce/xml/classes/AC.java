package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Keeps four string values addressed by tag name. Each starts as an empty string, so reading a
 * value never set gives a zero-length array.
 */
public class AC extends Tags {
	private String homoAC = "";
	private String prodAC = "";
	private String chaveConHomoAC = "";
	private String chaveConProdAC = "";

	public String getChaveConHomoAC() {
		return chaveConHomoAC;
	}

	public String getChaveConProdAC() {
		return chaveConProdAC;
	}

	public String getHomoAC() {
		return homoAC;
	}
	
	public String getProdAC() {
		return prodAC;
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
		// Names match exactly and case-sensitively. A null TAG throws NullPointerException here,
		// and an unknown name throws TelleviaException with nothing stored. A repeated name
		// overwrites the earlier value.
		if(TAG.equals("Homologacao"))
		{
			setHomoAC(info);
		}
		else if(TAG.equals("Producao"))
		{
			setProdAC(info);
		}
		else if(TAG.equals("ChaveConsultaHomologacao"))
		{
			setChaveConHomoAC(info);
		}
		else if(TAG.equals("ChaveConsultaProducao"))
		{
			setChaveConProdAC(info);
		}
		else
		{
			//se a tag for desconhecida, lança um exception
			throw new TelleviaException("Tag nao encontrada em <AC>");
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
		// toCharArray gives a new array on every call, so editing it does not change the stored
		// value. A value set to null makes this throw NullPointerException.
		if(TAG.equals("Homologacao"))
		{
			return (getHomoAC().toCharArray());
		}
		else if (TAG.equals("Producao"))
		{
			return (getProdAC().toCharArray());
		}
		else if(TAG.equals("ChaveConsultaHomologacao"))
		{
			return (getChaveConHomoAC().toCharArray());
		}
		else if(TAG.equals("ChaveConsultaProducao"))
		{
			return (getChaveConProdAC().toCharArray());
		}
		else
		{
			//se a tag for desconhecida, lança um exception
			throw new TelleviaException("Tag nao encontrada em <AC>");
		}
	}

	public void setChaveConHomoAC(String chaveConHomoAC) {
		this.chaveConHomoAC = chaveConHomoAC;
	}

	public void setChaveConProdAC(String chaveConProdAC) {
		this.chaveConProdAC = chaveConProdAC;
	}

	public void setHomoAC(String homoAC) {
		this.homoAC = homoAC;
	}

	public void setProdAC(String prodAC) {
		this.prodAC = prodAC;
	}

}
