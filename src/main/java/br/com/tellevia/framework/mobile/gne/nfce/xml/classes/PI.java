package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Takes the same four tag names as PA, PB, PE and PR, stored in separate instance fields. Values
 * are kept as given.
 */
public class PI extends Tags {

    /**
     * Variaveis de tag PI
     *
     * @see #getHomoPI
     * @see #getProdPI
     * @see #getChaveConHomoPI
     * @see #getChaveConProdPI
     */
    private String homoPI;
    private String prodPI;
    private String chaveConHomoPI;
    private String chaveConProdPI;

    {//inicializa variaveis vazias
        // Starting at "" means pesquisarTag on a fresh object returns empty arrays for all four
        // tags.
        this.homoPI         ="";
        this.prodPI         ="";
        this.chaveConHomoPI ="";
        this.chaveConProdPI ="";
    }

    public String getChaveConHomoPI() {
        return chaveConHomoPI;
    }

    public String getChaveConProdPI() {
        return chaveConProdPI;
    }

    public String getHomoPI() {
        return homoPI;
    }

    public String getProdPI() {
        return prodPI;
    }

    @Override
    public void inserirTag(String tag, String valor) {
        // Exact, case-sensitive match only. Otherwise TelleviaException is thrown and no field is
        // touched.
        if(tag.equals("Homologacao"))
            setHomoPI(valor);
        else if(tag.equals("Producao"))
            setProdPI(valor);
        else if(tag.equals("ChaveConsultaHomologacao"))
            setChaveConHomoPI(valor);
        else if(tag.equals("ChaveConsultaProducao"))
            setChaveConProdPI(valor);
        else
            throw new TelleviaException("Tag nao encontrada em <PI>");
    }

    @Override
    public char[] pesquisarTag(String tag) {
        // Returns a copy, so changes to the array do not reach the fields. An unknown name throws
        // the same TelleviaException as inserirTag.
        if(tag.equals("Homologacao"))
            return getHomoPI().toCharArray();
        else if(tag.equals("Producao"))
            return getProdPI().toCharArray();
        else if(tag.equals("ChaveConsultaHomologacao"))
            return getChaveConHomoPI().toCharArray();
        else if(tag.equals("ChaveConsultaProducao"))
            return getChaveConProdPI().toCharArray();
        else
            throw new TelleviaException("Tag nao encontrada em <PI>");
    }

    public void setChaveConHomoPI(String chaveConHomoPI) {
        this.chaveConHomoPI = chaveConHomoPI;
    }

    public void setChaveConProdPI(String chaveConProdPI) {
        this.chaveConProdPI = chaveConProdPI;
    }

    public void setHomoPI(String homoPI) {
        this.homoPI = homoPI;
    }

    public void setProdPI(String prodPI) {
        this.prodPI = prodPI;
    }
}
