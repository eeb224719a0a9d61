package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Four string values addressed by tag name. Each begins empty, so reading one that was never set
 * returns a zero-length array.
 */
public class CE extends Tags {
	private String homoCE = "";
	private String prodCE = "";
	private String chaveConHomoCE = "";
	private String chaveConProdCE = "";

	public String getChaveConHomoCE() {
		return chaveConHomoCE;
	}

	public String getChaveConProdCE() {
		return chaveConProdCE;
	}
	
	public String getHomoCE() {
		return homoCE;
	}
	
	public String getProdCE() {
		return prodCE;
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
		// Only these four exact, case-sensitive names are accepted. A null TAG throws
		// NullPointerException, and any other name throws TelleviaException with no field changed.
		// The last value set for a name wins.
		if(TAG.equals("Homologacao"))
		{
			setHomoCE(info);
		}
		else if(TAG.equals("Producao"))
		{
			setProdCE(info);
		}
		else if(TAG.equals("ChaveConsultaHomologacao"))
		{
			setChaveConHomoCE(info);
		}
		else if(TAG.equals("ChaveConsultaProducao"))
		{
			setChaveConProdCE(info);
		}
		else
		{
			//se a tag for desconhecida, lança um exception
			throw new TelleviaException("Tag nao encontrada em <CE>");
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
		// Every call builds a new array, so changes to it never reach the stored string. A null
		// stored through a setter throws NullPointerException here.
		if(TAG.equals("Homologacao"))
		{
			return (getHomoCE().toCharArray());
		}
		else if (TAG.equals("Producao"))
		{
			return (getProdCE().toCharArray());
		}
		else if(TAG.equals("ChaveConsultaHomologacao"))
		{
			return (getChaveConHomoCE().toCharArray());
		}
		else if(TAG.equals("ChaveConsultaProducao"))
		{
			return (getChaveConProdCE().toCharArray());
		}
		else
		{
			//se a tag for desconhecida, lança um exception
			throw new TelleviaException("Tag nao encontrada em <CE>");
		}
	}

	public void setChaveConHomoCE(String chaveConHomoCE) {
		this.chaveConHomoCE = chaveConHomoCE;
	}

	public void setChaveConProdCE(String chaveConProdCE) {
		this.chaveConProdCE = chaveConProdCE;
	}
	
	public void setHomoCE(String homoCE) {
		this.homoCE = homoCE;
	}

	public void setProdCE(String prodCE) {
		this.prodCE = prodCE;
	}

}
