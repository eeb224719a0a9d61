/*
 * Holds the CST, base, percentage rate and per-unit rate of one tax entry, which Simple XML writes
 * in the order CST, vBC, pPIS, qBCProd, vAliqProd. The three-argument constructor normalizes the
 * two rates, then validates and stores CST, pPIS and vAliqProd. completaDadosImposto fills vBC and
 * qBCProd afterwards. completaXml replaces a null in any of the three constructor fields with ""
 * and leaves vBC and qBCProd as they are.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Root
@Order(elements = { "CST", "vBC", "pPIS", "qBCProd", "vAliqProd" })
public class Pisoutr {

	@Element(required = false)
	private String CST;

	@Element(required = false)
	private String vBC;

	@Element(required = false)
	private String pPIS;

	@Element(required = false)
	private String qBCProd;

	@Element(required = false)
	private String vAliqProd;

	public Pisoutr() {
	}

	// As in Cofinsst, an empty pPIS makes vAliqProd the value that is validated.
	public Pisoutr(String cst, String pPIS, String vAliqProd)
			throws TelleviaCheckedException {

		// An empty pPIS stays empty because it selects the per-unit branch in validaParametros. A
		// null argument throws a NullPointerException here.
		if(!pPIS.isEmpty()){
			pPIS = trataParametropPIS(pPIS);
		}

		if(!vAliqProd.isEmpty()){
			vAliqProd = trataParametrovAliqProd(vAliqProd);
		}

		// Validation sees the normalized values, so "0,5" passes as "0.5000". CST is not
		// normalized.
		validaParametros(cst, pPIS, vAliqProd);

		this.CST = cst;
		this.pPIS = pPIS;
		this.vAliqProd = vAliqProd;
	}

	public Pisoutr(boolean ensuraConsistencyDatail){
		CST = "";
		pPIS = "";
		vAliqProd = "";
	}

	// Replaces a comma with a dot and pads a rate with integer part 0 to four decimals. "0,165"
	// becomes "0.165", matches the three-decimal pattern and returns "0.1650". "1.65" or "0.16500"
	// comes back with only the comma replaced.
	private String trataParametropPIS(String pPISAux) {

		pPISAux = pPISAux.replace(',', '.');

		if (pPISAux.matches("0\\.\\d")) {
			pPISAux = pPISAux.concat("000");
		} else {
			if (pPISAux.matches("0\\.\\d{2}")) {
				pPISAux = pPISAux.concat("00");
			} else {
				if (pPISAux.matches("0\\.\\d{3}")) {
					pPISAux = pPISAux.concat("0");
				}
			}
		}
		return pPISAux;
	}

	// Pads a per-unit rate with up to 11 integer digits to four decimals. "4" becomes "4.0000" and
	// "4,25" becomes "4.2500". Input with 12 integer digits matches no pattern and is returned as
	// it is.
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

	private void validaParametros(String cst, String pPIS, String vAliqProd)
			throws TelleviaCheckedException {

		if (!cst.matches("\\d{2}"))
			throw new TelleviaCheckedException(-99,
					"Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (CST).");

		// When pPIS is non-empty, only pPIS is checked, so vAliqProd can hold any value, including
		// "".
		if (pPIS.isEmpty()) {
			if (!vAliqProd.matches("\\d{1,11}\\.\\d{4}"))
				throw new TelleviaCheckedException(-99,
						"Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (vAliqProd).");
		} else {
			if (!pPIS.matches("0\\.\\d{4}"))
				throw new TelleviaCheckedException(-99,
						"Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (pPIS).");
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

		if(null == pPIS)
			pPIS = "";

		if(null == vAliqProd)
			vAliqProd = "";
	}

	public String getCST() {
		return CST;
	}

	public String getpPIS() {
		return pPIS;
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

	public void setpPIS(String pPIS) {
		this.pPIS = pPIS;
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
