package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Tag que descreve o DF
 * 
 */
public class DF extends Tags {

    /**
     * Tag que descreve o endereço de homologação
     */
    private String homoDF = "";

    /**
     * Tag que descreve o endereço de produção
     */
    private String prodDF = "";

    /**
     * Tag que descreve a chave de consulta de homologação
     */
    private String chaveConHomoDF = "";

    /**
     * Tag que descreve a chave de consulta de produção
     */
    private String chaveConProdDF = "";

    /**
     * @return o chaveConHomoDF
     */
    public String getChaveConHomoDF() {
	return this.chaveConHomoDF;
    }

    /**
     * @return o chaveConProdDF
     */
    public String getChaveConProdDF() {
	return this.chaveConProdDF;
    }

    /**
     * @return o homoDF
     */
    public String getHomoDF() {
	return this.homoDF;
    }

    /**
     * @return o prodDF
     */
    public String getProdDF() {
	return this.prodDF;
    }

    /**
     * @param tag Tag que vai ser inserida o valor
     * @param args Valor que vai ser inserido na tag
     */
    @Override
    public void inserirTag(final String tag, final String args) {

	// The tag names are generic and the same ones ES uses. Which object receives the value depends
	// only on which instance the caller routes to. Values are stored without any check.
	if (tag.equals("Homologacao")) {
	    this.setHomoDF(args);
	} else if (tag.equals("Producao")) {
	    this.setProdDF(args);
	} else if (tag.equals("ChaveConsultaHomologacao")) {
	    this.setChaveConHomoDF(args);
	} else if (tag.equals("ChaveConsultaProducao")) {
	    this.setChaveConProdDF(args);
	} else {
	    // An unknown tag throws without an error code and leaves the fields unchanged. A null tag
	    // throws NullPointerException.
	    throw new TelleviaException("Tag nao encontrada em <DF>");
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
	    retorno = this.getHomoDF();
	} else if (tag.equals("Producao")) {
	    retorno = this.getProdDF();
	} else if (tag.equals("ChaveConsultaHomologacao")) {
	    retorno = this.getChaveConHomoDF();
	} else if (tag.equals("ChaveConsultaProducao")) {
	    retorno = this.getChaveConProdDF();
	} else {
	    throw new TelleviaException("Tag nao encontrada em <DF>");
	}

	// A field never set returns an empty array, since all fields start as "".
	return retorno.toCharArray();
    }

    /**
     * @param chaveConHomoDF o chaveConHomoDF a ser inserido
     */
    public void setChaveConHomoDF(final String chaveConHomoDF) {
	this.chaveConHomoDF = chaveConHomoDF;
    }

    /**
     * @param chaveConProdDF o chaveConProdDF a ser inserido
     */
    public void setChaveConProdDF(final String chaveConProdDF) {
	this.chaveConProdDF = chaveConProdDF;
    }

    /**
     * @param homoDF o homoDF a ser inserido
     */
    public void setHomoDF(final String homoDF) {
	this.homoDF = homoDF;
    }

    /**
     * @param prodDF o prodDF a ser inserido
     */
    public void setProdDF(final String prodDF) {
	this.prodDF = prodDF;
    }

}
