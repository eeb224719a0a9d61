package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds CST, vBC, pPIS and vPIS of <PISALIQ> as strings. Amounts are neither parsed nor checked
 * against each other, so vPIS is not derived from vBC and pPIS here.
 */
public class PisAliqAuxiliar extends Tags {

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
        // Every field starts at "", so reading an unset tag gives an empty array instead of a null
        // failure.
        this.CST   ="";
        this.vBC   ="";
        this.pPIS  ="";
        this.vPIS  ="";
    }

    public String getCST() {
        return CST;
    }

    public String getpPIS() {
        return pPIS;
    }

    public String getvBC() {
        return vBC;
    }

    public String getvPIS() {
        return vPIS;
    }

    @Override
    public void inserirTag(String tag, String valor) {
        // Names match exactly and case-sensitively. Any other name throws TelleviaException and
        // keeps the previous values.
        if(tag.equals("CST"))
            setCST(valor);
        else if(tag.equals("vBC"))
            setvBC(valor);
        else if(tag.equals("pPIS"))
            setpPIS(valor);
        else if(tag.equals("vPIS"))
            setvPIS(valor);
        else
            throw new TelleviaException("Tag nao encontrada em <PISALIQ>");
    }

    @Override
    public char[] pesquisarTag(String tag) {
        // Returns a new copy of the stored characters, so editing the array does not change the
        // field.
        if (tag.equals("CST"))
            return getCST().toCharArray();
        else if (tag.equals("vBC"))
            return getvBC().toCharArray();
        else if (tag.equals("pPIS"))
            return getpPIS().toCharArray();
        else if (tag.equals("vPIS"))
            return getvPIS().toCharArray();
        else
            throw new TelleviaException("Tag nao encontrada em <PISALIQ>");
    }

    public void setCST(String CST) {
        this.CST = CST;
    }

    public void setpPIS(String pPIS) {
        this.pPIS = pPIS;
    }

    public void setvBC(String vBC) {
        this.vBC = vBC;
    }

    public void setvPIS(String vPIS) {
        this.vPIS = vPIS;
    }
}
