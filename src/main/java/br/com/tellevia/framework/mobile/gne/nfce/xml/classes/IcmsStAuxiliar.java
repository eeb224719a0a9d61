/*
 * Holds six string values for an ICMSST group, each starting empty. Values are written by tag name
 * through inserirTag or through the setters. pesquisarTag reads them back by tag name and returns
 * them as char arrays. Both dispatchers accept the same six exact names and throw
 * TelleviaException for any other.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class IcmsStAuxiliar extends Tags {

	/**
	 * These fields are package-private, so other classes in this package can read or write them
	 * without the accessors. The empty defaults make pesquisarTag return a zero-length array for
	 * any tag that was never set.
	 */
	String orig= "";
	String CST= "";
	String vBCSTRet= "";
	String vICMSSTRet= "";
	String vBCSTDest= "";
	String vICMSSTDest= "";
	
	public String getCST() {
		return CST;
	}
	public String getorig() {
		return orig;
	}
	public String getvBCSTDest() {
		return vBCSTDest;
	}
	public String getvBCSTRet() {
		return vBCSTRet;
	}
	public String getvICMSSTDest() {
		return vICMSSTDest;
	}
	public String getvICMSSTRet() {
		return vICMSSTRet;
	}
	/**
	 * Stores val unchecked. Tag names must match exactly, case included, or TelleviaException is
	 * thrown.
	 */
	public void inserirTag(String tag, String val) {
		if(tag.equals("orig"))
			setorig(val);
		else if(tag.equals("CST"))
			setCST(val);
		else if(tag.equals("vBCSTRet"))
			setvBCSTRet(val);
		else if(tag.equals("vICMSSTRet"))
			setvICMSSTRet(val);
		else if(tag.equals("vBCSTDest"))
			setvBCSTDest(val);
		else if(tag.equals("vICMSSTDest"))
			setvICMSSTDest(val);
		else
			throw new TelleviaException("Tag nao encontrada em <ICMSST>");
	}
	/**
	 * Returns a fresh copy from toCharArray, so editing the array leaves the stored value
	 * unchanged. A value that was set to null makes this throw NullPointerException instead.
	 */
	public char[] pesquisarTag(String tag) {
		char[] retorno;
		
		if(tag.equals("orig"))
			retorno = getorig().toCharArray();
		else if(tag.equals("CST"))
			retorno = getCST().toCharArray();
		else if(tag.equals("vBCSTRet"))
			retorno = getvBCSTRet().toCharArray();
		else if(tag.equals("vICMSSTRet"))
			retorno = getvICMSSTRet().toCharArray();
		else if(tag.equals("vBCSTDest"))
			retorno = getvBCSTDest().toCharArray();
		else if(tag.equals("vICMSSTDest"))
			retorno = getvICMSSTDest().toCharArray();
		else
			throw new TelleviaException("Tag nao encontrada em <ICMSST>"); 
		
		return retorno;
	}
	public void setCST(String cST) {
		CST = cST;
	}
	public void setorig(String orig) {
		this.orig = orig;
	}
	public void setvBCSTDest(String vBCSTDest) {
		this.vBCSTDest = vBCSTDest;
	}
	public void setvBCSTRet(String vBCSTRet) {
		this.vBCSTRet = vBCSTRet;
	}
	public void setvICMSSTDest(String vICMSSTDest) {
		this.vICMSSTDest = vICMSSTDest;
	}
	public void setvICMSSTRet(String vICMSSTRet) {
		this.vICMSSTRet = vICMSSTRet;
	}
	
	
	
}
