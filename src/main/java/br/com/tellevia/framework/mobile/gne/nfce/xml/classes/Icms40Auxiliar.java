/*
 * Holds the four string values of an <ICMS40> element, written by tag name through inserirTag and
 * read back as char arrays through pesquisarTag. Both accept only orig, CST, vICMSDeson and
 * motDesICMS, compared case-sensitively, each matching the field of the same name.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class Icms40Auxiliar extends Tags   
{
   

    /**
     * Fields start empty, so an unset tag reads back as a zero-length array.
     */
    String orig             ="";
    String CST              ="";
    String vICMSDeson       ="";
    String motDesICMS       ="";

   
    public String getCST() {
        return CST;
    }

    public String getMotDesICMS() {
        return motDesICMS;
    }

    public String getorig() {
        return orig;
    }

    public String getvICMSDeson() {
        return vICMSDeson;
    }

    
    /**
     * A repeated tag overwrites the earlier value, and any other name throws.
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
        if (strTag.equals("vICMSDeson")) 
        {
        setvICMSDeson(strTagValue);
        return;
        } 
        if (strTag.equals("motDesICMS")) 
        {
        setMotDesICMS(strTagValue);
        return;
        }     
        
       // Unlike the other element holders here, this throws TelleviaException with only the
       // message and no -99 code.
       throw new TelleviaException("Tag nao encontrada em <ICMS40>");
    }

    @Override
    public char[] pesquisarTag(String strTag) 
    {

        String strRet="";
        if (strTag.equals("orig")) 
        {
        strRet = getorig();
        } 
        else if (strTag.equals("CST"))
        {
        strRet = getCST();
        }   
        else if (strTag.equals("vICMSDeson")) 
        {
        strRet = getvICMSDeson();
        } 
        else if (strTag.equals("motDesICMS")) 
        {
        strRet = getMotDesICMS();
        } 
        else
        {
        // Uses the same message-only exception as inserirTag, so lookup and insert fail alike on
        // an unknown name.
        throw new TelleviaException("Tag nao encontrada em <ICMS40>");
        }   
        
        return strRet.toCharArray();
    }
    
    
    
    public void setCST(String CST) {
        this.CST = CST;
    }

    public void setMotDesICMS(String motDesICMS) {
        this.motDesICMS = motDesICMS;
    }

    public void setorig(String orig) {
        this.orig = orig;
    }

    public void setvICMSDeson(String vICMSDeson) {
        this.vICMSDeson = vICMSDeson;
    }
    
    
}
