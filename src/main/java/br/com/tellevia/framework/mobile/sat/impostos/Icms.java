/*
 * Wraps the four ICMS variants as optional child elements written in the order ICMS00, ICMS40,
 * ICMSSN102, ICMSSN900. Each single-argument constructor fills exactly one variant. completaXml
 * then gives every missing variant a placeholder built with the flag constructor and lets each
 * present one complete its own fields, so after it runs all four fields are non-null.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Root
@Order(elements = { "ICMS00", "ICMS40",
		"ICMSSN102", "ICMSSN900" })
public class Icms {

	@Element(required = false)
	private Icms00 ICMS00;

	@Element(required = false)
	private Icms40 ICMS40;
	
	@Element(required = false)
	private Icmssn102 ICMSSN102;	
	
	@Element(required = false)
	private Icmssn900 ICMSSN900;

	public Icms() {
	}

	public Icms(Icms00 icms00) {
		this.ICMS00 = icms00;
	}

	public Icms(Icms40 icms40) {
		this.ICMS40 = icms40;
	}
	
	public Icms(Icmssn102 icmssn102){
		this.ICMSSN102 = icmssn102;
	}
	
	public Icms(Icmssn900 icmssn900) {
		this.ICMSSN900 = icmssn900;
	}
	
	// Builds a shell with all four variants as placeholders, passing the flag through unchanged.
	public Icms(boolean ensuraConsistencyDatail) {
		ICMS00 = new Icms00(ensuraConsistencyDatail);
		ICMS40 = new Icms40(ensuraConsistencyDatail);
		ICMSSN102 = new Icmssn102(ensuraConsistencyDatail);
		ICMSSN900 = new Icmssn900(ensuraConsistencyDatail);
	}
	
	// Variants that are already filled keep their values and only get their own null fields
	// completed, so this can follow any of the single-variant constructors.
	public void completaXml() {
		
		if (null == ICMS00) {
			ICMS00 = new Icms00(true);
		} else {
			ICMS00.completaXml();
		}
		
		if (null == ICMS40) {
			ICMS40 = new Icms40(true);
		} else {
			ICMS40.completaXml();
		}
		
		if (null == ICMSSN102) {
			ICMSSN102 = new Icmssn102(true);
		} else {
			ICMSSN102.completaXml();
		}
		
		if (null == ICMSSN900) {
			ICMSSN900 = new Icmssn900(true);
		} else {
			ICMSSN900.completaXml();
		}
	}

	public Icms00 getICMS00() {
		return ICMS00;
	}

	public Icms40 getICMS40() {
		return ICMS40;
	}
	
	public Icmssn102 getICMSSN102() {
		return ICMSSN102;
	}
	
	public Icmssn900 getICMSSN900() {
		return ICMSSN900;
	}

	public void setICMS00(Icms00 iCMS00) {
		ICMS00 = iCMS00;
	}

	public void setICMS40(Icms40 iCMS40) {
		ICMS40 = iCMS40;
	}
	
	public void setICMSSN102(Icmssn102 iCMSSN102) {
		ICMSSN102 = iCMSSN102;
	}
	
	public void setICMSSN900(Icmssn900 iCMSSN900) {
		ICMSSN900 = iCMSSN900;
	}
}
