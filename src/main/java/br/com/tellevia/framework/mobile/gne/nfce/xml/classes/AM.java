package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Stores four strings selected by name. The empty-string defaults make lookups of unset values
 * return zero-length arrays.
 */
public class AM extends Tags {
	private String homoAM = "";
	private String prodAM = "";
	private String chaveConHomoAM = "";
	private String chaveConProdAM = "";

	public String getChaveConHomoAM() {
		return chaveConHomoAM;
	}

	public String getChaveConProdAM() {
		return chaveConProdAM;
	}

	public String getHomoAM() {
		return homoAM;
	}
	
	public String getProdAM() {
		return prodAM;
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
		// The four names must match exactly, case included. A null TAG throws
		// NullPointerException, and an unknown name throws TelleviaException without changing any
		// field. A later call with the same name replaces the value.
		if(TAG.equals("Homologacao"))
		{
			setHomoAM(info);
		}
		else if(TAG.equals("Producao"))
		{
			setProdAM(info);
		}
		else if(TAG.equals("ChaveConsultaHomologacao"))
		{
			setChaveConHomoAM(info);
		}
		else if(TAG.equals("ChaveConsultaProducao"))
		{
			setChaveConProdAM(info);
		}
		else
		{
			//se a tag for desconhecida, lança um exception
			throw new TelleviaException("Tag nao encontrada em <AM>");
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
		// Returns a new array each time, so callers may clear or modify it freely. A null stored
		// value throws NullPointerException here.
		if(TAG.equals("Homologacao"))
		{
			return (getHomoAM().toCharArray());
		}
		else if (TAG.equals("Producao"))
		{
			return (getProdAM().toCharArray());
		}
		else if(TAG.equals("ChaveConsultaHomologacao"))
		{
			return (getChaveConHomoAM().toCharArray());
		}
		else if(TAG.equals("ChaveConsultaProducao"))
		{
			return (getChaveConProdAM().toCharArray());
		}
		else
		{
			//se a tag for desconhecida, lança um exception
			throw new TelleviaException("Tag nao encontrada em <AM>");
		}
	}

	public void setChaveConHomoAM(String chaveConHomoAM) {
		this.chaveConHomoAM = chaveConHomoAM;
	}

	public void setChaveConProdAM(String chaveConProdAM) {
		this.chaveConProdAM = chaveConProdAM;
	}

	public void setHomoAM(String homoAM) {
		this.homoAM = homoAM;
	}

	public void setProdAM(String prodAM) {
		this.prodAM = prodAM;
	}

}
