package br.com.tellevia.framework.mobile.sat.elementosCFe;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/** Additional information for the taxpayer (the observation given on closing). */
@Root(name = "infAdic")
@Order(elements = {"infCpl"})
public class InfAdic {

    @Element(required = false)
    String infCpl;
}
