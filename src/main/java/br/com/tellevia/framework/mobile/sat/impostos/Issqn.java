/*
 * Holds the ISSQN tax group with eight optional string elements, written in the @Order sequence,
 * which puts vDeducISSQN ahead of vBC whatever the field order. The validating constructor
 * normalizes the deduction, the rate and the municipality code, validates all seven inputs and
 * only then assigns them. vBC is never set there and comes only through setvBC. completaXml turns
 * each null field except vBC into an empty string, matching the flag constructor's placeholder.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Root
@Order(elements = { "vDeducISSQN", "vBC", "vAliq",
		"cMunFG", "cListServ", "cServTribMun",
		"cNatOp", "indIncFisc" })			
public class Issqn {

	@Element(required = false)
	private String vBC;

	@Element(required = false)
	private String vDeducISSQN;

	@Element(required = false)
	private String vAliq;

	@Element(required = false)
	private String cMunFG;
	
	@Element(required = false)
	private String cListServ;
	
	@Element(required = false)
	private String cServTribMun;

	@Element(required = false)
	private String cNatOp;
	
	@Element(required = false)
	private String indIncFisc;

	public Issqn() {
	}

	public Issqn(String vDeducISSQN, String vAliq, String cMunFG,
			String cListServ, String cServTribMun, String cNatOp,
			String indIncFisc) throws TelleviaCheckedException {

		// Normalization must come before validaParametros. The checks expect exactly two decimals,
		// a three-digit integer part on the rate and a municipality code with no hyphens.
		vDeducISSQN = trataParametrovDeducISSQN(vDeducISSQN);
		
		vAliq = trataParametrovAliq(vAliq);
		
		cMunFG = trataParametrocMunFG(cMunFG);

		validaParametros(vDeducISSQN, vAliq, cMunFG, cListServ, cServTribMun, 
				cNatOp, indIncFisc);

		this.vDeducISSQN = vDeducISSQN;
		this.vAliq = vAliq;
		this.cMunFG = cMunFG;
		this.cListServ = cListServ;
		this.cServTribMun = cServTribMun;
		this.cNatOp = cNatOp;
		this.indIncFisc = indIncFisc;
	}
	
	// Placeholder with every field except vBC set to an empty string.
	public Issqn(boolean ensuraConsistencyDatail) {	
		vDeducISSQN = "";
		vAliq = "";
		cMunFG = "";
		cListServ = "";
		cServTribMun = "";
		cNatOp = "";
		indIncFisc = "";
	}
	
	// Removes every hyphen, so "1234-567" becomes "1234567", which then satisfies the seven-digit
	// check.
	private String trataParametrocMunFG(String cMunFG) {
		
		return cMunFG.replace("-", "");	
	}
	
	private String trataParametrovAliq(String vAliq) {
		
		// Pads to three integer digits and two decimals. "5" becomes "005.00", "12.5" becomes
		// "012.50", "05.00" (SatNativo's rate codes) becomes "005.00" and "123.4" becomes
		// "123.40". Only a dot is accepted as separator here, so
		// "5,5" stays unchanged and fails validation.
		if(vAliq.matches("\\d"))
			vAliq = "00".concat(vAliq).concat(".00");
		else{
			if(vAliq.matches("\\d{2}"))
				vAliq = "0".concat(vAliq).concat(".00");
			else{
				if(vAliq.matches("\\d{3}"))
					vAliq = vAliq.concat(".00");
				else{
					if(vAliq.matches("\\d{3}\\.\\d"))
						vAliq = vAliq.concat("0");
					else{
						if(vAliq.matches("\\d\\.\\d"))
							vAliq = "00".concat(vAliq).concat("0");
						else{
							// Input with four or more integer digits or three or more decimals
							// falls through every branch unchanged and is rejected by the
							// \d{3}\.\d{2} check, e.g. "1234" or "5.125".
							if(vAliq.matches("\\d{2}\\.\\d"))
								vAliq = "0".concat(vAliq).concat("0");
							else if(vAliq.matches("\\d{2}\\.\\d{2}"))
								vAliq = "0".concat(vAliq);
							else if(vAliq.matches("\\d\\.\\d{2}"))
								vAliq = "00".concat(vAliq);
						}
					}
				}
			}
		}
		
		return vAliq;
	}

	private String trataParametrovDeducISSQN(String vDeducISSQN){
		
		// Up to thirteen integer digits gain two decimals: "150" becomes "150.00" and "150.5"
		// becomes "150.50". A comma is not converted, so "150,5" fails validation.
		if(vDeducISSQN.matches("\\d{1,13}")){
			vDeducISSQN = vDeducISSQN.concat(".00");
		}else{
			if(vDeducISSQN.matches("\\d{1,13}\\.\\d")){
				vDeducISSQN = vDeducISSQN.concat("0");
			}
		}
		
		return vDeducISSQN;
	}
	
	private void validaParametros(String vDeducISSQN, String vAliq, String cMunFG,
			String cListServ, String cServTribMun, 
			String cNatOp, String indIncFisc)
			throws TelleviaCheckedException {
	
		// Fields are checked in parameter order. The first failure throws with code -99, and its
		// message names the field.
		if (!vDeducISSQN.matches("\\d{1,13}\\.\\d{2}"))
			throw new TelleviaCheckedException(-99,
					"Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (vDeducISSQN).");
		
		if(!vAliq.matches("\\d{3}\\.\\d{2}"))
			throw new TelleviaCheckedException(-99,
					"Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (vAliq).");
		
		// cMunFG, cListServ and cServTribMun are optional, and empty strings skip their checks. A
		// present cListServ may have at most five characters and a present cServTribMun exactly
		// twenty, with no restriction on which characters.
		if(!cMunFG.isEmpty()){
			if(!cMunFG.matches("\\d{7}"))
				throw new TelleviaCheckedException(-99,
						"Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (cMunFG).");
		}
		
		if(!cListServ.isEmpty()){
			if(cListServ.length() > 5)
				throw new TelleviaCheckedException(-99,
						"Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (cListServ).");
		}
		
		if(!cServTribMun.isEmpty()){
			if(cServTribMun.length() != 20)
				throw new TelleviaCheckedException(-99,
						"Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (cServTribMun).");
		}
		
		// cNatOp and indIncFisc are always required, as two digits and one digit, so an empty
		// value fails here.
		if(!cNatOp.matches("\\d{2}"))
			throw new TelleviaCheckedException(-99,
					"Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (cNatOp).");
		
		if(!indIncFisc.matches("\\d"))
			throw new TelleviaCheckedException(-99,
					"Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (indIncFisc).");
	}

	// vBC is excluded, so an unset base stays null and its element is omitted.
	public void completaXml(){
		
		if(null == vDeducISSQN )
			vDeducISSQN = "";
		
		if(null == vAliq)
			vAliq = "";
		
		if(null == cMunFG)
			cMunFG = "";
		
		if(null == cListServ)
			cListServ = "";
		
		if(null == cServTribMun)
			cServTribMun = "";
		
		if(null == cNatOp)
			cNatOp = "";
		
		if(null == indIncFisc)
			indIncFisc = "";
		
	}
	
	public String getIndIncFisc() {
		return indIncFisc;
	}

	public String getcListServ() {
		return cListServ;
	}

	public String getcMunFG() {
		return cMunFG;
	}

	public String getcNatOp() {
		return cNatOp;
	}

	public String getcServTribMun() {
		return cServTribMun;
	}

	public String getvAliq() {
		return vAliq;
	}

	public String getvBC() {
		return vBC;
	}

	public String getvDeducISSQN() {
		return vDeducISSQN;
	}

	public void setIndIncFisc(String indIncFisc) {
		this.indIncFisc = indIncFisc;
	}

	public void setcListServ(String cListServ) {
		this.cListServ = cListServ;
	}

	public void setcMunFG(String cMunFG) {
		this.cMunFG = cMunFG;
	}

	public void setcNatOp(String cNatOp) {
		this.cNatOp = cNatOp;
	}

	public void setcServTribMun(String cServTribMun) {
		this.cServTribMun = cServTribMun;
	}

	public void setvAliq(String vAliq) {
		this.vAliq = vAliq;
	}

	public void setvBC(String vBC) {
		this.vBC = vBC;
	}

	public void setvDeducISSQN(String vDeducISSQN) {
		this.vDeducISSQN = vDeducISSQN;
	}
}
