package br.com.tellevia.framework.mobile.sat.elementosCFe;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/** Customer: CPF or CNPJ and name, each left out when not given. */
@Root(name = "dest")
@Order(elements = {"CNPJ", "CPF", "xNome"})
public class Dest {

    @Element(required = false)
    String CNPJ;

    @Element(required = false)
    String CPF;

    @Element(required = false)
    String xNome;
}
