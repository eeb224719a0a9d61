package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Tag que descreve o ES
 * 
 */
public class ES extends Tags {

    /**
     * Tag que descreve o endereço de homologação
     */
    private String homoES = "";

    /**
     * Tag que descreve o endereço de produção
     */
    private String prodES = "";

    /**
     * Tag que descreve a chave de consulta de homologação
     */
    private String chaveConHomoES = "";

    /**
     * Tag que descreve a chave de consulta de produção
     */
    private String chaveConProdES = "";

    /**
     * @return o chaveConHomoES
     */
    public String getChaveConHomoES() {
	return this.chaveConHomoES;
    }

    /**
     * @return o chaveConProdES
     */
    public String getChaveConProdES() {
	return this.chaveConProdES;
    }

    /**
     * @return o homoES
     */
    public String getHomoES() {
	return this.homoES;
    }

    /**
     * @return o prodES
     */
    public String getProdES() {
	return this.prodES;
    }

    /**
     * @param tag Tag que vai ser inserida o valor
     * @param args Valor que vai ser inserido na tag
     */
    @Override
    public void inserirTag(final String tag, final String args) {

	// The tag names are generic and the same ones DF uses. Which object receives the value depends
	// only on which instance the caller routes to. Values are stored without any check.
	if (tag.equals("Homologacao")) {
	    this.setHomoES(args);
	} else if (tag.equals("Producao")) {
	    this.setProdES(args);
	} else if (tag.equals("ChaveConsultaHomologacao")) {
	    this.setChaveConHomoES(args);
	} else if (tag.equals("ChaveConsultaProducao")) {
	    this.setChaveConProdES(args);
	} else {
	    // An unknown tag throws without an error code and leaves the fields unchanged. A null tag
	    // throws NullPointerException.
	    throw new TelleviaException("Tag nao encontrada em <ES>");
	}

    }

    /**
     * @param tag Tag a ser pesquisada
     */
    @Override
    public char[] pesquisarTag(final String tag) {

	// Every branch assigns or throws, so retorno is never null at the return unless a setter
	// stored null.
	String retorno = null;

	if (tag.equals("Homologacao")) {
	    retorno = this.getHomoES();
	} else if (tag.equals("Producao")) {
	    retorno = this.getProdES();
	} else if (tag.equals("ChaveConsultaHomologacao")) {
	    retorno = this.getChaveConHomoES();
	} else if (tag.equals("ChaveConsultaProducao")) {
	    retorno = this.getChaveConProdES();
	} else {
	    throw new TelleviaException("Tag nao encontrada em <ES>");
	}

	// A field never set returns an empty array, since all fields start as "".
	return retorno.toCharArray();
    }

    /**
     * @param chaveConHomoES o chaveConHomoES a ser inserido
     */
    public void setChaveConHomoES(final String chaveConHomoES) {
	this.chaveConHomoES = chaveConHomoES;
    }

    /**
     * @param chaveConProdES o chaveConProdES a ser inserido
     */
    public void setChaveConProdES(final String chaveConProdES) {
	this.chaveConProdES = chaveConProdES;
    }

    /**
     * @param homoES o homoES a ser inserido
     */
    public void setHomoES(final String homoES) {
	this.homoES = homoES;
    }

    /**
     * @param prodES o prodES a ser inserido
     */
    public void setProdES(final String prodES) {
	this.prodES = prodES;
    }

}
