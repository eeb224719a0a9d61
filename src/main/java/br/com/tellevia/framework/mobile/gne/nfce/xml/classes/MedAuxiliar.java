package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds the six values of the <MED> group as plain strings, keyed by tag name through inserirTag
 * and pesquisarTag. No format, date or number check is made here.
 */
public class MedAuxiliar extends Tags {

    /**
     * Armazena o conteudo da tag
     *
     * @see #getcProdANVISA()
     * @see #setcProdANVISA(String)
     */
    String cProdANVISA;

    /**
     * Armazena o conteudo da tag
     *
     * @see #getdFab()
     * @see #setdFab(String)
     */
    String dFab;

    /**
     * Armazena o conteudo da tag
     *
     * @see #getdVal()
     * @see #setdVal(String)
     */
    String dVal;

    /**
     * Armazena o conteudo da tag
     *
     * @see #getnLote()
     * @see #setnLote(String)
     */
    String nLote;

    /**
     * Armazena o conteudo da tag
     *
     * @see #getqLote()
     * @see #setqLote(String)
     */
    String qLote;

    /**
     * Armazena o conteudo da tag
     *
     * @see #getvPMC()
     * @see #setvPMC(String)
     */
    String vPMC;

    {//inicia variaveis vazias
        // Every field starts at "", so pesquisarTag returns an empty array for a tag never
        // inserted instead of failing on a null.
        this.cProdANVISA ="";
        this.nLote       ="";
        this.qLote       ="";
        this.dFab        ="";
        this.dVal        ="";
        this.vPMC        ="";
    }

    public String getcProdANVISA() {
        return cProdANVISA;
    }

    public String getdFab() {
        return dFab;
    }

    public String getdVal() {
        return dVal;
    }

    public String getnLote() {
        return nLote;
    }

    public String getqLote() {
        return qLote;
    }

    public String getvPMC() {
        return vPMC;
    }

    @Override
    public void inserirTag(String tag, String valor) {
        // Tag names match exactly and case-sensitively, and a null tag throws
        // NullPointerException. Any other name throws TelleviaException with code -99 and leaves
        // every field unchanged.
        if(tag.equals("cProdANVISA"))
            setcProdANVISA(valor);
        else if(tag.equals("nLote"))
            setnLote(valor);
        else if(tag.equals("qLote"))
            setqLote(valor);
        else if(tag.equals("dFab"))
            setdFab(valor);
        else if(tag.equals("dVal"))
            setdVal(valor);
        else if(tag.equals("vPMC"))
            setvPMC(valor);
        else
            throw new TelleviaException(-99, "Tag nao encontrada em <MED>");
    }

    @Override
    public char[] pesquisarTag(String tag) {
        // Each call returns a new copy of the characters, so editing the array leaves the stored
        // value alone. A null stored through a setter makes this throw NullPointerException.
        if (tag.equals("cProdANVISA"))
            return getcProdANVISA().toCharArray();
        else if (tag.equals("nLote"))
            return getnLote().toCharArray();
        else if (tag.equals("qLote"))
            return getqLote().toCharArray();
        else if (tag.equals("dFab"))
            return getdFab().toCharArray();
        else if (tag.equals("dVal"))
            return getdVal().toCharArray();
        else if (tag.equals("vPMC"))
            return getvPMC().toCharArray();
        else 
            throw new TelleviaException(-99, "Tag nao encontrada em <MED>");
    }

    public void setcProdANVISA(String cProdANVISA) {
        this.cProdANVISA = cProdANVISA;
    }

    public void setdFab(String dFab) {
        this.dFab = dFab;
    }

    public void setdVal(String dVal) {
        this.dVal = dVal;
    }

    public void setnLote(String nLote) {
        this.nLote = nLote;
    }

    public void setqLote(String qLote) {
        this.qLote = qLote;
    }

    public void setvPMC(String vPMC) {
        this.vPMC = vPMC;
    }
}
