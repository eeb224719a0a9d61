/*
 * Keeps four string values, each tied to one tag name: "Homologacao", "Producao",
 * "ChaveConsultaHomologacao" or "ChaveConsultaProducao". inserirTag writes and pesquisarTag reads
 * by these same names, while the getters and setters reach the fields directly.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class PA extends Tags {

    private String homoPA;

    private String prodPA;

    private String chaveConHomoPA;

    private String chaveConProdPA;

    {//inicializa variaveis vazias
        // Starting each field at "" means pesquisarTag returns an empty array for a tag never
        // inserted, not an exception.
        this.homoPA         ="";
        this.prodPA         ="";
        this.chaveConHomoPA ="";
        this.chaveConProdPA ="";
    }

    public String getChaveConHomoPA() {
        return chaveConHomoPA;
    }

    public String getChaveConProdPA() {
        return chaveConProdPA;
    }

    public String getHomoPA() {
        return homoPA;
    }

    public String getProdPA() {
        return prodPA;
    }

    @Override
    public void inserirTag(String tag, String valor) {
        // Picks the field only by exact, case-sensitive name and stores the value as given, with
        // no check. Any other name throws TelleviaException.
        if(tag.equals("Homologacao"))
            setHomoPA(valor);
        else if (tag.equals("Producao"))
            setProdPA(valor);
        else if (tag.equals("ChaveConsultaHomologacao"))
            setChaveConHomoPA(valor);
        else if (tag.equals("ChaveConsultaProducao"))
            setChaveConProdPA(valor);
        else
            throw new TelleviaException("Tag nao encontrada em <PA>");
    }

    @Override
    public char[] pesquisarTag(String tag) {
        // Mirrors inserirTag's names one for one. For example, after inserirTag("Producao", "x")
        // this returns {'x'}. Each call builds a new array, and an unknown or differently cased
        // name throws TelleviaException.
        if (tag.equals("Homologacao"))
            return getHomoPA().toCharArray();
        else if (tag.equals("Producao"))
            return getProdPA().toCharArray();
        else if (tag.equals("ChaveConsultaHomologacao"))
            return getChaveConHomoPA().toCharArray();
        else if (tag.equals("ChaveConsultaProducao"))
            return getChaveConProdPA().toCharArray();
        else
            throw new TelleviaException("Tag nao encontrada em <PA>");
    }

    /**
     * Sets the field with no check. A null passed here later makes
     * pesquisarTag("ChaveConsultaHomologacao") throw NullPointerException.
     */
    public void setChaveConHomoPA(String chaveConHomoPA) {
        this.chaveConHomoPA = chaveConHomoPA;
    }

    public void setChaveConProdPA(String chaveConProdPA) {
        this.chaveConProdPA = chaveConProdPA;
    }

    public void setHomoPA(String homoPA) {
        this.homoPA = homoPA;
    }

    public void setProdPA(String prodPA) {
        this.prodPA = prodPA;
    }
}
