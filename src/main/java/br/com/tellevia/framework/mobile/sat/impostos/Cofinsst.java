/*
 * Models the COFINS ST tax group as a Simple XML element with four optional string children,
 * written in the order vBC, pCOFINS, qBCProd, vAliqProd. The validating constructor normalizes and
 * checks the two rate inputs. completaDadosImposto later adds the base and quantity values.
 * completaXml replaces null rate fields with empty strings before serialization.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Root
@Order(elements = { "vBC", "pCOFINS", "qBCProd", "vAliqProd" })
public class Cofinsst {

	@Element(required = false)
	private String vBC;

	@Element(required = false)
	private String pCOFINS;
	
	@Element(required = false)
	private String qBCProd;

	@Element(required = false)
	private String vAliqProd;

	public Cofinsst() {
	}

	// Either pCOFINS or vAliqProd must carry a value. When pCOFINS is empty only vAliqProd is
	// checked, otherwise only pCOFINS is, and both empty throws. Padding runs before validation so
	// short input such as "0,5" passes as "0.5000".
	public Cofinsst(String pCOFINS, String vAliqProd)
			throws TelleviaCheckedException {
		
		if(!pCOFINS.isEmpty()){
			pCOFINS = trataParametropCOFINS(pCOFINS);
		}

		if(!vAliqProd.isEmpty()){
			vAliqProd = trataParametrovAliqProd(vAliqProd);
		}

		validaParametros(pCOFINS, vAliqProd);

		this.pCOFINS = pCOFINS;
		this.vAliqProd = vAliqProd;
	}
	
	public Cofinsst(boolean ensuraConsistencyDatail){
		pCOFINS = "";
		vAliqProd = "";
	}

	private String trataParametropCOFINS(String pCOFINSAux) {

		// Commas become dots, then a rate of the form 0.x with one to three decimals is
		// right-padded to four, e.g. "0,76" becomes "0.7600". Anything else, such as "1.5", is
		// returned unchanged and rejected by validaParametros.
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

	private String trataParametrovAliqProd(String vAliqProdAux) {

		// Pads to four decimals after up to eleven integer digits: "3" becomes "3.0000" and "3,25"
		// becomes "3.2500". Values of any other shape pass through unchanged and fail validation.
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

	private void validaParametros(String pCOFINS, String vAliqProd)
			throws TelleviaCheckedException {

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

	// vBC takes the value passed as vICMS. Call this after construction, since neither constructor
	// sets vBC or qBCProd.
	public void completaDadosImposto(String qBCProd, String vICMS) {
		setvBC(vICMS);
		
		this.qBCProd = qBCProd;
	}

	// A null element is left out when required is false, while an empty string is written as an
	// empty element, so this keeps both rate elements present in the output.
	public void completaXml(){
		
		if(null == pCOFINS)
			pCOFINS = "";
		
		if(null == vAliqProd)
			vAliqProd = "";
		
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
