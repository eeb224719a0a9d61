/*
 * Stores the eleven text values of the group its errors call ICMS202 and exposes them by tag name.
 * inserirTag routes a name to the setters, and pesquisarTag routes it to the getters and returns a
 * char array. Any other name, including "pCredSN" and "vCredICMSSN", throws TelleviaException with
 * code -99. Fields start as empty strings, so reads never depend on earlier writes.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class IcmsSn202Auxiliar extends Tags {

	/**
	 * Defaults are empty strings, not null, so an unset tag reads back as a zero-length array.
	 * Package-private access lets same-package code skip the setters.
	 */
	String orig = "";
	String CSOSN = "";
	String modBCST = "";
	String pMVAST = "";
	String pRedBCST = "";
	String vBCST = "";
	String pICMSST = "";
	String vICMSST = "";
	String vBCFCPST = "";
	String pFCPST = "";
	String vFCPST = "";

	public String getCSOSN() {
		return CSOSN;
	}

	public String getModBCST() {
		return modBCST;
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

	public String getvICMSST() {
		return vICMSST;
	}

	/**
	 * Matching is exact and case-sensitive. A repeated tag overwrites the earlier value, and a
	 * null tag throws NullPointerException before anything is stored.
	 */
	@Override
	public void inserirTag(String tag, String valor) {

		if (tag.equals("orig"))
			setorig(valor);
		else if (tag.equals("CSOSN"))
			setCSOSN(valor);
		else if (tag.equals("modBCST"))
			setModBCST(valor);
		else if (tag.equals("pMVAST"))
			setpMVAST(valor);
		else if (tag.equals("pRedBCST"))
			setpRedBCST(valor);
		else if (tag.equals("vBCST"))
			setvBCST(valor);
		else if (tag.equals("pICMSST"))
			setpICMSST(valor);
		else if (tag.equals("vICMSST"))
			setvICMSST(valor);
		else if (tag.equals("vBCFCPST"))
			setvBCFCPST(valor);
		else if (tag.equals("pFCPST"))
			setpFCPST(valor);
		else if (tag.equals("vFCPST"))
			setvFCPST(valor);
		else {
			throw new TelleviaException(-99,"Tag nao encontrada em <ICMS202>");

		}

	}

	@Override
	public char[] pesquisarTag(String tag) {
		// Each branch that does not throw replaces this empty default before the return.
		String valor = "";

		if (tag.equals("orig"))
			valor = getorig();
		else if (tag.equals("CSOSN"))
			valor = getCSOSN();
		else if (tag.equals("modBCST"))
			valor = getModBCST();
		else if (tag.equals("pMVAST"))
			valor = getpMVAST();
		else if (tag.equals("pRedBCST"))
			valor = getpRedBCST();
		else if (tag.equals("vBCST"))
			valor = getvBCST();
		else if (tag.equals("pICMSST"))
			valor = getpICMSST();
		else if (tag.equals("vICMSST"))
			valor = getvICMSST();
		else if (tag.equals("vBCFCPST"))
			valor = getvBCFCPST();
		else if (tag.equals("pFCPST"))
			valor = getpFCPST();
		else if (tag.equals("vFCPST"))
			valor = getvFCPST();
		else {
			// No field is read or changed on this path.
			throw new TelleviaException(-99,"Tag nao encontrada em <ICMS202>");

		}

		// Example: with vFCPST set to "0.50", pesquisarTag("vFCPST") returns a new four-char
		// array. A null stored through a setter would throw NullPointerException here.
		return valor.toCharArray();
	}

	public void setCSOSN(String cSOSN2) {
		CSOSN = cSOSN2;
	}

	public void setModBCST(String modBCST) {
		this.modBCST = modBCST;
	}

	public void setorig(String orig2) {
		orig = orig2;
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

	public void setvICMSST(String vICMSST) {
		this.vICMSST = vICMSST;
	}

}
