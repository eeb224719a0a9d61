/*
 * Holds three text values that are written by tag name through inserirTag, or directly through the
 * setters, and read back by tag name through pesquisarTag as a char array. A lookup before any
 * write gives an empty array rather than failing.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class MsgPromocional extends Tags {

    private String imprimir;

    private String titulo;

    private String qtdlinhas;

    {//inicializa variaveis vazias
        // Empty strings, not null, keep toCharArray in pesquisarTag from throwing
        // NullPointerException for fields never set.
        this.imprimir   ="";
        this.titulo     ="";
        this.qtdlinhas  ="";
    }

    public String getImprimir() {
        return imprimir;
    }

    public String getQtdLinhas() {
        return qtdlinhas;
    }

    public String getTitulo() {
        return titulo;
    }

    @Override
    public void inserirTag(String tag, String valor) {
        // Tag names start with a capital letter, unlike the fields. For example, "qtdlinhas" or
        // "QTDLINHAS" is rejected with TelleviaException.
        if(tag.equals("Imprimir"))
            setImprimir(valor);
        else if(tag.equals("Titulo"))
            setTitulo(valor);
        else if(tag.equals("QtdLinhas"))
            setQtdLinhas(valor);
        else
            throw new TelleviaException("Tag nao encontrada em <MSGPROMOCIONAL>");
    }

    @Override
    public char[] pesquisarTag(String tag) {
        // Matches the same capitalized names as inserirTag, so "QtdLinhas" returns qtdlinhas. Each
        // call builds a new array, so editing it leaves the field unchanged.
        if (tag.equals("Imprimir"))
            return getImprimir().toCharArray();
        else if (tag.equals("Titulo"))
            return getTitulo().toCharArray();
        else if (tag.equals("QtdLinhas"))
            return getQtdLinhas().toCharArray();
        else
            throw new TelleviaException("Tag nao encontrada em <MSGPROMOCIONAL>");
    }

    /**
     * Stores the value as given, including null, and skips the tag-name check. A null stored here
     * makes a later pesquisarTag throw NullPointerException.
     */
    public void setImprimir(String imprimir) {
        this.imprimir = imprimir;
    }

    public void setQtdLinhas(String qtdlinhas) {
        this.qtdlinhas = qtdlinhas;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }
}
