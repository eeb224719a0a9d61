/*
 * Holds the issuer's registration as optional elements written in the @Order sequence;
 * setEncerramento passes IM and cRegTribISSQN through texto, so empty values leave those two
 * elements out.
 */
package br.com.tellevia.framework.mobile.sat.elementosCFe;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/** Issuer, filled when the sale is closed (InfCFe.setEncerramento). */
@Root(name = "emit")
@Order(elements = {"CNPJ", "IE", "IM", "cRegTribISSQN", "indRatISSQN"})
public class Emit {

    @Element(required = false)
    String CNPJ;

    @Element(required = false)
    String IE;

    @Element(required = false)
    String IM;

    @Element(required = false)
    String cRegTribISSQN;

    @Element(required = false)
    String indRatISSQN;
}
