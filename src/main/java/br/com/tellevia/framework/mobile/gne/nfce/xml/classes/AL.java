package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Four string values reached by tag name, all empty at start. An unset one reads back as an empty
 * array rather than null.
 */
public class AL extends Tags {
	private String homoAL = "";
	private String prodAL = "";
	private String chaveConHomoAL = "";
	private String chaveConProdAL = "";
	
	public String getChaveConHomoAL() {
		return chaveConHomoAL;
	}

	public String getChaveConProdAL() {
		return chaveConProdAL;
	}

	public String getHomoAL() {
		return homoAL;
	}
	
	public String getProdAL() {
		return prodAL;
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
		// Matching is exact and case-sensitive. A null TAG throws NullPointerException, and any
		// name outside the four throws TelleviaException and stores nothing. Setting a name twice
		// keeps only the last value.
		if(TAG.equals("Homologacao"))
		{
			setHomoAL(info);
			
		}
		else if(TAG.equals("Producao"))
		{
			setProdAL(info);
		}
		else if(TAG.equals("ChaveConsultaHomologacao"))
		{
			setChaveConHomoAL(info);
		}
		else if(TAG.equals("ChaveConsultaProducao"))
		{
			setChaveConProdAL(info);
		}
		else
		{
			//se a tag for desconhecida, lança um exception
			throw new TelleviaException("Tag nao encontrada em <AL>");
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
		// Each lookup returns a fresh copy of the characters. If null was stored through a setter,
		// toCharArray throws NullPointerException.
		if(TAG.equals("Homologacao"))
		{
			return (getHomoAL().toCharArray());
		}
		else if (TAG.equals("Producao"))
		{
			return (getProdAL().toCharArray());
		}
		else if(TAG.equals("ChaveConsultaHomologacao"))
		{
			return (getChaveConHomoAL().toCharArray());
		}
		else if(TAG.equals("ChaveConsultaProducao"))
		{
			return (getChaveConProdAL().toCharArray());
		}
		else
		{
			//se a tag for desconhecida, lança um exception
			throw new TelleviaException("Tag nao encontrada em <AL>");
		}
	}

	/**
	 * The reference is stored as given, with no check for null or length.
	 */
	public void setChaveConHomoAL(String chaveConHomoAL) {
		this.chaveConHomoAL = chaveConHomoAL;
	}

	public void setChaveConProdAL(String chaveConProdAL) {
		this.chaveConProdAL = chaveConProdAL;
	}
	
	public void setHomoAL(String homoAL) {
		this.homoAL = homoAL;
	}

	public void setProdAL(String prodAL) {
		this.prodAL = prodAL;
	}
}
