/*
 * Holds a CST and a per-unit rate for one tax entry, which Simple XML writes in the order CST,
 * qBCProd, vAliqProd. The two-argument constructor normalizes and validates the rate, then stores
 * CST and vAliqProd. completaDadosImposto sets qBCProd later, and completaXml replaces a null CST
 * or vAliqProd with "".
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Root
@Order(elements = {"CST", "qBCProd", "vAliqProd"})
public class Cofinsqtde {

	@Element(required = false)
	private String CST;

	@Element(required = false)
	private String qBCProd;

	@Element(required = false)
	private String vAliqProd;

	public Cofinsqtde(){

	}

	// The rate per unit is normalized before validation, so "0,5" is stored as "0.5000".
	public Cofinsqtde(String cst, String vAliqProd) throws TelleviaCheckedException{

		// Runs with no emptiness check, so an empty rate stays "" and is rejected as vAliqProd. A
		// null rate throws a NullPointerException from replace.
		vAliqProd = trataParametro(vAliqProd);

		validaParametros(cst, vAliqProd);

		this.CST = cst;
		this.vAliqProd = vAliqProd;
	}

	public Cofinsqtde(boolean ensuraConsistencyDatail){
		CST = "";
		vAliqProd = "";
	}

	// Replaces a comma with a dot and pads one to three decimals, or none, to four: "3" gives
	// "3.0000" and "3,45" gives "3.4500". A value with more than 11 integer digits or more than
	// three decimals comes back with only the comma replaced and then fails validation unless it
	// already has four decimals.
	private String trataParametro(String vAliqProdAux) {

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

	private void validaParametros(String cst, String vAliqProd) throws TelleviaCheckedException {

		if (!cst.matches("\\d{2}"))
			throw new TelleviaCheckedException(-99,
					"Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (CST).");

		// The rate must have 1 to 11 integer digits and exactly four decimals, the shape that
		// trataParametro produces.
		if (!vAliqProd.matches("\\d{1,11}\\.\\d{4}"))
			throw new TelleviaCheckedException(-99,
					"Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (vAliqProd).");
	}

	// qBCProd takes the quantity passed by Cofins.
	public void completaDadosImposto(String qBCProd){
		this.qBCProd = qBCProd;
	}

	public void completaXml(){

		if(null == CST)
			CST = "";

		if(null == vAliqProd)
			vAliqProd = "";
	}

	public String getCST() {
		return CST;
	}

	public String getqBCProd() {
		return qBCProd;
	}

	public String getvAliqProd() {
		return vAliqProd;
	}

	public void setCST(String cST) {
		CST = cST;
	}

	public void setqBCProd(String qBCProd) {
		this.qBCProd = qBCProd;
	}

	public void setvAliqProd(String vAliqProd) {
		this.vAliqProd = vAliqProd;
	}
}
