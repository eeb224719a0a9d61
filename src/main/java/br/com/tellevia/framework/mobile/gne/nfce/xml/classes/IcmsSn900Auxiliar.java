/*
 * Stores the eighteen text values of the group its errors call ICMS900 and exposes them by tag
 * name. inserirTag sends each recognised name to its setter, and pesquisarTag sends it to its
 * getter and returns the value as a char array. Any other name makes either method throw
 * TelleviaException with code -99. The names cover every tag of IcmsSn201Auxiliar plus "modBC",
 * "vBC", "pRedBC", "pICMS" and "vICMS". Fields default to empty strings, so reads and writes can
 * come in any order.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class IcmsSn900Auxiliar extends Tags {

	/**
	 * Empty-string defaults let pesquisarTag return a zero-length array for a tag never written.
	 * The package-private fields can also be set directly from the same package, skipping
	 * inserirTag.
	 */
	String orig = "";
	String CSOSN = "";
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
	String vBCFCPST = "";
	String pFCPST = "";
	String vFCPST = "";
	String pCredSN = "";
	String vCredICMSSN = "";

	public String getCSOSN() {
		return CSOSN;
	}

	public String getModBC() {
		return modBC;
	}

	public String getModBCST() {
		return modBCST;
	}

	public String getorig() {
		return orig;
	}

	public String getpCredSN() {
		return pCredSN;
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

	public String getvBCFCPST() {
		return vBCFCPST;
	}

	public String getvBCST() {
		return vBCST;
	}

	public String getvCredICMSSN() {
		return vCredICMSSN;
	}

	public String getvFCPST() {
		return vFCPST;
	}

	public String getvICMS() {
		return vICMS;
	}

	public String getvICMSST() {
		return vICMSST;
	}

	/**
	 * The chain tests names in a different order from the field list, with "CSOSN" near the end.
	 * Each name is distinct, so the order does not change which setter runs. Matching is exact and
	 * case-sensitive. A null tag throws NullPointerException before any assignment, and a repeated
	 * tag overwrites the earlier value.
	 */
	@Override
	public void inserirTag(String tag, String valor) {

		if (tag.equals("orig"))
			setorig(valor);
		else if (tag.equals("modBC"))
			setModBC(valor);
		else if (tag.equals("vBC"))
			setvBC(valor);
		else if (tag.equals("pICMS"))
			setpICMS(valor);
		else if (tag.equals("vICMS"))
			setvICMS(valor);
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
		else if (tag.equals("pRedBC"))
			setpRedBC(valor);
		else if (tag.equals("CSOSN"))
			setCSOSN(valor);
		else if (tag.equals("vBCFCPST"))
			setvBCFCPST(valor);
		else if (tag.equals("pFCPST"))
			setpFCPST(valor);
		else if (tag.equals("vFCPST"))
			setvFCPST(valor);
		else if (tag.equals("pCredSN"))
			setpCredSN(valor);
		else if (tag.equals("vCredICMSSN"))
			setvCredICMSSN(valor);
		else {
			// Every field is left unchanged. For example, "vCredICMS" without the trailing SN
			// lands here.
			throw new TelleviaException(-99,"Tag nao encontrada em <ICMS900>");

		}

	}

	@Override
	public char[] pesquisarTag(String tag) {
		// Every branch that does not throw replaces this default, so it is never returned as is.
		String valor = "";
		if (tag.equals("orig"))
			valor = getorig();
		else if (tag.equals("modBC"))
			valor = getModBC();
		else if (tag.equals("vBC"))
			valor = getvBC();
		else if (tag.equals("pICMS"))
			valor = getpICMS();
		else if (tag.equals("vICMS"))
			valor = getvICMS();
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
		else if (tag.equals("pRedBC"))
			valor = getpRedBC();
		else if (tag.equals("CSOSN"))
			valor = getCSOSN();
		else if (tag.equals("vBCFCPST"))
			valor = getvBCFCPST();
		else if (tag.equals("pFCPST"))
			valor = getpFCPST();
		else if (tag.equals("vFCPST"))
			valor = getvFCPST();
		else if (tag.equals("pCredSN"))
			valor = getpCredSN();
		else if (tag.equals("vCredICMSSN"))
			valor = getvCredICMSSN();
		else {
			throw new TelleviaException(-99,"Tag nao encontrada em <ICMS900>");

		}

		// Example: with vICMS set to "12.34", pesquisarTag("vICMS") returns a new five-char array
		// that the caller can modify without touching the field. A null stored through a setter
		// would throw NullPointerException here.
		return valor.toCharArray();
	}

	/**
	 * Setters store the value exactly as passed, with no trimming, format check or null check.
	 */
	public void setCSOSN(String cSOSN2) {
		CSOSN = cSOSN2;
	}

	public void setModBC(String modBC) {
		this.modBC = modBC;
	}

	public void setModBCST(String modBCST) {
		this.modBCST = modBCST;
	}

	public void setorig(String orig2) {
		orig = orig2;
	}

	public void setpCredSN(String pCredSN) {
		this.pCredSN = pCredSN;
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

	public void setvBCFCPST(String vBCFCPST) {
		this.vBCFCPST = vBCFCPST;
	}

	public void setvBCST(String vBCST) {
		this.vBCST = vBCST;
	}

	public void setvCredICMSSN(String vCredICMSSN) {
		this.vCredICMSSN = vCredICMSSN;
	}

	public void setvFCPST(String vFCPST) {
		this.vFCPST = vFCPST;
	}

	public void setvICMS(String vICMS) {
		this.vICMS = vICMS;
	}

	public void setvICMSST(String vICMSST) {
		this.vICMSST = vICMSST;
	}

}
