/*
 * Builds the ICMSSN900 tax group of an origin digit, a three-digit CSOSN and a two-decimal rate,
 * written in that order. The validating constructor pads the rate, then checks origin, CSOSN and
 * rate in turn. It throws TelleviaCheckedException with code -99 on the first mismatch and assigns
 * nothing in that case.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Root
@Order(elements = {"Orig", "CSOSN", "pICMS"})
public class Icmssn900 {

	@Element(required = false)
	private String Orig;

	@Element(required = false)
	private String CSOSN;

	@Element(required = false)
	private String pICMS;

	public Icmssn900() {
	}

	public Icmssn900(String orig, String csosn, String pICMS)
			throws TelleviaCheckedException {
		
		String pICMSAux = trataParametro(pICMS);

		validaParametros(orig, csosn, pICMSAux);

		this.Orig = orig;
		this.CSOSN = csosn;
		this.pICMS = pICMSAux;
	}
	
	// Placeholder with empty origin and CSOSN and a null pICMS. completaXml applies the same empty
	// defaults to null fields.
	public Icmssn900(boolean ensuraConsistencyDatail) {
		Orig = "";
		CSOSN = "";
	}

	private String trataParametro(String pICMS) {

		// The comma becomes a dot, then "18" becomes "18.00" and "4,5" becomes "4.50". Other
		// shapes are kept as given for validaParametros to judge.
		pICMS = pICMS.replace(',', '.');

		if (pICMS.matches("\\d{1,3}")) {
			pICMS = pICMS.concat(".00");
		}else{
			if (pICMS.matches("\\d{1,3}\\.\\d")) {
				pICMS = pICMS.concat("0");
			}
		}

		return pICMS;
	}

	private void validaParametros(String orig, String csosn, String pICMS)
			throws TelleviaCheckedException {

		if (!orig.matches("\\d"))
			throw new TelleviaCheckedException(-99,
					"Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (Orig).");

		// Exactly three digits, e.g. "900"; "90" or "9000" throw.
		if (!csosn.matches("\\d{3}"))
			throw new TelleviaCheckedException(-99,
					"Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (CSOSN).");

		if (!pICMS.matches("\\d{1,3}\\.\\d{2}"))
			throw new TelleviaCheckedException(-99,
					"Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (pICMS).");
	}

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

	public String getpICMS() {
		return pICMS;
	}

	public void setCSOSN(String cSOSN) {
		CSOSN = cSOSN;
	}

	public void setOrig(String orig) {
		Orig = orig;
	}

	public void setpICMS(String pICMS) {
		this.pICMS = pICMS;
	}
}
