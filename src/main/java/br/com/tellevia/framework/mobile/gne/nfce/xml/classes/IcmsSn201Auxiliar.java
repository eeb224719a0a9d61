/*
 * Stores the thirteen text values of the group its errors call ICMS201 and gives access to them by
 * tag name. inserirTag sends a name to the matching setter, and pesquisarTag sends it to the
 * matching getter and returns the value as a char array. Either method throws TelleviaException
 * with code -99 for any other name. No call order is needed, since every field starts as an empty
 * string and a later write replaces an earlier one.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class IcmsSn201Auxiliar extends Tags {

	/**
	 * Because the defaults are empty strings, a tag read before any write yields a zero-length
	 * array instead of failing. The fields are package-private, so same-package code can bypass
	 * the setters.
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
	String pCredSN = "";
	String vCredICMSSN = "";

	public String getCSOSN() {
		return CSOSN;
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

	public String getvCredICMSSN() {
		return vCredICMSSN;
	}

	public String getvFCPST() {
		return vFCPST;
	}

	public String getvICMSST() {
		return vICMSST;
	}

	/**
	 * Name matching is exact and case-sensitive, so "csosn" reaches the exception. A null tag
	 * throws NullPointerException at the first equals call, before any field changes.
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
		else if (tag.equals("pCredSN"))
			setpCredSN(valor);
		else if (tag.equals("vCredICMSSN"))
			setvCredICMSSN(valor);
		else {
			// Unknown names are rejected rather than ignored, and every field is left unchanged.
			throw new TelleviaException(-99,"Tag nao encontrada em <ICMS201>");

		}

	}

	/**
	 * Example: after inserirTag("pCredSN", "1.25"), this returns the chars '1', '.', '2', '5'. It
	 * accepts the same thirteen names as inserirTag and throws the same exception for any other.
	 */
	@Override
	public char[] pesquisarTag(String tag) {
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
		else if (tag.equals("pCredSN"))
			valor = getpCredSN();
		else if (tag.equals("vCredICMSSN"))
			valor = getvCredICMSSN();
		else {
			throw new TelleviaException(-99,"Tag nao encontrada em <ICMS201>");

		}

		// toCharArray gives a fresh array, so editing the result leaves the field intact. A null
		// stored through a setter would throw NullPointerException here.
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

	public void setpCredSN(String pCredSN) {
		this.pCredSN = pCredSN;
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

	public void setvCredICMSSN(String vCredICMSSN) {
		this.vCredICMSSN = vCredICMSSN;
	}

	public void setvFCPST(String vFCPST) {
		this.vFCPST = vFCPST;
	}

	public void setvICMSST(String vICMSST) {
		this.vICMSST = vICMSST;
	}

}
