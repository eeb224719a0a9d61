package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds NProc, IndProc and tpAto. Only inserirTag here limits value length, and reading and
 * setters do not.
 */
public class PROCREF extends Tags {

    /**
     * Variaveis referente a tag PROCREF.
     *
     * @see #setIndProc(String)
     * @see #setNProc(String)
     * @see #settpAto(String)
     */
    private String IndProc, NProc, tpAto;

    {//inicializa variaveis vazias
        this.IndProc ="";
        this.NProc   ="";
        this.tpAto   ="";
    }

    @Override
    public void inserirTag(String tag, String valor) {
        // A value longer than 300 characters is refused with the same TelleviaException as an
        // unknown tag, with tag and value in the message. For example, a 301-character NProc is
        // rejected and NProc keeps its old value. A null value with a known tag throws
        // NullPointerException.
        if(tag.equals("NProc") && valor.length()<=300)
            setNProc(valor);
        else if(tag.equals("IndProc") && valor.length()<=300)
            setIndProc(valor);
        else if(tag.equals("tpAto") && valor.length()<=300)
            settpAto(valor);
        else
            throw new TelleviaException("Tag nao encontrada em"
                                      + " <PROCREF> ou valor"
                                      + " inserido e invalido."
                                      + " InserirTag[" + tag + ","
                                      + valor + "]");
    }

    public String getIndProc() {
        return IndProc;
    }

    public String getNProc() {
        return NProc;
    }

    public String gettpAto() {
        return tpAto;
    }

    @Override
    public char[] pesquisarTag(String tag) {
        // Has no length check, and neither do the setters, so a value set through setNProc can
        // exceed 300 characters and is still returned here.
        if(tag.equals("NProc"))
            return getNProc().toCharArray();
        else if(tag.equals("IndProc"))
            return getIndProc().toCharArray();
        else if(tag.equals("tpAto"))
            return gettpAto().toCharArray();
        else
            throw new TelleviaException("Tag nao encontrada em <PROCREF>");
    }

    public void setIndProc(String IndProc) {
        this.IndProc = IndProc;
    }

    public void setNProc(String NProc) {
        this.NProc = NProc;
    }

    public void settpAto(String tpAto) {
        this.tpAto = tpAto;
    }
}
