package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Four strings looked up by tag name. The defaults are empty strings, not null, until a setter
 * stores something else.
 */
public class BA extends Tags {
	private String homoBA = "";
	private String prodBA = "";
	private String chaveConHomoBA = "";
	private String chaveConProdBA = "";

	public String getChaveConHomoBA() {
		return chaveConHomoBA;
	}

	public String getChaveConProdBA() {
		return chaveConProdBA;
	}
	
	public String getHomoBA() {
		return homoBA;
	}
	
	public String getProdBA() {
		return prodBA;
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
		// Names compare exactly and case-sensitively. A null TAG throws NullPointerException
		// before any check, and an unknown name throws TelleviaException and stores nothing.
		// Repeating a name overwrites.
		if(TAG.equals("Homologacao"))
		{
			setHomoBA(info);
		}
		else if(TAG.equals("Producao"))
		{
			setProdBA(info);
		}
		else if(TAG.equals("ChaveConsultaHomologacao"))
		{
			setChaveConHomoBA(info);
		}
		else if(TAG.equals("ChaveConsultaProducao"))
		{
			setChaveConProdBA(info);
		}
		else
		{
			//se a tag for desconhecida, lança um exception
			throw new TelleviaException("Tag nao encontrada em <BA>");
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
		// The result is a new copy of the stored characters. If a null was stored, toCharArray
		// throws NullPointerException.
		if(TAG.equals("Homologacao"))
		{
			return (getHomoBA().toCharArray());
		}
		else if (TAG.equals("Producao"))
		{
			return (getProdBA().toCharArray());
		}
		else if(TAG.equals("ChaveConsultaHomologacao"))
		{
			return (getChaveConHomoBA().toCharArray());
		}
		else if(TAG.equals("ChaveConsultaProducao"))
		{
			return (getChaveConProdBA().toCharArray());
		}
		else
		{
			//se a tag for desconhecida, lança um exception
			throw new TelleviaException("Tag nao encontrada em <BA>");
		}
	}

	public void setChaveConHomoBA(String chaveConHomoBA) {
		this.chaveConHomoBA = chaveConHomoBA;
	}

	public void setChaveConProdBA(String chaveConProdBA) {
		this.chaveConProdBA = chaveConProdBA;
	}
	
	/**
	 * No null check here. A stored null makes the matching pesquisarTag branch throw.
	 */
	public void setHomoBA(String homoBA) {
		this.homoBA = homoBA;
	}

	public void setProdBA(String prodBA) {
		this.prodBA = prodBA;
	}

}
