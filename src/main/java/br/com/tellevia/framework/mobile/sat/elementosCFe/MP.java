package br.com.tellevia.framework.mobile.sat.elementosCFe;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/** One payment: method code, value and card network (credenciadora) code. */
@Root(name = "MP")
@Order(elements = {"cMP", "vMP", "cAdmC"})
public class MP {

    @Element(required = false)
    String cMP;

    @Element(required = false)
    String vMP;

    @Element(required = false)
    String cAdmC;
}
