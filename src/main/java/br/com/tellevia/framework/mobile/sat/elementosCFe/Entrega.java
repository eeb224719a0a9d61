/*
 * Holds the customer's delivery address; InfCFe.setEntrega joins street type and name into xLgr,
 * leaves nro, xCpl, xBairro and xMun out when empty, and does not set UF.
 */
package br.com.tellevia.framework.mobile.sat.elementosCFe;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/** Delivery address of the customer. */
@Root(name = "entrega")
@Order(elements = {"xLgr", "nro", "xCpl", "xBairro", "xMun", "UF"})
public class Entrega {

    @Element(required = false)
    String xLgr;

    @Element(required = false)
    String nro;

    @Element(required = false)
    String xCpl;

    @Element(required = false)
    String xBairro;

    @Element(required = false)
    String xMun;

    @Element(required = false)
    String UF;
}
