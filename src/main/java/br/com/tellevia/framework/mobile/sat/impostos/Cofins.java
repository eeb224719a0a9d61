/*
 * Holds one item's COFINS with up to six alternative groups, one set by each single-argument
 * constructor or setter, with each present group written in @Order sequence. Before an item is
 * written, completaDadosImposto hands the quantity and base to one group: with COFINSALIQ set, an
 * item of quantity 2 at 4.50 gives it vBC "9.00". completaXml makes all six groups present, adding
 * placeholder groups where none was set.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * XML output follows this order, not the order of the fields.
 */
@Root
@Order(elements = { "COFINSALIQ", "COFINSQTDE", "COFINSNT",
		"COFINSSN", "COFINSOUTR", "COFINSST" })
public class Cofins {

	// A null group is left out of the XML.
	@Element(required = false)
	private Cofinsaliq COFINSALIQ;

	@Element(required = false)
	private Cofinsqtde COFINSQTDE;

	@Element(required = false)
	private Cofinsnt COFINSNT;
	
	@Element(required = false)
	private Cofinssn COFINSSN;
	
	@Element(required = false)
	private Cofinsoutr COFINSOUTR;
	
	@Element(required = false)
	private Cofinsst COFINSST;

	public Cofins() {
	}

	// Each of these constructors sets only one group; the others stay null.
	public Cofins(Cofinsaliq cofinsAliq) {
		this.COFINSALIQ = cofinsAliq;
	}

	public Cofins(Cofinsnt cofinsNT) {
		this.COFINSNT = cofinsNT;
	}

	public Cofins(Cofinsoutr cofinsOutr) {
		this.COFINSOUTR = cofinsOutr;
	}

	public Cofins(Cofinsqtde cofinsQtde) {
		this.COFINSQTDE = cofinsQtde;
	}

	public Cofins(Cofinssn cofinsSN) {
		this.COFINSSN = cofinsSN;
	}
	
	public Cofins(Cofinsst cofinsSTAliq){
		this.COFINSST = cofinsSTAliq;
	}

	// Creates all six groups with their placeholder values.
	public Cofins(boolean ensuraConsistencyDatail){
		// Cofinsaliq(boolean), for one, ignores the flag's value and sets CST and pCOFINS to "".
		COFINSALIQ = new Cofinsaliq(ensuraConsistencyDatail);
		COFINSQTDE = new Cofinsqtde(ensuraConsistencyDatail);
		COFINSNT = new Cofinsnt(ensuraConsistencyDatail);
		COFINSSN = new Cofinssn(ensuraConsistencyDatail);
		COFINSOUTR = new Cofinsoutr(ensuraConsistencyDatail);
		COFINSST = new Cofinsst(ensuraConsistencyDatail);
	}
	
	// As in Pis, only the first group present receives the data; COFINSNT and COFINSSN never do.
	public void completaDadosImposto(String qBCProd, String vICMS){
		
		// only the first group present receives the data
		if(null != COFINSALIQ)
			COFINSALIQ.completaDadosImposto(vICMS);
		else if(null != COFINSQTDE)
			COFINSQTDE.completaDadosImposto(qBCProd);
		else if(null != COFINSOUTR)
			COFINSOUTR.completaDadosImposto(qBCProd, vICMS);
		else if(null != COFINSST)
			COFINSST.completaDadosImposto(qBCProd, vICMS);
	}
	
	// After this all six groups are non-null, whichever ones were set before.
	public void completaXml(){	
		
		// A group already present is kept and completed by its own completaXml; Cofinsaliq's, for
		// example, turns a null CST or pCOFINS into "".
		if(null == COFINSALIQ)
			COFINSALIQ = new Cofinsaliq(true);
		else
			COFINSALIQ.completaXml();
		
		if(null == COFINSQTDE)
			COFINSQTDE = new Cofinsqtde(true);
		else
			COFINSQTDE.completaXml();
		
		if(null == COFINSNT)
			COFINSNT = new Cofinsnt(true);
		else
			COFINSNT.completaXml();
			
		if(null == COFINSSN)
			COFINSSN = new Cofinssn(true);
		else
			COFINSSN.completaXml();
		
		if(null == COFINSOUTR)
			COFINSOUTR = new Cofinsoutr(true);
		else
			COFINSOUTR.completaXml();
		
		if(null == COFINSST)
			COFINSST = new Cofinsst(true);
		else
			COFINSST.completaXml();
		
	}
	
	public Cofinsaliq getCOFINSALIQ() {
		return COFINSALIQ;
	}

	public Cofinsnt getCOFINSNT() {
		return COFINSNT;
	}

	public Cofinsoutr getCOFINSOUTR() {
		return COFINSOUTR;
	}

	public Cofinsqtde getCOFINSQTDE() {
		return COFINSQTDE;
	}

	public Cofinssn getCOFINSSN() {
		return COFINSSN;
	}
	
	public Cofinsst getCOFINSST() {
		return COFINSST;
	}

	// Whatever their parameter names, these setters each replace one COFINS group.
	public void setCOFINSALIQ(Cofinsaliq pISALIQ) {
		COFINSALIQ = pISALIQ;
	}

	public void setCOFINSNT(Cofinsnt pISNT) {
		COFINSNT = pISNT;
	}

	public void setCOFINSOUTR(Cofinsoutr pISOUTR) {
		COFINSOUTR = pISOUTR;
	}

	public void setCOFINSQTDE(Cofinsqtde pISQTDE) {
		COFINSQTDE = pISQTDE;
	}

	public void setCOFINSSN(Cofinssn pISSN) {
		COFINSSN = pISSN;
	}

	public void setCOFINSST(Cofinsst pISST) {
		COFINSST = pISST;
	}
}
