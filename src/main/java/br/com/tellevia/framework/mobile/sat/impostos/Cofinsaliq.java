package br.com.tellevia.framework.mobile.sat.impostos;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Root
@Order(elements = {"CST", "vBC", "pCOFINS"})
public class Cofinsaliq {

	@Element(required = false)
	private String vBC;

	@Element(required = false)
	private String CST;

	@Element(required = false)
	private String pCOFINS;
	
	public Cofinsaliq(){
		
	}
	
	// This constructor skips validation and leaves pCOFINS null.
	public Cofinsaliq(String cst){
		this.CST = cst;
	}
	
	// The rate is normalized before validation, so "0,65" is stored as "0.6500".
	public Cofinsaliq(String cst, String ppis) throws TelleviaCheckedException{

		ppis = trataParametro(ppis);
		
		validaParametros(cst, ppis);
		
		this.CST = cst;
		this.pCOFINS = ppis; 
	}
	
	public Cofinsaliq(boolean ensuraConsistencyDatail){
		CST = "";
		pCOFINS = "";
	}
	
	private String trataParametro(String pCOFINSAux) {
		
		pCOFINSAux = pCOFINSAux.replace(',', '.');
		
		//trata input de 0,1 para 0.1000
		if (pCOFINSAux.matches("0\\.\\d")) {
			pCOFINSAux = pCOFINSAux.concat("000");
		} else {
			//trata input de 0,12 para 0.1200
			if (pCOFINSAux.matches("0\\.\\d{2}")) {
				pCOFINSAux = pCOFINSAux.concat("00");
			} else {
				//trata input de 0,123 para 0.1230
				if (pCOFINSAux.matches("0\\.\\d{3}")) {
					pCOFINSAux = pCOFINSAux.concat("0");
				}
			}
		}		
		
		return pCOFINSAux;
	}

	// CST must be two digits. pCOFINS must be "0." followed by exactly four digits, so a rate of 1 or
	// more, or five decimals, throws code -99.
	private void validaParametros(String cst, String ppis) throws TelleviaCheckedException {
		
		if (!cst.matches("\\d{2}"))
			throw new TelleviaCheckedException(-99,
					"Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (CST).");
		
		if (!ppis.matches("0\\.\\d{4}"))
			throw new TelleviaCheckedException(-99,
					"Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (pCOFINS).");
	}
	
	// vBC takes the vICMS value passed by Cofins.
	public void completaDadosImposto(String vICMS){
		setvBC(vICMS);
	}
	
	// vBC is not defaulted and may stay null.
	public void completaXml(){
		
		if(null == CST)
			CST = "";
		
		if(null == pCOFINS)
			pCOFINS = "";
	}

	public String getCST() {
		return CST;
	}

	public String getpCOFINS() {
		return pCOFINS;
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

	public void setvBC(String vBC) {
		this.vBC = vBC;
	}
	
	

}
