package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Tag que descreve os detalhes de venda de combustível
 * 
 */
public class CombAuxiliar extends Tags {

    /**
     * Tag que descreve o código de produto da ANP
     */
    String cProdANP = "";

    /**
     * Tag que descreve a descrição do produto conforme ANP
     */
    String descANP = "";

    /**
     * Tag que descreve o percentual do GLP
     */
    String pGLP = "";

    /**
     * Tag que descreve o percentual do Gás Natural Nacional – GNn
     */
    String pGNn = "";

    /**
     * Tag que descreve o percentual do Gás Natural Importado GNi
     */
    String pGNi = "";

    /**
     * Tag que descreve o Valor de partida
     */
    String vPart = "";

    /**
     * Tag que descreve o CODIF
     */
    String CODIF = "";

    /**
     * Tag que descreve a temperatura de medição
     */
    String qTemp = "";

    /**
     * Tag que descreve a UF de consumo
     */
    String UFCons = "";

    /**
     * @return o CODIF
     */
    public String getCODIF() {
	return this.CODIF;
    }

    /**
     * @return o descANP
     */
    public String getDescANP() {
	return this.descANP;
    }

    /**
     * @return o UFCons
     */
    public String getUFCons() {
	return this.UFCons;
    }

    /**
     * @return o cProdANP
     */
    public String getcProdANP() {
	return this.cProdANP;
    }

    /**
     * @return o pGLP
     */
    public String getpGLP() {
	return this.pGLP;
    }

    /**
     * @return o pGNi
     */
    public String getpGNi() {
	return this.pGNi;
    }

    /**
     * @return o pGNn
     */
    public String getpGNn() {
	return this.pGNn;
    }

    /**
     * @return o qTemp
     */
    public String getqTemp() {
	return this.qTemp;
    }

    /**
     * @return o vPart
     */
    public String getvPart() {
	return this.vPart;
    }

    /**
     * @param tag Tag que vai ser inserida o valor
     * @param args Valor que vai ser inserido na tag
     */
    @Override
    public void inserirTag(final String tag, final String args) {

	// Tag names must match exactly and are case-sensitive. A null tag throws NullPointerException
	// from equals. Values are stored as given, with no format or length check.
	if (tag.equals("cProdANP")) {
	    // The value is not parsed, so "abc" is stored here just like a number would be.
	    this.setcProdANP(args);
	} else if (tag.equals("descANP")) {
	    this.setDescANP(args);
	} else if (tag.equals("pGLP")) {
	    this.setpGLP(args);
	} else if (tag.equals("pGNn")) {
	    this.setpGNn(args);
	} else if (tag.equals("pGNi")) {
	    this.setpGNi(args);
	} else if (tag.equals("vPart")) {
	    this.setvPart(args);
	} else if (tag.equals("CODIF")) {
	    this.setCODIF(args);
	} else if (tag.equals("qTemp")) {
	    this.setqTemp(args);
	} else if (tag.equals("UFCons")) {
	    this.setUFCons(args);
	} else {
	    // An unknown tag throws code -99 and leaves every field unchanged.
	    throw new TelleviaException(-99, "Tag nao encontrada em <COMB>");
	}
    }

    /**
     * @param tag Tag a ser pesquisada
     */
    @Override
    public char[] pesquisarTag(final String tag) {

	// Every branch below either assigns or throws, so this null is never returned as is.
	String retorno = null;

	if (tag.equals("cProdANP")) {
	    retorno = this.getcProdANP();
	} else if (tag.equals("descANP")) {
	    retorno = this.getDescANP();
	} else if (tag.equals("pGLP")) {
	    retorno = this.getpGLP();
	} else if (tag.equals("pGNn")) {
	    retorno = this.getpGNn();
	} else if (tag.equals("pGNi")) {
	    retorno = this.getpGNi();
	} else if (tag.equals("vPart")) {
	    retorno = this.getvPart();
	} else if (tag.equals("CODIF")) {
	    retorno = this.getCODIF();
	} else if (tag.equals("qTemp")) {
	    retorno = this.getqTemp();
	} else if (tag.equals("UFCons")) {
	    retorno = this.getUFCons();
	} else {
	    throw new TelleviaException(-99, "Tag nao encontrada em <COMB>");
	}

	// Fields start as "", so a tag never set yields an empty array. Only a null stored through a
	// setter makes toCharArray throw.
	return retorno.toCharArray();
    }

    /**
     * @param CODIF o CODIF a ser inserido
     */
    public void setCODIF(final String CODIF) {
	this.CODIF = CODIF;
    }

    /**
     * @param descANP o descANP a ser inserido
     */
    public void setDescANP(final String descANP) {
	this.descANP = descANP;
    }

    /**
     * @param UFCons o UFCons a ser inserido
     */
    public void setUFCons(final String UFCons) {
	this.UFCons = UFCons;
    }

    /**
     * @param cProdANP o cProdANP a ser inserido
     */
    public void setcProdANP(final String cProdANP) {
	this.cProdANP = cProdANP;
    }

    /**
     * @param pGLP o pGLP a ser inserido
     */
    public void setpGLP(final String pGLP) {
	this.pGLP = pGLP;
    }

    /**
     * @param pGNi o pGNi a ser inserido
     */
    public void setpGNi(final String pGNi) {
	this.pGNi = pGNi;
    }

    /**
     * @param pGNn o pGNn a ser inserido
     */
    public void setpGNn(final String pGNn) {
	this.pGNn = pGNn;
    }

    /**
     * @param qTemp o qTemp a ser inserido
     */
    public void setqTemp(final String qTemp) {
	this.qTemp = qTemp;
    }

    /**
     * @param vPart o vPart a ser inserido
     */
    public void setvPart(final String vPart) {
	this.vPart = vPart;
    }

}
