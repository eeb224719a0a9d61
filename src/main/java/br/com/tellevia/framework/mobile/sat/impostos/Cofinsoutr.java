/*
 * Holds the CST, base, percentage rate and per-unit rate of one tax entry, which Simple XML writes
 * in the order CST, vBC, pCOFINS, qBCProd, vAliqProd. The three-argument constructor normalizes
 * the two rates, then validates and stores CST, pCOFINS and vAliqProd. completaDadosImposto fills
 * vBC and qBCProd afterwards. completaXml replaces a null in any of the three constructor fields
 * with "" and leaves vBC and qBCProd as they are.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Root
@Order(elements = { "CST", "vBC", "pCOFINS", "qBCProd", "vAliqProd" })
public class Cofinsoutr {

	@Element(required = false)
	private String CST;

	@Element(required = false)
	private String vBC;

	@Element(required = false)
	private String pCOFINS;

	@Element(required = false)
	private String qBCProd;

	@Element(required = false)
	private String vAliqProd;

	public Cofinsoutr() {
	}

	// As in Cofinsst, an empty pCOFINS makes vAliqProd the value that is validated.
	public Cofinsoutr(String cst, String pCOFINS, String vAliqProd)
			throws TelleviaCheckedException {

		// An empty pCOFINS is kept empty because it selects the per-unit branch in
		// validaParametros. A null argument throws a NullPointerException here.
		if(!pCOFINS.isEmpty()){
			pCOFINS = trataParametropCOFINS(pCOFINS);
		}

		if(!vAliqProd.isEmpty()){
			vAliqProd = trataParametrovAliqProd(vAliqProd);
		}

		// Validation sees the normalized values, so "0,5" passes as "0.5000". CST is checked
		// exactly as given.
		validaParametros(cst, pCOFINS, vAliqProd);

		this.CST = cst;
		this.pCOFINS = pCOFINS;
		this.vAliqProd = vAliqProd;
	}

	public Cofinsoutr(boolean ensuraConsistencyDatail){
		CST = "";
		pCOFINS = "";
		vAliqProd = "";
	}

	// Accepts a comma as the decimal point and pads a rate with integer part 0 to four decimals.
	// "0,65" becomes "0.65", matches the two-decimal pattern and returns "0.6500". Any other
	// value, such as "1.5" or "0.12345", comes back with only the comma replaced.
	private String trataParametropCOFINS(String pCOFINSAux) {

		pCOFINSAux = pCOFINSAux.replace(',', '.');

		if (pCOFINSAux.matches("0\\.\\d")) {
			pCOFINSAux = pCOFINSAux.concat("000");
		} else {
			if (pCOFINSAux.matches("0\\.\\d{2}")) {
				pCOFINSAux = pCOFINSAux.concat("00");
			} else {
				if (pCOFINSAux.matches("0\\.\\d{3}")) {
					pCOFINSAux = pCOFINSAux.concat("0");
				}
			}
		}
		return pCOFINSAux;
	}

	// Pads a per-unit rate with up to 11 integer digits to four decimals. "7" becomes "7.0000",
	// and "12,3" becomes "12.3" and then "12.3000". A 12-digit integer matches no pattern and is
	// returned unchanged.
	private String trataParametrovAliqProd(String vAliqProdAux) {

		vAliqProdAux = vAliqProdAux.replace(',', '.');

		if (vAliqProdAux.matches("\\d{1,11}")) {
			vAliqProdAux = vAliqProdAux.concat(".0000");
		} else {
			if (vAliqProdAux.matches("\\d{1,11}\\.\\d")) {
				vAliqProdAux = vAliqProdAux.concat("000");
			} else {
				if (vAliqProdAux.matches("\\d{1,11}\\.\\d{2}")) {
					vAliqProdAux = vAliqProdAux.concat("00");
				} else {
					if (vAliqProdAux.matches("\\d{1,11}\\.\\d{3}")) {
						vAliqProdAux = vAliqProdAux.concat("0");
					}
				}
			}
		}
		return vAliqProdAux;
	}

	private void validaParametros(String cst, String pCOFINS, String vAliqProd)
			throws TelleviaCheckedException {

		if (!cst.matches("\\d{2}"))
			throw new TelleviaCheckedException(-99,
					"Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (CST).");

		// When pCOFINS is non-empty, only pCOFINS is checked, so vAliqProd can hold any value,
		// including "".
		if (pCOFINS.isEmpty()) {
			if (!vAliqProd.matches("\\d{1,11}\\.\\d{4}"))
				throw new TelleviaCheckedException(-99,
						"Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (vAliqProd).");
		} else {
			if (!pCOFINS.matches("0\\.\\d{4}"))
				throw new TelleviaCheckedException(-99,
						"Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (pCOFINS).");
		}
	}

	// vBC is filled from the vICMS argument.
	public void completaDadosImposto(String qBCProd, String vICMS) {
		setvBC(vICMS);

		this.qBCProd = qBCProd;
	}

	public void completaXml(){

		if(null == CST)
			CST = "";

		if(null == pCOFINS)
			pCOFINS = "";

		if(null == vAliqProd)
			vAliqProd = "";
	}

	public String getCST() {
		return CST;
	}

	public String getpCOFINS() {
		return pCOFINS;
	}

	public String getqBCProd() {
		return qBCProd;
	}

	public String getvAliqProd() {
		return vAliqProd;
	}

	public String getvBC() {
		return vBC;
	}

	public void setCST(String cST) {
		CST = cST;
	}

	public void setpCOFINS(String pCOFINS) {
		this.pCOFINS = pCOFINS;
	}

	public void setqBCProd(String qBCProd) {
		this.qBCProd = qBCProd;
	}

	public void setvAliqProd(String vAliqProd) {
		this.vAliqProd = vAliqProd;
	}

	public void setvBC(String vBC) {
		this.vBC = vBC;
	}
}
