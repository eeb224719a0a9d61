/*
 * Holds the thirteen string values of an <ICMS51> element and lets generic code set and read them
 * by tag name. inserirTag passes the value to the setter whose field has the same name as the tag,
 * and pesquisarTag returns that field's text as a fresh char array. Both recognise exactly the
 * same thirteen names, compared case-sensitively, and throw TelleviaException with code -99 for
 * anything else. Values are kept as raw strings with no parsing, rounding or range checks, so any
 * text is accepted.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public  class Icms51Auxiliar extends Tags 
{
 
     /**
      * All fields default to the empty string, so tags never inserted, such as pDif, read back as
      * a zero-length array.
      */
     String orig    = "";
     String CST     = "";
     String modBC   = "";
     String pRedBC  = "";
     String vBC     = "";
     String pICMS   = "";
     String vICMSOp = "";
     String pDif    = "";
     String vICMSDif= "";
     String vICMS   = "";
     String vBCFCP  = "";
     String pFCP    = "";
     String vFCP    = "";
    
    
    
    public String getCST() {
        return CST;
    }

    public String getModBC() {
        return modBC;
    }

    public String getorig() {
        return orig;
    }

    public String getpDif() {
        return pDif;
    }

    public String getpFCP() {
        return pFCP;
    }

    public String getpICMS() {
        return pICMS;
    }

    public String getpRedBC() {
        return pRedBC;
    }

    public String getvBC() {
        return vBC;
    }

    public String getvBCFCP() {
        return vBCFCP;
    }

    public String getvFCP() {
        return vFCP;
    }

    public String getvICMS() {
        return vICMS;
    }

    public String getvICMSDif() {
        return vICMSDif;
    }

    public String getvICMSOp() {
        return vICMSOp;
    }
    
    /**
     * Tests names one by one and returns at the first match, so each call sets at most one field,
     * and inserting "vICMS" twice keeps only the second value. The check order differs from the
     * field order but does not change the result, since the names are all distinct.
     */
    @Override    
    public void inserirTag(String strTag,    String strTagValue) 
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
        if (strTag.equals("modBC")) 
        {
            setModBC(strTagValue);
            return;
        } 
        if (strTag.equals("vBC")) 
        {
            setvBC(strTagValue);
            return;
        } 
        if (strTag.equals("pICMS")) 
        {
            setpICMS(strTagValue);
            return;
        } 
        if (strTag.equals("vICMS")) 
        {
            setvICMS(strTagValue);
            return;
        } 
        if (strTag.equals("pRedBC")) 
        {
            setpRedBC(strTagValue);
            return;
        } 
        
        if (strTag.equals("vICMSOp")) 
        {
            setvICMSOp(strTagValue);
            return;
        } 
        
        if (strTag.equals("pDif")) 
        {
            setpDif(strTagValue);
            return;
        } 
        if (strTag.equals("vICMSDif")) 
        {
            setvICMSDif(strTagValue);
            return;
        } 
        if (strTag.equals("vBCFCP")) 
        {
            setvBCFCP(strTagValue);
            return;
        } 
        if (strTag.equals("pFCP")) 
        {
            setpFCP(strTagValue);
            return;
        } 
        if (strTag.equals("vFCP")) 
        {
            setvFCP(strTagValue);
            return;
        } 
               
       // Reached only when none of the thirteen names matched; nothing is stored in that case.
       throw new TelleviaException(-99,"Tag nao encontrada em <ICMS51>");
    }

    /**
     * Example: after inserirTag("pICMS", "18.00"), a call with "pICMS" returns the five chars 1,
     * 8, ., 0, 0, while "PICMS" throws because the comparison is case-sensitive.
     */
    @Override
    public char[] pesquisarTag(String strTag) 
    {

        // The else branch throws, so this starting value is never returned as a result.
        String strRet="";
        if (strTag.equals("orig")) 
        {
        strRet = getorig();
        } 
        else if (strTag.equals("CST")) 
        {
        strRet = getCST();
        } 
        
        else if (strTag.equals("modBC")) 
        {
        strRet = getModBC();
        } 
        
        else if (strTag.equals("vBC")) 
        {
        strRet = getvBC();
        } 
        
        else if (strTag.equals("pICMS")) 
        {
        strRet = getpICMS();
        } 
        else if (strTag.equals("vICMS")) 
        {
        strRet = getvICMS();
        } 
        else if (strTag.equals("pRedBC")) 
        {
        strRet = getpRedBC();
        } 
        
        else if (strTag.equals("vICMSOp")) 
        {
        strRet = getvICMSOp();
        } 
        else if (strTag.equals("pDif")) 
        {
        strRet = getpDif();
        } 
        else if (strTag.equals("vICMSDif")) 
        {
        strRet = getvICMSDif();
        } 
        else if (strTag.equals("vBCFCP")) 
        {
        strRet = getvBCFCP();
        } 
        else if (strTag.equals("pFCP")) 
         {
        strRet = getpFCP();
        }
        else if (strTag.equals("vFCP")) 
        {
        strRet = getvFCP();
        } 
        else
        {
          throw new TelleviaException(-99,"Tag nao encontrada em <ICMS51>");
        }   
        // A field set to null through inserirTag or a setter makes this line throw
        // NullPointerException.
        return strRet.toCharArray();
    }
    
    
     /**
      * Direct setters take any string, including null, with no name lookup.
      */
     public void setCST(String CST) {
        this.CST = CST;
    }

    public void setModBC(String modBC) {
        this.modBC = modBC;
    }

    public void setorig(String orig) {
        this.orig = orig;
    }

    public void setpDif(String pDif) {
        this.pDif = pDif;
    }

    public void setpFCP(String pFCP) {
        this.pFCP = pFCP;
    }

    public void setpICMS(String pICMS) {
        this.pICMS = pICMS;
    }

    public void setpRedBC(String pRedBC) {
        this.pRedBC = pRedBC;
    }

    public void setvBC(String vBC) {
        this.vBC = vBC;
    }

    public void setvBCFCP(String vBCFCP) {
        this.vBCFCP = vBCFCP;
    }

    public void setvFCP(String vFCP) {
        this.vFCP = vFCP;
    }

    public void setvICMS(String vICMS) {
        this.vICMS = vICMS;
    }

    public void setvICMSDif(String vICMSDif) {
        this.vICMSDif = vICMSDif;
    }

    public void setvICMSOp(String vICMSOp) {
        this.vICMSOp = vICMSOp;
    }
}
