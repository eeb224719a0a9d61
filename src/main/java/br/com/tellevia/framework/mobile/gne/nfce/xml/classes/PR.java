package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Takes the same four tag names as PA, PB, PE and PI, stored in its own fields with no check on
 * the values.
 */
public class PR extends Tags {

    /**
     * Variaveis de tag PR
     *
     * @see #getHomoPR
     * @see #getProdPR
     * @see #getChaveConHomoPR
     * @see #getChaveConProdPR
     */
    private String homoPR;
    private String prodPR;
    private String chaveConHomoPR;
    private String chaveConProdPR;

    {//inicializa variaveis vazias
        // Empty defaults let every tag be read before it is set, giving an empty array.
        this.homoPR         ="";
        this.prodPR         ="";
        this.chaveConHomoPR ="";
        this.chaveConProdPR ="";
    }

    public String getChaveConHomoPR() {
        return chaveConHomoPR;
    }

    public String getChaveConProdPR() {
        return chaveConProdPR;
    }

    public String getHomoPR() {
        return homoPR;
    }

    public String getProdPR() {
        return prodPR;
    }

    @Override
    public void inserirTag(String tag, String valor) {
        // "Homologacao" and "ChaveConsultaHomologacao" go to different fields, and names must
        // match exactly. Anything else throws TelleviaException with no change.
        if(tag.equals("Homologacao"))
            setHomoPR(valor);
        else if(tag.equals("Producao"))
            setProdPR(valor);
        else if(tag.equals("ChaveConsultaHomologacao"))
            setChaveConHomoPR(valor);
        else if(tag.equals("ChaveConsultaProducao"))
            setChaveConProdPR(valor);
        else
            throw new TelleviaException("Tag nao encontrada em <PR>");
    }

    @Override
    public char[] pesquisarTag(String tag) {
        // Returns a new copy of the stored characters each time. An unknown name throws
        // TelleviaException.
        if(tag.equals("Homologacao"))
            return getHomoPR().toCharArray();
        else if(tag.equals("Producao"))
            return getProdPR().toCharArray();
        else if(tag.equals("ChaveConsultaHomologacao"))
            return getChaveConHomoPR().toCharArray();
        else if(tag.equals("ChaveConsultaProducao"))
            return getChaveConProdPR().toCharArray();
        else
            throw new TelleviaException("Tag nao encontrada em <PR>");
    }

    public void setChaveConHomoPR(String chaveConHomoPR) {
        this.chaveConHomoPR = chaveConHomoPR;
    }

    public void setChaveConProdPR(String chaveConProdPR) {
        this.chaveConProdPR = chaveConProdPR;
    }

    public void setHomoPR(String homoPR) {
        this.homoPR = homoPR;
    }

    public void setProdPR(String prodPR) {
        this.prodPR = prodPR;
    }
}
