/*
 * Holds the PIS ST tax group as the serializer writes it, in the order vBC, pPIS, qBCProd,
 * vAliqProd, each left out when null. The rate fields come from a constructor that turns a comma
 * into a dot, pads the value to four decimals and then checks its format, throwing code -99 on a
 * bad value. The base fields vBC and qBCProd are filled later by completaDadosImposto. completaXml
 * then turns missing rates into empty tags.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Root
@Order(elements = { "vBC", "pPIS", "qBCProd", "vAliqProd" })
public class Pisst {

	@Element(required = false)
	private String vBC;

	@Element(required = false)
	private String pPIS;
	
	@Element(required = false)
	private String qBCProd;

	@Element(required = false)
	private String vAliqProd;

	public Pisst() {
	}

	// Which value is validated depends on pPIS: when it is empty, vAliqProd must have up to 11
	// integer digits and four decimals. Otherwise only pPIS is checked and vAliqProd is stored
	// unchecked.
	public Pisst(String pPIS, String vAliqProd)
			throws TelleviaCheckedException {
		
		if(!pPIS.isEmpty()){
			pPIS = trataParametropPIS(pPIS);
		}

		if(!vAliqProd.isEmpty()){
			vAliqProd = trataParametrovAliqProd(vAliqProd);
		}

		validaParametros(pPIS, vAliqProd);

		this.pPIS = pPIS;
		this.vAliqProd = vAliqProd;
	}
	
	// The flag is not read: both rates become "" and the base fields stay null.
	public Pisst(boolean ensuraConsistencyDatail){
		pPIS = "";
		vAliqProd = "";
	}

	private String trataParametropPIS(String pPISAux) {

		// The comma becomes a dot before matching, so "0,05" reads as "0.05" and is padded to
		// "0.0500"; a value that is already "0.0500" is left as is.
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

	private String trataParametrovAliqProd(String vAliqProdAux) {

		vAliqProdAux = vAliqProdAux.replace(',', '.');

		// For example, "12" becomes "12.0000" and "3,5" becomes "3.5000". Twelve or more integer
		// digits are returned unpadded and fail validaParametros when pPIS is empty.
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

	private void validaParametros(String pPIS, String vAliqProd)
			throws TelleviaCheckedException {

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

	// qBCProd takes the first argument and vBC the second, filling the base fields that the
	// constructors leave null.
	public void completaDadosImposto(String qBCProd, String vICMS) {
		setvBC(vICMS);
		
		this.qBCProd = qBCProd;
	}

	// Only pPIS and vAliqProd get "" for null; vBC and qBCProd keep whatever they hold.
	public void completaXml(){
		
		if(null == pPIS)
			pPIS = "";
		
		if(null == vAliqProd)
			vAliqProd = "";
		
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
