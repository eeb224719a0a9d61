/*
 * Stores the thirteen text values of the group its errors call ICMSSN500 and exposes them by tag
 * name. inserirTag dispatches a name to the matching setter, and pesquisarTag dispatches it to the
 * matching getter and returns a char array. Both recognise the same thirteen names and throw
 * TelleviaException with code -99 for anything else. Only "orig" and "CSOSN" overlap with the
 * names of IcmsSn201Auxiliar, IcmsSn202Auxiliar and IcmsSn900Auxiliar, so a name like "vBCST" is
 * rejected here.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class IcmsSn500Auxiliar extends Tags {

	/**
	 * All fields begin empty, so reading an unset tag returns a zero-length array. They are
	 * package-private and can be reached from same-package code without the setters.
	 */
	String orig = "";
	String CSOSN = "";
	String vBCSTRet = "";
	String pST = "";
	String vICMSSubstituto = "";
	String vICMSSTRet = "";
	String vBCFCPSTRet = "";

	String pFCPSTRet = "";
	String vFCPSTRet = "";
	String pRedBCEfet = "";
	String vBCEfet = "";
	String pICMSEfet = "";
	String vICMSEfet = "";

	public String getCSOSN() {
		return CSOSN;
	}

	public String getOrig() {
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
	 * Names must match exactly, case included; for example, "vbcstret" throws. Writing the same
	 * tag twice keeps only the second value, and a null tag throws NullPointerException before any
	 * assignment.
	 */
	@Override
	public void inserirTag(String tag, String valor) {

		if (tag.equals("orig"))
			setOrig(valor);
		else if (tag.equals("CSOSN"))
			setCSOSN(valor);
		else if (tag.equals("vBCSTRet"))
			setvBCSTRet(valor);
		else if (tag.equals("pST"))
			setpST(valor);
		else if (tag.equals("vICMSSubstituto"))
			setvICMSSubstituto(valor);
		else if (tag.equals("vICMSSTRet"))
			setvICMSSTRet(valor);
		else if (tag.equals("vBCFCPSTRet"))
			setvBCFCPSTRet(valor);
		else if (tag.equals("pFCPSTRet"))
			setpFCPSTRet(valor);
		else if (tag.equals("vFCPSTRet"))
			setvFCPSTRet(valor);
		else if (tag.equals("pRedBCEfet"))
			setpRedBCEfet(valor);
		else if (tag.equals("vBCEfet"))
			setvBCEfet(valor);
		else if (tag.equals("pICMSEfet"))
			setpICMSEfet(valor);
		else if (tag.equals("vICMSEfet"))
			setvICMSEfet(valor);
		else {
			// Rejecting an unknown name leaves all fields as they were.
			throw new TelleviaException(-99,"Tag nao encontrada em <ICMSSN500>");

		}

	}

	@Override
	public char[] pesquisarTag(String tag) {
		// Every branch that does not throw replaces this default before it is returned.
		String valor = "";
		if (tag.equals("orig"))
			valor = getOrig();
		else if (tag.equals("CSOSN"))
			valor = getCSOSN();
		else if (tag.equals("vBCSTRet"))
			valor = getvBCSTRet();
		else if (tag.equals("pST"))
			valor = getpST();
		else if (tag.equals("vICMSSubstituto"))
			valor = getvICMSSubstituto();
		else if (tag.equals("vICMSSTRet"))
			valor = getvICMSSTRet();
		else if (tag.equals("vBCFCPSTRet"))
			valor = getvBCFCPSTRet();
		else if (tag.equals("pFCPSTRet"))
			valor = getpFCPSTRet();
		else if (tag.equals("vFCPSTRet"))
			valor = getvFCPSTRet();
		else if (tag.equals("pRedBCEfet"))
			valor = getpRedBCEfet();
		else if (tag.equals("vBCEfet"))
			valor = getvBCEfet();
		else if (tag.equals("pICMSEfet"))
			valor = getpICMSEfet();
		else if (tag.equals("vICMSEfet"))
			valor = getvICMSEfet();
		else {
			throw new TelleviaException(-99,"Tag nao encontrada em <ICMSSN500>");

		}

		// Example: after inserirTag("pST", "18.00"), pesquisarTag("pST") returns a new array of
		// five chars. A null stored through setpST or another setter would throw
		// NullPointerException on this line.
		return valor.toCharArray();
	}

	public void setCSOSN(String cSOSN2) {
		CSOSN = cSOSN2;
	}

	public void setOrig(String orig2) {
		orig = orig2;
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
