/*
 * Stores four strings under the names "Homologacao", "Producao", "ChaveConsultaHomologacao" and
 * "ChaveConsultaProducao", the same set PA and PB use, with <PE> in the exception message. Writes
 * go through inserirTag or the setters, and reads go through pesquisarTag or the getters.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class PE extends Tags {

    /**
     * Variaveis de tag PE
     *
     * @see #getHomoPE
     * @see #getProdPE
     * @see #getChaveConHomoPE
     * @see #getChaveConProdPE
     */
    private String homoPE;
    private String prodPE;
    private String chaveConHomoPE;
    private String chaveConProdPE;

    {//inicializa variaveis vazias
        // Runs before any constructor body, so even a freshly built object holds "" in each field
        // and pesquisarTag gives a zero-length array.
        this.homoPE         ="";
        this.prodPE         ="";
        this.chaveConHomoPE ="";
        this.chaveConProdPE ="";
    }

    public String getChaveConHomoPE() {
        return chaveConHomoPE;
    }

    public String getChaveConProdPE() {
        return chaveConProdPE;
    }

    public String getHomoPE() {
        return homoPE;
    }

    public String getProdPE() {
        return prodPE;
    }

    @Override
    public void inserirTag(String tag, String valor) {
        // "Producao" fills prodPE and "ChaveConsultaProducao" fills chaveConProdPE. Names are
        // case-sensitive, and an unknown name throws TelleviaException.
        if(tag.equals("Homologacao"))
            setHomoPE(valor);
        else if(tag.equals("Producao"))
            setProdPE(valor);
        else if(tag.equals("ChaveConsultaHomologacao"))
            setChaveConHomoPE(valor);
        else if(tag.equals("ChaveConsultaProducao"))
            setChaveConProdPE(valor);
        else
            throw new TelleviaException("Tag nao encontrada em <PE>");
    }

    @Override
    public char[] pesquisarTag(String tag) {
        // Returns a fresh copy from toCharArray: a stored "ab" gives {'a','b'}, and changing that
        // array leaves the field as it was. Matching is exact, so "producao" throws
        // TelleviaException.
        if(tag.equals("Homologacao"))
            return getHomoPE().toCharArray();
        else if(tag.equals("Producao"))
            return getProdPE().toCharArray();
        else if(tag.equals("ChaveConsultaHomologacao"))
            return getChaveConHomoPE().toCharArray();
        else if(tag.equals("ChaveConsultaProducao"))
            return getChaveConProdPE().toCharArray();
        else
            throw new TelleviaException("Tag nao encontrada em <PE>");
    }

    public void setChaveConHomoPE(String chaveConHomoPE) {
        this.chaveConHomoPE = chaveConHomoPE;
    }

    public void setChaveConProdPE(String chaveConProdPE) {
        this.chaveConProdPE = chaveConProdPE;
    }

    /**
     * No validation is done. A null stored here later makes pesquisarTag("Homologacao") fail with
     * NullPointerException.
     */
    public void setHomoPE(String homoPE) {
        this.homoPE = homoPE;
    }

    public void setProdPE(String prodPE) {
        this.prodPE = prodPE;
    }
}
