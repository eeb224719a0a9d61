/*
 * Holds the raw text of the twenty-one child tags accepted under <ICMS70> and exposes them by tag
 * name through the two overridden Tags methods. inserirTag routes a name to its setter and
 * pesquisarTag routes the same name to its getter, so a value written under a name is read back
 * under that same name. Both reject any other name with a TelleviaException carrying code -99.
 * Values are kept exactly as passed in, with no parsing or checking, so "100" and "100.00" stay
 * distinct.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class Icms70Auxiliar extends Tags {

    /**
     * Every field starts as the empty string, so a tag that was never inserted reads back through
     * pesquisarTag as a zero-length char array instead of failing. The fields are package-private,
     * so classes in this package can also reach them without the setters.
     */
    String orig = "";
    String CST = "";
    String modBC = "";
    String pRedBC = "";
    String vBC = "";
    String pICMS = "";
    String vICMS = "";
    String vBCFCP = "";
    String pFCP = "";
    String vFCP = "";
    String modBCST = "";
    String pMVAST = "";
    String pRedBCST = "";
    String vBCST = "";
    String pICMSST = "";
    String vICMSST = "";
    String vBCFCPST = "";
    String pFCPST = "";
    String vFCPST = "";
    String vICMSDeson = "";
    String motDesICMS = "";

    public String getCST() {
        return CST;
    }

    public String getModBC() {
        return modBC;
    }

    public String getModBCST() {
        return modBCST;
    }

    public String getmotDesICMS() {
        return motDesICMS;
    }

    public String getorig() {
        return orig;
    }

    public String getpFCP() {
        return pFCP;
    }

    public String getpFCPST() {
        return pFCPST;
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

    public String getvBCFCP() {
        return vBCFCP;
    }

    public String getvBCFCPST() {
        return vBCFCPST;
    }

    public String getvBCST() {
        return vBCST;
    }

    public String getvFCP() {
        return vFCP;
    }

    public String getvFCPST() {
        return vFCPST;
    }

    public String getvICMS() {
        return vICMS;
    }

    public String getvICMSDeson() {
        return vICMSDeson;
    }

    public String getvICMSST() {
        return vICMSST;
    }

    /**
     * Compares tag with case-sensitive equals against each accepted name and stores dado through
     * the matching setter. The names are all distinct, so at most one branch runs. Calling it
     * again with the same tag overwrites the earlier value. For example, inserirTag("vBC",
     * "150.00") sets vBC to "150.00", while "VBC" or "vbc" falls through to the exception. A null
     * tag throws NullPointerException at the first equals call.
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
        }else if(tag.equals("vBCFCP")){
            setvBCFCP(dado);
        }else if(tag.equals("pFCP")){
            setpFCP(dado);
        }else if(tag.equals("vFCP")){
            setvFCP(dado);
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
        }else if(tag.equals("vBCFCPST")){
            setvBCFCPST(dado);
        }else if(tag.equals("pFCPST")){
            setpFCPST(dado);
        }else if(tag.equals("vFCPST")){
            setvFCPST(dado);
        }else if(tag.equals("pRedBC")){
            setpRedBC(dado);
        }else if(tag.equals("vICMSDeson")){
            setvICMSDeson(dado);
        }else if(tag.equals("motDesICMS")){
            setmotDesICMS(dado);
        }else{
            // An unknown name is not ignored: the caller gets a TelleviaException with code -99,
            // and no field has been changed.
            throw new TelleviaException(-99, "Tag nao encontrada em <ICMS70>");
        }
    }

    /**
     * Mirrors inserirTag: the same names select the getter, and the chosen string is returned
     * through toCharArray as a newly allocated array, so editing the result leaves the stored
     * value unchanged. After inserirTag("pICMS", "18.00"), pesquisarTag("pICMS") returns the five
     * chars '1','8','.','0','0'.
     */
    @Override
    public char[] pesquisarTag(String tag){
        // Every branch except the throwing else assigns this, so it is always set before
        // toCharArray runs.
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
        }else if(tag.equals("vBCFCP")){
            buffer = getvBCFCP();
        }else if(tag.equals("pFCP")){
            buffer = getpFCP();
        }else if(tag.equals("vFCP")){
            buffer = getvFCP();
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
        }else if(tag.equals("vBCFCPST")){
            buffer = getvBCFCPST();
        }else if(tag.equals("pFCPST")){
            buffer = getpFCPST();
        }else if(tag.equals("vFCPST")){
            buffer = getvFCPST();
        }else if(tag.equals("pRedBC")){
            buffer = getpRedBC();
        }else if(tag.equals("vICMSDeson")){
            buffer = getvICMSDeson();
        }else if(tag.equals("motDesICMS")){
            buffer = getmotDesICMS();
        }else{
            throw new TelleviaException(-99, "Tag nao encontrada em <ICMS70>");
        }
        // If inserirTag or a setter stored null in the chosen field, this call throws
        // NullPointerException. The empty-string defaults give an empty array instead.
        return buffer.toCharArray();
    }

    /**
     * Each setter stores its argument as given, null included, with no trimming or validation.
     * inserirTag uses these setters for every name it accepts.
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

    public void setmotDesICMS(String motDesICMS) {
        this.motDesICMS = motDesICMS;
    }

    public void setorig(String orig) {
        this.orig = orig;
    }

    public void setpFCP(String pFCP) {
        this.pFCP = pFCP;
    }

    public void setpFCPST(String pFCPST) {
        this.pFCPST = pFCPST;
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

    public void setvBCFCP(String vBCFCP) {
        this.vBCFCP = vBCFCP;
    }

    public void setvBCFCPST(String vBCFCPST) {
        this.vBCFCPST = vBCFCPST;
    }

    public void setvBCST(String vBCST) {
        this.vBCST = vBCST;
    }

    public void setvFCP(String vFCP) {
        this.vFCP = vFCP;
    }

    public void setvFCPST(String vFCPST) {
        this.vFCPST = vFCPST;
    }

    public void setvICMS(String vICMS) {
        this.vICMS = vICMS;
    }

    public void setvICMSDeson(String vICMSDeson) {
        this.vICMSDeson = vICMSDeson;
    }

    public void setvICMSST(String vICMSST) {
        this.vICMSST = vICMSST;
    }
}
