/*
 * Keeps the cNatOp value of the ISSQN config group: inserirTag sets it through setcNatOp,
 * pesquisarTag reads it through getcNatOp, and any other tag name throws TelleviaException -99.
 */
package br.com.tellevia.framework.mobile.gne.sat.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds the IMPOSTO\ISSQN group: the operation nature code.
 */
class ISSQN extends Tags {
    /**
     * Null until set; pesquisarTag turns null into an empty array, while getcNatOp returns the
     * null itself.
     */
    String pszcNatOp = null;

    public String getcNatOp() {
        return pszcNatOp;
    }

    public void setcNatOp(String pszcNatOp) {
        this.pszcNatOp = pszcNatOp;
    }

    @Override
    public void inserirTag(String tag, String texto) {
        if (tag.equals("cNatOp"))
            setcNatOp(texto);
        else
            throw new TelleviaException(-99, "Tag nao encontrada em <ISSQN>");
    }

    @Override
    public char[] pesquisarTag(String tag) {
        if (!tag.equals("cNatOp"))
            throw new TelleviaException(-99, "Tag nao encontrada em <ISSQN>");
        return getcNatOp() == null ? "".toCharArray() : getcNatOp().toCharArray();
    }
}
