/*
 * Keeps the text of the fifteen child tags accepted under <ICMSPart> and exposes them by name.
 * inserirTag sends a name to its setter, and pesquisarTag sends the same name to its getter,
 * returning the stored string as a char array. An unknown name makes either method throw a
 * TelleviaException built from the message alone. Values are stored exactly as given, with no
 * conversion.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class IcmsPartAuxiliar extends Tags {

    /**
     * All fields start as "", so reading a tag that was never inserted gives an empty char array.
     * Package-private access lets same-package code read and write them directly.
     */
    String orig = "";
    String CST = "";
    String modBC = "";
    String vBC = "";
    String pRedBC = "";
    String pICMS = "";
    String vICMS = "";
    String modBCST = "";
    String pMVAST = "";
    String pRedBCST = "";
    String vBCST = "";
    String pICMSST = "";
    String vICMSST = "";
    String pBCOp = "";
    String UFST = "";

    public String getCST() {
        return CST;
    }

    public String getModBC() {
        return modBC;
    }

    public String getModBCST() {
        return modBCST;
    }

    public String getUFST() {
        return UFST;
    }

    public String getorig() {
        return orig;
    }

    public String getpBCOp() {
        return pBCOp;
    }

    public String getpICMS() {
        return pICMS;
    }

    public String getpICMSST() {
        return pICMSST;
    }

    public String getpMVAST() {
        return pMVAST;
    }

    public String getpRedBC() {
        return pRedBC;
    }

    public String getpRedBCST() {
        return pRedBCST;
    }

    public String getvBC() {
        return vBC;
    }

    public String getvBCST() {
        return vBCST;
    }

    public String getvICMS() {
        return vICMS;
    }

    public String getvICMSST() {
        return vICMSST;
    }

    /**
     * Case-sensitive equals picks the one setter whose name matches tag; a second call with the
     * same tag overwrites the first value. For example, inserirTag("UFST", "SP") stores "SP",
     * while "ufst" throws. A null tag throws NullPointerException.
     */
    @Override
    public void inserirTag(String tag, String dado){
        if(tag.equals("orig")){
            setorig(dado);
        }else if(tag.equals("CST")){
            setCST(dado);
        }else if(tag.equals("modBC")){
            setModBC(dado);
        }else if(tag.equals("vBC")){
            setvBC(dado);
        }else if(tag.equals("pICMS")){
            setpICMS(dado);
        }else if(tag.equals("vICMS")){
            setvICMS(dado);
        }else if(tag.equals("modBCST")){
            setModBCST(dado);
        }else if(tag.equals("pMVAST")){
            setpMVAST(dado);
        }else if(tag.equals("pRedBCST")){
            setpRedBCST(dado);
        }else if(tag.equals("vBCST")){
            setvBCST(dado);
        }else if(tag.equals("pICMSST")){
            setpICMSST(dado);
        }else if(tag.equals("vICMSST")){
            setvICMSST(dado);
        }else if(tag.equals("pRedBC")){
            setpRedBC(dado);
        }else if(tag.equals("pBCOp")){
            setpBCOp(dado);
        }else if(tag.equals("UFST")){
            setUFST(dado);
        }else{
            // Reached only when no accepted name matched, so nothing has been stored when the
            // exception is raised.
            throw new TelleviaException("Tag nao encontrada em <ICMSPart>");
        }
    }

    /**
     * Accepts the same fifteen names as inserirTag and returns a newly allocated char array of the
     * stored value. With pBCOp set to "50.00", the result is the five chars '5','0','.','0','0'.
     */
    @Override
    public char[] pesquisarTag(String tag){
        String buffer;
        if(tag.equals("orig")){
            buffer = getorig();
        }else if(tag.equals("CST")){
            buffer = getCST();
        }else if(tag.equals("modBC")){
            buffer = getModBC();
        }else if(tag.equals("vBC")){
            buffer = getvBC();
        }else if(tag.equals("pICMS")){
            buffer = getpICMS();
        }else if(tag.equals("vICMS")){
            buffer = getvICMS();
        }else if(tag.equals("modBCST")){
            buffer = getModBCST();
        }else if(tag.equals("pMVAST")){
            buffer = getpMVAST();
        }else if(tag.equals("pRedBCST")){
            buffer = getpRedBCST();
        }else if(tag.equals("vBCST")){
            buffer = getvBCST();
        }else if(tag.equals("pICMSST")){
            buffer = getpICMSST();
        }else if(tag.equals("vICMSST")){
            buffer = getvICMSST();
        }else if(tag.equals("pRedBC")){
            buffer = getpRedBC();
        }else if(tag.equals("pBCOp")){
            buffer = getpBCOp();
        }else if(tag.equals("UFST")){
            buffer = getUFST();
        }else{
            throw new TelleviaException("Tag nao encontrada em <ICMSPart>");
        }
        // A null stored through a setter makes this throw NullPointerException, whereas the ""
        // defaults give an empty array.
        return buffer.toCharArray();
    }

    /**
     * Setters store their argument unchecked, null included.
     */
    public void setCST(String CST) {
        this.CST = CST;
    }

    public void setModBC(String modBC) {
        this.modBC = modBC;
    }

    public void setModBCST(String modBCST) {
        this.modBCST = modBCST;
    }

    public void setUFST(String UFST) {
        this.UFST = UFST;
    }

    public void setorig(String orig) {
        this.orig = orig;
    }

    public void setpBCOp(String pBCOp) {
        this.pBCOp = pBCOp;
    }

    public void setpICMS(String pICMS) {
        this.pICMS = pICMS;
    }

    public void setpICMSST(String pICMSST) {
        this.pICMSST = pICMSST;
    }

    public void setpMVAST(String pMVAST) {
        this.pMVAST = pMVAST;
    }

    public void setpRedBC(String pRedBC) {
        this.pRedBC = pRedBC;
    }

    public void setpRedBCST(String pRedBCST) {
        this.pRedBCST = pRedBCST;
    }

    public void setvBC(String vBC) {
        this.vBC = vBC;
    }

    public void setvBCST(String vBCST) {
        this.vBCST = vBCST;
    }

    public void setvICMS(String vICMS) {
        this.vICMS = vICMS;
    }

    public void setvICMSST(String vICMSST) {
        this.vICMSST = vICMSST;
    }
}
