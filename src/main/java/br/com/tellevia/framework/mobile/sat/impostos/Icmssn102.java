/*
 * Holds an origin digit and a three-digit CSOSN, which Simple XML writes in the order Orig, CSOSN.
 * The validating constructor throws code -99 when Orig is not exactly one digit or CSOSN is not
 * exactly three, so "102" passes but "12" fails. A null argument throws a NullPointerException
 * instead. completaXml sets any null field to "", as the boolean constructor does.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Root
@Order(elements = { "Orig", "CSOSN" })
public class Icmssn102 {

	@Element(required = false)
	private String Orig;

	@Element(required = false)
	private String CSOSN;

	public Icmssn102() {
	}

	// Orig must be one digit and CSOSN three digits; no rate is carried.
	public Icmssn102(String orig, String csosn) throws TelleviaCheckedException {

		if (!orig.matches("\\d"))
			throw new TelleviaCheckedException(-99,
					"Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (Orig).");

		if (!csosn.matches("\\d{3}"))
			throw new TelleviaCheckedException(-99,
					"Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (CSOSN).");

		this.Orig = orig;
		this.CSOSN = csosn;
	}

	// Placeholder with empty Orig and CSOSN, as in Icmssn900.
	public Icmssn102(boolean ensuraConsistencyDatail) {
		Orig = "";
		CSOSN = "";
	}

	// Unlike Icms40, the default here is "" rather than a code value.
	public void completaXml() {

		if (null == Orig)
			Orig = "";

		if (null == CSOSN)
			CSOSN = "";
	}

	public String getCSOSN() {
		return CSOSN;
	}

	public String getOrig() {
		return Orig;
	}

	public void setCSOSN(String cSOSN) {
		CSOSN = cSOSN;
	}

	public void setOrig(String orig) {
		Orig = orig;
	}
}
