/*
 * Holds an origin digit and a two-digit CST, which Simple XML writes in the order Orig, CST. The
 * validating constructor throws code -99 for any other length, so "00" as Orig fails. The boolean
 * constructor and completaXml supply the same defaults, "0" and "40", and completaXml fills only
 * the fields that are still null.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Root
@Order(elements = { "Orig", "CST" })
public class Icms40 {

	@Element(required = false)
	private String Orig;

	@Element(required = false)
	private String CST;

	public Icms40() {
	}

	// Orig must be one digit and CST two digits; no rate is carried.
	public Icms40(String orig, String cst) throws TelleviaCheckedException {

		if (!orig.matches("\\d"))
			throw new TelleviaCheckedException(-99,
					"Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (Orig).");

		if (!cst.matches("\\d{2}"))
			throw new TelleviaCheckedException(-99,
					"Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (CST).");

		this.Orig = orig;
		this.CST = cst;
	}

	// Placeholder with Orig "0" and CST "40".
	public Icms40(boolean ensuraConsistencyDatail) {
		Orig = "0";
		CST = "40";
	}

	// Each field is defaulted separately: with Orig "2" and CST null, the result is "2" and "40".
	public void completaXml() {

		if (null == Orig)
			Orig = "0";

		if (null == CST)
			CST = "40";
	}

	public String getCST() {
		return CST;
	}

	public String getOrig() {
		return Orig;
	}

	public void setCST(String cST) {
		CST = cST;
	}

	public void setOrig(String orig) {
		Orig = orig;
	}
}
