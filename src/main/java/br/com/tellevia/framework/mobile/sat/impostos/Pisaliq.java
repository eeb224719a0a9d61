/*
 * Models the PISALIQ group, written as CST, vBC and pPIS. The two-argument constructor pads the
 * rate, validates CST and rate, and assigns both only on success, throwing
 * TelleviaCheckedException with code -99 otherwise. vBC is filled later by completaDadosImposto,
 * and completaXml empties null CST and pPIS before serialization.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Root
@Order(elements = {"CST", "vBC", "pPIS"})
public class Pisaliq {

	@Element(required = false)
	private String vBC;

	@Element(required = false)
	private String CST;

	@Element(required = false)
	private String pPIS;
	
	public Pisaliq(){
		
	}
	
	// Stores the CST as given, with no format check and no rate.
	public Pisaliq(String cst){
		this.CST = cst;
	}
	
	public Pisaliq(String cst, String ppis) throws TelleviaCheckedException{

		ppis = trataParametro(ppis);
		
		validaParametros(cst, ppis);
		
		this.CST = cst;
		this.pPIS = ppis; 
	}
	
	public Pisaliq(boolean ensuraConsistencyDatail){
		CST = "";
		pPIS = "";
	}
	
	private String trataParametro(String pPISAux) {
		
		// Commas become dots, so "0,65" is handled like "0.65".
		pPISAux = pPISAux.replace(',', '.');
		
		//trata input de 0,1 para 0.1000
		if (pPISAux.matches("0\\.\\d")) {
			pPISAux = pPISAux.concat("000");
		} else {
			//trata input de 0,12 para 0.1200
			if (pPISAux.matches("0\\.\\d{2}")) {
				pPISAux = pPISAux.concat("00");
			} else {
				//trata input de 0,123 para 0.1230
				if (pPISAux.matches("0\\.\\d{3}")) {
					pPISAux = pPISAux.concat("0");
				}
			}
		}		
		
		return pPISAux;
	}

	private void validaParametros(String cst, String ppis) throws TelleviaCheckedException {
		
		if (!cst.matches("\\d{2}"))
			throw new TelleviaCheckedException(-99,
					"Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (CST).");
		
		// The rate must be a fraction below one with exactly four decimals: "0.6500" passes, while
		// "1.6500" or "0.65001" throw.
		if (!ppis.matches("0\\.\\d{4}"))
			throw new TelleviaCheckedException(-99,
					"Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (pPIS).");
	}
	
	public void completaDadosImposto(String vICMS){
		setvBC(vICMS);
	}
	
	// vBC is left alone, so it is written only if completaDadosImposto or setvBC ran.
	public void completaXml(){
		
		if(null == CST)
			CST = "";
		
		if(null == pPIS)
			pPIS = "";
	}

	public String getCST() {
		return CST;
	}

	public String getpPIS() {
		return pPIS;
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

	public void setvBC(String vBC) {
		this.vBC = vBC;
	}
	
	

}
