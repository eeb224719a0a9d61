package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds CST, qBCProd, vAliqProd and vPIS of <PISQTDE>. Unlike PisOutrAuxiliar it has no vBC or
 * pPIS, so those names throw TelleviaException here.
 */
public class PisQtdeAuxiliar extends Tags {

    /**
     * Armazena o conteudo da tag
     *
     * @see #getCST()
     * @see #setCST(String)
     */
    String CST;

    /**
     * Armazena o conteudo da tag
     *
     * @see #getqBCProd()
     * @see #setqBCProd(String)
     */
    String qBCProd;

    /**
     * Armazena o conteudo da tag
     *
     * @see #getvAliqProd()
     * @see #setvAliqProd(String)
     */
    String vAliqProd;

    /**
     * Armazena o conteudo da tag
     *
     * @see #getvPIS()
     * @see #setvPIS(String)
     */
    String vPIS;

    {//inicializa variaveis vazias
        // Starting at "" keeps pesquisarTag from failing on a null for a tag never inserted.
        this.CST      ="";
        this.qBCProd  ="";
        this.vAliqProd="";
        this.vPIS     ="";
    }

    public String getCST() {
        return CST;
    }

    public String getqBCProd() {
        return qBCProd;
    }

    public String getvAliqProd() {
        return vAliqProd;
    }

    public String getvPIS() {
        return vPIS;
    }

    @Override
    public void inserirTag(String tag, String valor) {
        // Exact, case-sensitive match only. Values are stored unchecked, and an unknown name
        // throws TelleviaException with no field changed.
        if(tag.equals("CST"))
            setCST(valor);
        else if(tag.equals("vPIS"))
            setvPIS(valor);
        else if(tag.equals("qBCProd"))
            setqBCProd(valor);
        else if(tag.equals("vAliqProd"))
            setvAliqProd(valor);
        else
            throw new TelleviaException("Tag nao encontrada em <PISQTDE>");
    }

    @Override
    public char[] pesquisarTag(String tag) {
        // Each call returns a fresh array, so changes to it never reach the stored value.
        if (tag.equals("CST"))
            return getCST().toCharArray();
        else if (tag.equals("vPIS"))
            return getvPIS().toCharArray();
        else if (tag.equals("qBCProd"))
            return getqBCProd().toCharArray();
        else if (tag.equals("vAliqProd"))
            return getvAliqProd().toCharArray();
        else
            throw new TelleviaException("Tag nao encontrada em <PISQTDE>");
    }

    public void setCST(String CST) {
        this.CST = CST;
    }

    public void setqBCProd(String qBCProd) {
        this.qBCProd = qBCProd;
    }

    public void setvAliqProd(String vAliqProd) {
        this.vAliqProd = vAliqProd;
    }

    public void setvPIS(String vPIS) {
        this.vPIS = vPIS;
    }


}
