/*
 * Holds the thirteen string values of an <ICMS30> element and exposes them by tag name, so generic
 * code can fill and read it without knowing its fields. inserirTag routes a tag name to the
 * matching setter, and pesquisarTag routes it to the matching getter and returns the text as a
 * char array. Both methods accept exactly the same thirteen names, each equal to a field name, and
 * both throw TelleviaException for any other name. Values are stored as given with no parsing or
 * checks, and calls may come in any order.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class Icms30Auxiliar extends Tags   
{
   

    /**
     * Every field starts as the empty string, so a tag that was never inserted reads back as a
     * zero-length array instead of failing; for example pesquisarTag("pMVAST") on a new object
     * returns an array of length 0.
     */
    String orig      = "";
    String CST       = "";
    String modBCST   = "";
    String pMVAST    = "";
    String pRedBCST  = "";
    String vBCST     = "";
    String pICMSST   = "";
    String vICMSST   = "";
    String vBCFCPST  = "";
    String pFCPST    = "";
    String vFCPST    = "";
    String vICMSDeson = "";
    String motDesICMS = "";
    

    public String getCST() {
        return CST;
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

    public String getpFCPST() {
        return pFCPST;
    }

    public String getpICMSST() {
        return pICMSST;
    }

    public String getpMVAST() {
        return pMVAST;
    }

    public String getpRedBCST() {
        return pRedBCST;
    }

    public String getvBCFCPST() {
        return vBCFCPST;
    }

    public String getvBCST() {
        return vBCST;
    }

    public String getvFCPST() {
        return vFCPST;
    }

    public String getvICMSDeson() {
        return vICMSDeson;
    }

    public String getvICMSST() {
        return vICMSST;
    }
    
    /**
     * Matching is exact and case-sensitive, so "vbcst" is rejected while "vBCST" is stored, and a
     * second call with the same tag replaces the earlier value. A null strTag throws
     * NullPointerException at the first equals call. A null strTagValue is stored as is, and
     * pesquisarTag then throws NullPointerException for that tag when it calls toCharArray.
     */
    @Override
    public void inserirTag(String strTag, String strTagValue) 
    {
        // Each branch returns right after its setter, so the end of the chain is reached only when
        // no name matched.
        if (strTag.equals("orig")) 
        {
            setorig(strTagValue);
            return;
        } 
        if (strTag.equals("CST")) 
        {
            setCST(strTagValue);
            return;
        } 
        if (strTag.equals("modBCST")) 
        {
            setModBCST(strTagValue);
            return;
        } 
        if (strTag.equals("pMVAST")) 
        {
            setpMVAST(strTagValue);
            return;
        } 
        if (strTag.equals("pRedBCST")) 
        {
            setpRedBCST(strTagValue);
            return;
        }
        if (strTag.equals("vBCST")) 
        {
            setvBCST(strTagValue);
            return;
        } 
        if (strTag.equals("pICMSST")) 
        {
            setpICMSST(strTagValue);
            return;
        } 
        if (strTag.equals("vICMSST")) 
        {
            setvICMSST(strTagValue);
            return;
        } 

        if (strTag.equals("vBCFCPST")) 
        {
            setvBCFCPST(strTagValue);
            return;
        } 
        if (strTag.equals("pFCPST")) 
        {
            setpFCPST(strTagValue);
            return;
        }
        if (strTag.equals("vFCPST")) 
        {
            setvFCPST(strTagValue);
            return;
        } 
        if (strTag.equals("vICMSDeson")) 
        {
            setvICMSDeson(strTagValue);
            return;
        } 
        if (strTag.equals("motDesICMS")) 
        {
            setmotDesICMS(strTagValue);
            return;
        } 
        
        
       // An unknown name is reported with code -99 and the element name instead of being dropped.
       throw new TelleviaException(-99,"Tag nao encontrada em <ICMS30>");
    }

    /**
     * Mirrors inserirTag over the same thirteen names. For example, after inserirTag("vBCST",
     * "100.00") this returns the six chars 1, 0, 0, ., 0, 0; toCharArray builds a new array on
     * each call, so changing it leaves the stored string untouched.
     */
    @Override
    public char[] pesquisarTag(String strTag) {

        // Every path below either assigns a getter result or throws, so this starting value is
        // never returned.
        String strRet ="";
        if (strTag.equals("orig")) 
        {
            strRet = getorig();
        } 
        else if (strTag.equals("CST")) 
        {
            strRet = getCST();
        }
        else if (strTag.equals("modBCST")) 
        {
            strRet = getModBCST();
        } 
        else if (strTag.equals("pMVAST")) 
        {
            strRet = getpMVAST();
        } 
        else if (strTag.equals("pRedBCST")) 
        {
            strRet = getpRedBCST();
        }
        else if (strTag.equals("vBCST")) 
        {
            strRet = getvBCST();
        } 
        else if (strTag.equals("pICMSST")) 
        {
            strRet = getpICMSST();
        } 
        else if (strTag.equals("vICMSST")) 
        {
            strRet = getvICMSST();
        } 
        else if (strTag.equals("vBCFCPST")) 
        {
            strRet = getvBCFCPST();
        } 
        else if (strTag.equals("pFCPST")) 
        {
            strRet = getpFCPST();
        }
        else if (strTag.equals("vFCPST")) 
        {
            strRet = getvFCPST();
        } 
        else if (strTag.equals("vICMSDeson")) 
        {
            strRet = getvICMSDeson();
        } 
        else if (strTag.equals("motDesICMS")) 
        {
            strRet = getmotDesICMS();
        } 
        else
        {
        // Uses the same code and message as inserirTag, so a name is rejected the same way whether
        // it is written or read.
        throw new TelleviaException(-99,"Tag nao encontrada em <ICMS30>");
        }   
        return strRet.toCharArray();
    }
    
    
    
    /**
     * Setters assign the reference directly with no check, reaching the same field as inserirTag
     * but without the name lookup.
     */
    public void setCST(String CST) {
        this.CST = CST;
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

    public void setpFCPST(String pFCPST) {
        this.pFCPST = pFCPST;
    }

    public void setpICMSST(String pICMSST) {
        this.pICMSST = pICMSST;
    }

    public void setpMVAST(String pMVAST) {
        this.pMVAST = pMVAST;
    }

    public void setpRedBCST(String pRedBCST) {
        this.pRedBCST = pRedBCST;
    }

    public void setvBCFCPST(String vBCFCPST) {
        this.vBCFCPST = vBCFCPST;
    }

    public void setvBCST(String vBCST) {
        this.vBCST = vBCST;
    }

    public void setvFCPST(String vFCPST) {
        this.vFCPST = vFCPST;
    }

    public void setvICMSDeson(String vICMSDeson) {
        this.vICMSDeson = vICMSDeson;
    }

    public void setvICMSST(String vICMSST) {
        this.vICMSST = vICMSST;
    }
    
}
