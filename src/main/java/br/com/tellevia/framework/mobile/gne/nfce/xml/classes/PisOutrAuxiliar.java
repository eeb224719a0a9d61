package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds six values of <PISOUTR>, both the vBC/pPIS pair and the qBCProd/vAliqProd pair. Each can
 * be set or left "" on its own, and nothing here requires only one pair to be filled or checks
 * vPIS against them.
 */
public class PisOutrAuxiliar extends Tags{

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
     * @see #getpPIS()
     * @see #setpPIS(String)
     */
    String pPIS;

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
     * @see #getvBC()
     * @see #setvBC(String)
     */
    String vBC;

    /**
     * Armazena o conteudo da tag
     *
     * @see #getvPIS()
     * @see #setvPIS(String)
     */
    String vPIS;

    {//inicializa variaveis vazias
        // Empty defaults let pesquisarTag read any of the six tags before it is inserted.
        this.CST      ="";
        this.vBC      ="";
        this.pPIS     ="";
        this.qBCProd  ="";
        this.vAliqProd="";
        this.vPIS     ="";
    }

    public String getCST() {
        return CST;
    }

    public String getpPIS() {
        return pPIS;
    }

    public String getqBCProd() {
        return qBCProd;
    }

    public String getvAliqProd() {
        return vAliqProd;
    }

    public String getvBC() {
        return vBC;
    }

    public String getvPIS() {
        return vPIS;
    }

    @Override
    public void inserirTag(String tag, String valor) {
        // Names are distinct, so branch order does not change the result. A tag added here must
        // also be added to pesquisarTag, or reading it back throws TelleviaException.
        if(tag.equals("CST"))
            setCST(valor);
        else if(tag.equals("vBC"))
            setvBC(valor);
        else if(tag.equals("pPIS"))
            setpPIS(valor);
        else if(tag.equals("vPIS"))
            setvPIS(valor);
        else if(tag.equals("qBCProd"))
            setqBCProd(valor);
        else if(tag.equals("vAliqProd"))
            setvAliqProd(valor);
        else
            throw new TelleviaException("Tag nao encontrada em <PISOUTR>");
    }

    @Override
    public char[] pesquisarTag(String tag) {
        // Returns a copy of the stored characters. Unknown names throw the same TelleviaException as
        // inserirTag.
        if (tag.equals("CST"))
            return getCST().toCharArray();
        else if (tag.equals("vBC"))
            return getvBC().toCharArray();
        else if (tag.equals("pPIS"))
            return getpPIS().toCharArray();
        else if (tag.equals("vPIS"))
            return getvPIS().toCharArray();
        else if (tag.equals("qBCProd"))
            return getqBCProd().toCharArray();
        else if (tag.equals("vAliqProd"))
            return getvAliqProd().toCharArray();
        else
            throw new TelleviaException("Tag nao encontrada em <PISOUTR>");
    }

    public void setCST(String CST) {
        this.CST = CST;
    }

    public void setpPIS(String pPIS) {
        this.pPIS = pPIS;
    }

    public void setqBCProd(String qBCProd) {
        this.qBCProd = qBCProd;
    }

    public void setvAliqProd(String vAliqProd) {
        this.vAliqProd = vAliqProd;
    }

    public void setvBC(String vBC) {
        this.vBC = vBC;
    }

    public void setvPIS(String vPIS) {
        this.vPIS = vPIS;
    }
}
