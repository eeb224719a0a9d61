package br.com.tellevia.framework.mobile.sat.elementosCFe;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/** Discount or surcharge on the subtotal; only one of the two is given. */
@Root(name = "DescAcrEntr")
@Order(elements = {"vDescSubtot", "vAcresSubtot"})
public class DescAcrEntr {

    @Element(required = false)
    String vDescSubtot;

    @Element(required = false)
    String vAcresSubtot;
}
