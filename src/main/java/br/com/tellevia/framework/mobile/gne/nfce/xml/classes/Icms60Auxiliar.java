/*
 * Holds the thirteen string values of an <ICMS60> element behind a by-name interface: inserirTag
 * stores a value under a tag name and pesquisarTag returns it as a char array. Each accepted tag
 * name equals the name of the field it maps to. Both methods accept the same thirteen names and
 * throw TelleviaException with code -99 for any other. Nothing is parsed or validated, and there
 * is no required call order; reading before writing yields an empty array.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class Icms60Auxiliar extends Tags  
{
   

    /**
     * Because of the empty-string defaults, looking up an unset tag, for example
     * pesquisarTag("vICMSEfet") on a new object, returns a zero-length array rather than throwing.
     */
    String orig         = "";
    String CST          = "";
    String vBCSTRet     = "";
    String pST          = "";
    String vICMSSubstituto   = "";
    String vICMSSTRet   = "";
    String vBCFCPSTRet  = "";
    String pFCPSTRet    = "";
    String vFCPSTRet    = "";
    String pRedBCEfet   = "";
    String vBCEfet      = "";
    String pICMSEfet    = "";
    String vICMSEfet    = "";
    
   
    /**
     * Plain accessors, and pesquisarTag reads the fields only through these getters.
     */
    public String getCST() {
        return CST;
    }

    public String getorig() {
        return orig;
    }

    public String getpFCPSTRet() {
        return pFCPSTRet;
    }

    public String getpICMSEfet() {
        return pICMSEfet;
    }

    public String getpRedBCEfet() {
        return pRedBCEfet;
    }

    public String getpST() {
        return pST;
    }

    public String getvBCEfet() {
        return vBCEfet;
    }

    public String getvBCFCPSTRet() {
        return vBCFCPSTRet;
    }

    public String getvBCSTRet() {
        return vBCSTRet;
    }

    public String getvFCPSTRet() {
        return vFCPSTRet;
    }

    public String getvICMSEfet() {
        return vICMSEfet;
    }

    public String getvICMSSTRet() {
        return vICMSSTRet;
    }

    public String getvICMSSubstituto() {
        return vICMSSubstituto;
    }

    /**
     * Each if returns after its setter, so one call changes at most one field and a repeated tag
     * overwrites the earlier value. A null strTag throws NullPointerException at the first
     * comparison.
     */
    @Override
    public void inserirTag(String strTag, String strTagValue) 
    {
       
         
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
        if (strTag.equals("vBCSTRet")) 
        {
            setvBCSTRet(strTagValue);
            return;
        } 
        if (strTag.equals("pST")) 
        {
            setpST(strTagValue);
            return;
        } 
        // Names that share a prefix, such as vICMSSubstituto and vICMSSTRet, never clash because
        // equals compares the whole string.
        if (strTag.equals("vICMSSubstituto")) 
        {
            setvICMSSubstituto(strTagValue);
            return;
        } 
        
        if (strTag.equals("vICMSSTRet")) 
        {
            setvICMSSTRet(strTagValue);
            return;
        } 
        if (strTag.equals("vBCFCPSTRet")) 
        {
            setvBCFCPSTRet(strTagValue);
            return;
        } 
        if (strTag.equals("pFCPSTRet")) 
        {
            setpFCPSTRet(strTagValue);
            return;
        } 
        
        if (strTag.equals("vFCPSTRet")) 
        {
            setvFCPSTRet(strTagValue);
            return;
        } 
        if (strTag.equals("pRedBCEfet")) 
        {
            setpRedBCEfet(strTagValue);
            return;
        } 
        if (strTag.equals("vBCEfet")) 
        {
            setvBCEfet(strTagValue);
            return;
        } 
        if (strTag.equals("pICMSEfet")) 
        {
            setpICMSEfet(strTagValue);
            return;
        } 
        if (strTag.equals("vICMSEfet")) 
        {
            setvICMSEfet(strTagValue);
            return;
        }     
        
        
       // Reached only when no branch matched, leaving the object unchanged.
       throw new TelleviaException(-99,"Tag nao encontrada em <ICMS60>");
    }

    /**
     * Example: after inserirTag("pST", "12") this returns the two chars 1 and 2, and each call
     * builds a new array, so editing it does not alter pST.
     */
    @Override
    public char[] pesquisarTag(String strTag) {

        // Never returned as is, because every branch either overwrites it or throws.
        String strRet="";
        if (strTag.equals("orig")) 
        {
        strRet = getorig();
        } 
        else if (strTag.equals("CST")) 
        {
        strRet = getCST();
        } 
        else if (strTag.equals("vBCSTRet")) 
        {
        strRet = getvBCSTRet();
        } 
        else if (strTag.equals("pST")) 
        {
        strRet = getpST();
        } 
        else if (strTag.equals("vICMSSubstituto")) 
        {
        strRet = getvICMSSubstituto();
        } 
        else if (strTag.equals("vICMSSTRet")) 
        {
        strRet = getvICMSSTRet();
        } 
        else if (strTag.equals("vBCFCPSTRet")) 
        {
        strRet = getvBCFCPSTRet();
        } 
        else if (strTag.equals("pFCPSTRet")) 
        {
        strRet = getpFCPSTRet();
        } 
        else if (strTag.equals("vFCPSTRet")) 
        {
        strRet = getvFCPSTRet();
        } 
        else if (strTag.equals("pRedBCEfet")) 
        {
        strRet = getpRedBCEfet();
        } 
        else if (strTag.equals("vBCEfet")) 
        {
        strRet = getvBCEfet();
        } 
        else if (strTag.equals("pICMSEfet")) 
        {
        strRet = getpICMSEfet();
        } 
        else if (strTag.equals("vICMSEfet")) 
        {
        strRet = getvICMSEfet();
        } 
        else
        {
          throw new TelleviaException(-99,"Tag nao encontrada em <ICMS60>");
        }  
        
        // Throws NullPointerException if the selected field was set to null, since toCharArray is
        // called on it.
        return strRet.toCharArray();
    }
    
     /**
      * Setters store any reference, null included, without the name checks of inserirTag.
      */
     public void setCST(String CST) {
        this.CST = CST;
    }

    public void setorig(String orig) {
        this.orig = orig;
    }

    public void setpFCPSTRet(String pFCPSTRet) {
        this.pFCPSTRet = pFCPSTRet;
    }

    public void setpICMSEfet(String pICMSEfet) {
        this.pICMSEfet = pICMSEfet;
    }

    public void setpRedBCEfet(String pRedBCEfet) {
        this.pRedBCEfet = pRedBCEfet;
    }

    public void setpST(String pST) {
        this.pST = pST;
    }

    public void setvBCEfet(String vBCEfet) {
        this.vBCEfet = vBCEfet;
    }

    public void setvBCFCPSTRet(String vBCFCPSTRet) {
        this.vBCFCPSTRet = vBCFCPSTRet;
    }

    public void setvBCSTRet(String vBCSTRet) {
        this.vBCSTRet = vBCSTRet;
    }

    public void setvFCPSTRet(String vFCPSTRet) {
        this.vFCPSTRet = vFCPSTRet;
    }

    public void setvICMSEfet(String vICMSEfet) {
        this.vICMSEfet = vICMSEfet;
    }

    public void setvICMSSTRet(String vICMSSTRet) {
        this.vICMSSTRet = vICMSSTRet;
    }

    public void setvICMSSubstituto(String vICMSSubstituto) {
        this.vICMSSubstituto = vICMSSubstituto;
    }
}
