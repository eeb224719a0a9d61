/*
 * Builds the ICMS00 tax group: an origin digit, a two-digit CST and a rate with two decimals,
 * serialized in that order. The validating constructor pads the rate first, then checks all three
 * values. It assigns them only if every check passes, throwing TelleviaCheckedException with code
 * -99 otherwise.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Root
@Order(elements = { "Orig", "CST", "pICMS" })
public class Icms00 {

	@Element(required = false)
	private String Orig;

	@Element(required = false)
	private String CST;

	@Element(required = false)
	private String pICMS;

	public Icms00() {
	}

	public Icms00(String orig, String cst, String pICMS)
			throws TelleviaCheckedException {

		String pICMSAux = trataParametro(pICMS);

		validaParametros(orig, cst, pICMSAux);

		this.Orig = orig;
		this.CST = cst;
		this.pICMS = pICMSAux;
	}
	
	// Placeholder with origin "0" and CST "00"; pICMS stays null.
	public Icms00(boolean ensuraConsistencyDatail) {
		Orig = "0";
		CST = "00";
	}

	private String trataParametro(String pICMS) {

		// The comma becomes a dot, and one to three integer digits get two decimals: "7" becomes
		// "7.00" and "12,5" becomes "12.50". Input such as "1234" or "7.125" passes unchanged and
		// fails validation.
		pICMS = pICMS.replace(',', '.');

		if (pICMS.matches("\\d{1,3}")) {
			pICMS = pICMS.concat(".00");
		} else {
			if (pICMS.matches("\\d{1,3}\\.\\d")) {
				pICMS = pICMS.concat("0");
			}
		}

		return pICMS;
	}

	private void validaParametros(String orig, String cst,
			String pICMS)
			throws TelleviaCheckedException {

		if (!orig.matches("\\d"))
			throw new TelleviaCheckedException(-99,
					"Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (Orig).");

		if (!cst.matches("\\d{2}"))
			throw new TelleviaCheckedException(-99,
					"Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (CST).");

		if (!pICMS.matches("\\d{1,3}\\.\\d{2}"))
			throw new TelleviaCheckedException(-99,
					"Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (pICMS)");
	}

	// Restores the same defaults as the flag constructor but never touches pICMS, so a null rate
	// stays out of the output.
	public void completaXml() {

		if (null == Orig)
			Orig = "0";

		if (null == CST)
			CST = "00";
	}

	public String getCST() {
		return CST;
	}

	public String getOrig() {
		return Orig;
	}

	public String getpICMS() {
		return pICMS;
	}

	public void setCST(String cST) {
		CST = cST;
	}

	public void setOrig(String orig) {
		Orig = orig;
	}

	public void setpICMS(String pICMS) {
		this.pICMS = pICMS;
	}
}
