/*
 * Holds one CST code that Simple XML writes as an optional CST element. The String constructor
 * accepts exactly two digits and otherwise throws code -99, and a null argument throws a
 * NullPointerException from matches. Both the boolean constructor and completaXml leave CST as ""
 * instead of null.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Root
@Order(elements = {"CST"})
public class Pissn {

	@Element(required = false)
	private String CST;

	public Pissn(){

	}

	public Pissn(String cst) throws TelleviaCheckedException{

		if (!cst.matches("\\d{2}"))
			throw new TelleviaCheckedException(-99,
					"Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (CST).");

		this.CST = cst;
	}

	public Pissn(boolean ensuraConsistencyDatail){
		CST = "";
	}

	public void completaXml(){

		if(null == CST)
			CST = "";
	}

	public String getCST() {
		return CST;
	}

	public void setCST(String cST) {
		CST = cST;
	}
}
