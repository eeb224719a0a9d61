/*
 * Keeps the one VersaoNT value of the NT group: inserirTag stores it, pesquisarTag returns it as
 * chars, and any other tag throws TelleviaException -99.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * CONFIGURACAO\NT: the technical note version of the layout (15002, 400, ...).
 */
public class NT extends Tags {

    /**
     * Starts empty, so a read before any insert gives an empty array.
     */
    private String VersaoNT = "";

    @Override
    public void inserirTag(String tag, String valor) {
        if (!tag.equals("VersaoNT"))
            throw new TelleviaException(-99, "Tag nao encontrada em <NT>");
        VersaoNT = valor;
    }

    @Override
    public char[] pesquisarTag(String tag) {
        if (!tag.equals("VersaoNT"))
            throw new TelleviaException(-99, "Tag nao encontrada em <NT>");
        return VersaoNT.toCharArray();
    }
}
