/*
 * Stores the two tag values accepted under <ICMS102>, orig and CSOSN, and reads them back by name
 * as char arrays. Any other name throws a TelleviaException.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class IcmsSn102Auxiliar extends Tags {

    String orig = "";
    String CSOSN = "";

    public String getCSOSN() {
        return CSOSN;
    }

    public String getorig() {
        return orig;
    }

    /**
     * Exact, case-sensitive match, and a later call overwrites the earlier value.
     */
    @Override
    public void inserirTag(String tag, String dado){
        if(tag.equals("orig")){
            setorig(dado);
        }else if(tag.equals("CSOSN")){
            setCSOSN(dado);
        }else{
            throw new TelleviaException("Tag nao encontrada em <ICMS102>");
        }
    }

    /**
     * A tag that was never set returns an empty array because of the "" defaults.
     */
    @Override
    public char[] pesquisarTag(String tag){
        String buffer;
        if(tag.equals("orig")){
            buffer = getorig();
        }else if(tag.equals("CSOSN")){
            buffer = getCSOSN();
        }else{
            throw new TelleviaException("Tag nao encontrada em <ICMS102>");
        }
        return buffer.toCharArray();
    }

    public void setCSOSN(String CSOSN) {
        this.CSOSN = CSOSN;
    }

    public void setorig(String orig) {
        this.orig = orig;
    }
}
