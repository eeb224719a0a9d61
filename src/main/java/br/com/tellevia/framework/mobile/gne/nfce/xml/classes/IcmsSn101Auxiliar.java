/*
 * Holds the four tag values accepted under <ICMS101>: orig, CSOSN, pCredSN and vCredICMSSN.
 * inserirTag stores a value under a matching name, and pesquisarTag returns it as a char array.
 * Any other name throws a TelleviaException in both methods.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class IcmsSn101Auxiliar extends Tags {

    String orig = "";
    String CSOSN = "";
    String pCredSN = "";
    String vCredICMSSN = "";

    public String getCSOSN() {
        return CSOSN;
    }

    public String getorig() {
        return orig;
    }

    public String getpCredSN() {
        return pCredSN;
    }

    public String getvCredICMSSN() {
        return vCredICMSSN;
    }

    /**
     * Uses exact, case-sensitive matching, and a repeated tag overwrites the earlier value. A null
     * tag throws NullPointerException.
     */
    @Override
    public void inserirTag(String tag, String dado){
        if(tag.equals("orig")){
            setorig(dado);
        }else if(tag.equals("CSOSN")){
            setCSOSN(dado);
        }else if(tag.equals("pCredSN")){
            setpCredSN(dado);
        }else if(tag.equals("vCredICMSSN")){
            setvCredICMSSN(dado);
        }else{
            throw new TelleviaException("Tag nao encontrada em <ICMS101>");
        }
    }

    /**
     * Returns a new char array of the stored text. A never-set tag yields an empty array, and a
     * null value throws NullPointerException.
     */
    @Override
    public char[] pesquisarTag(String tag){
        String buffer;
        if(tag.equals("orig")){
            buffer = getorig();
        }else if(tag.equals("CSOSN")){
            buffer = getCSOSN();
        }else if(tag.equals("pCredSN")){
            buffer = getpCredSN();
        }else if(tag.equals("vCredICMSSN")){
            buffer = getvCredICMSSN();
        }else{
            throw new TelleviaException("Tag nao encontrada em <ICMS101>");
        }
        return buffer.toCharArray();
    }

    public void setCSOSN(String CSOSN) {
        this.CSOSN = CSOSN;
    }

    public void setorig(String orig) {
        this.orig = orig;
    }

    public void setpCredSN(String pCredSN) {
        this.pCredSN = pCredSN;
    }

    public void setvCredICMSSN(String vCredICMSSN) {
        this.vCredICMSSN = vCredICMSSN;
    }
}
