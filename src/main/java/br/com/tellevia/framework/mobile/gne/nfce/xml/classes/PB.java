/*
 * Accepts the same four tag names as PA and keeps them in its own four fields, naming <PB> in the
 * exception for an unknown name. Values enter through inserirTag or the setters and leave through
 * pesquisarTag or the getters. No method touches more than one field, so the four values stay
 * independent of each other.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class PB extends Tags {

    /**
     * Variaveis de tag PB
     *
     * @see #getHomoPB
     * @see #getProdPB
     * @see #getChaveConHomoPB
     * @see #getChaveConProdPB
     */
    private String homoPB;
    /**
     * Like homoPB, these start as "" in the initializer below and change only through their
     * setters.
     */
    private String prodPB;
    private String chaveConHomoPB;
    private String chaveConProdPB;

    {//inicializa variaveis vazias
        this.homoPB         ="";
        this.prodPB         ="";
        this.chaveConHomoPB ="";
        this.chaveConProdPB ="";
    }

    public String getChaveConHomoPB() {
        return chaveConHomoPB;
    }

    public String getChaveConProdPB() {
        return chaveConProdPB;
    }

    public String getHomoPB() {
        return homoPB;
    }

    public String getProdPB() {
        return prodPB;
    }

    @Override
    public void inserirTag(String tag, String valor) {
        // "Homologacao" fills homoPB and "ChaveConsultaHomologacao" fills chaveConHomoPB. Names
        // match exactly, and anything else throws TelleviaException without changing a field.
        if(tag.equals("Homologacao"))
            setHomoPB(valor);
        else if(tag.equals("Producao"))
            setProdPB(valor);
        else if(tag.equals("ChaveConsultaHomologacao"))
            setChaveConHomoPB(valor);
        else if(tag.equals("ChaveConsultaProducao"))
            setChaveConProdPB(valor);
        else
            throw new TelleviaException("Tag nao encontrada em <PB>");
    }

    @Override
    public char[] pesquisarTag(String tag) {
        // Tests names in the same order as inserirTag. Each name matches only one branch, so the
        // order does not change the result. A tag added to inserirTag needs a branch here too, or
        // reading it back throws TelleviaException.
        if(tag.equals("Homologacao"))
            return getHomoPB().toCharArray();
        else if(tag.equals("Producao"))
            return getProdPB().toCharArray();
        else if(tag.equals("ChaveConsultaHomologacao"))
            return getChaveConHomoPB().toCharArray();
        else if(tag.equals("ChaveConsultaProducao"))
            return getChaveConProdPB().toCharArray();
        else
            throw new TelleviaException("Tag nao encontrada em <PB>");
    }

    public void setChaveConHomoPB(String chaveConHomoPB) {
        this.chaveConHomoPB = chaveConHomoPB;
    }

    public void setChaveConProdPB(String chaveConProdPB) {
        this.chaveConProdPB = chaveConProdPB;
    }

    /**
     * Accepts null as is. A later pesquisarTag("Homologacao") would then throw
     * NullPointerException from toCharArray.
     */
    public void setHomoPB(String homoPB) {
        this.homoPB = homoPB;
    }

    public void setProdPB(String prodPB) {
        this.prodPB = prodPB;
    }
}
