/*
 * Wraps the six PIS variants as optional child elements in the order PISALIQ, PISQTDE, PISNT,
 * PISSN, PISOUTR, PISST. A variant-specific constructor fills one field. completaDadosImposto
 * forwards base and quantity values to the filled variant, and completaXml finally gives every
 * missing variant a placeholder. completaDadosImposto must run before completaXml, because once
 * all six fields are non-null the chain always stops at PISALIQ.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Root
@Order(elements = { "PISALIQ", "PISQTDE", "PISNT",
		"PISSN", "PISOUTR", "PISST" })
public class Pis {

	@Element(required = false)
	private Pisaliq PISALIQ;

	@Element(required = false)
	private Pisqtde PISQTDE;

	@Element(required = false)
	private Pisnt PISNT;
	
	@Element(required = false)
	private Pissn PISSN;
	
	@Element(required = false)
	private Pisoutr PISOUTR;
	
	@Element(required = false)
	private Pisst PISST;

	public Pis() {
	}

	public Pis(Pisaliq pisAliq) {
		this.PISALIQ = pisAliq;
	}

	public Pis(Pisnt pisNT) {
		this.PISNT = pisNT;
	}

	public Pis(Pisoutr pisOutr) {
		this.PISOUTR = pisOutr;
	}

	public Pis(Pisqtde pisQtde) {
		this.PISQTDE = pisQtde;
	}

	public Pis(Pissn pisSN) {
		this.PISSN = pisSN;
	}
	
	public Pis(Pisst pisSTAliq){
		this.PISST = pisSTAliq;
	}

	// Every variant gets a placeholder built with the same flag.
	public Pis(boolean ensuraConsistencyDatail){
		PISALIQ = new Pisaliq(ensuraConsistencyDatail);
		PISQTDE = new Pisqtde(ensuraConsistencyDatail);
		PISNT = new Pisnt(ensuraConsistencyDatail);
		PISSN = new Pissn(ensuraConsistencyDatail);
		PISOUTR = new Pisoutr(ensuraConsistencyDatail);
		PISST = new Pisst(ensuraConsistencyDatail);
	}
	
	// PISNT and PISSN are not in the chain, so when only one of them is set the call changes
	// nothing. Each receiving variant takes only the arguments its own method accepts, e.g.
	// PISALIQ gets only vICMS.
	public void completaDadosImposto(String qBCProd, String vICMS){
		
		// only the first group present receives the data
		if(null != PISALIQ)
			PISALIQ.completaDadosImposto(vICMS);
		else if(null != PISQTDE)
			PISQTDE.completaDadosImposto(qBCProd);
		else if(null != PISOUTR)
			PISOUTR.completaDadosImposto(qBCProd, vICMS);
		else if(null != PISST)
			PISST.completaDadosImposto(qBCProd, vICMS);
	}
	
	// Variants that are present keep their data and only complete their own null fields. Missing
	// ones become placeholders, so all six elements are written.
	public void completaXml(){	
		
		if(null == PISALIQ)
			PISALIQ = new Pisaliq(true);
		else
			PISALIQ.completaXml();
		
		if(null == PISQTDE)
			PISQTDE = new Pisqtde(true);
		else
			PISQTDE.completaXml();
		
		if(null == PISNT)
			PISNT = new Pisnt(true);
		else
			PISNT.completaXml();
			
		if(null == PISSN)
			PISSN = new Pissn(true);
		else
			PISSN.completaXml();
		
		if(null == PISOUTR)
			PISOUTR = new Pisoutr(true);
		else
			PISOUTR.completaXml();
		
		if(null == PISST)
			PISST = new Pisst(true);
		else
			PISST.completaXml();
		
	}
	
	public Pisaliq getPISALIQ() {
		return PISALIQ;
	}

	public Pisnt getPISNT() {
		return PISNT;
	}

	public Pisoutr getPISOUTR() {
		return PISOUTR;
	}

	public Pisqtde getPISQTDE() {
		return PISQTDE;
	}

	public Pissn getPISSN() {
		return PISSN;
	}
	
	public Pisst getPISST() {
		return PISST;
	}

	public void setPISALIQ(Pisaliq pISALIQ) {
		PISALIQ = pISALIQ;
	}

	public void setPISNT(Pisnt pISNT) {
		PISNT = pISNT;
	}

	public void setPISOUTR(Pisoutr pISOUTR) {
		PISOUTR = pISOUTR;
	}

	public void setPISQTDE(Pisqtde pISQTDE) {
		PISQTDE = pISQTDE;
	}

	public void setPISSN(Pissn pISSN) {
		PISSN = pISSN;
	}

	public void setPISST(Pisst pISST) {
		PISST = pISST;
	}
}
