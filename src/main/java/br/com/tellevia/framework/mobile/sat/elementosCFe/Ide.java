package br.com.tellevia.framework.mobile.sat.elementosCFe;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/** Identification of the sale point, filled when the sale is closed (InfCFe.setEncerramento). */
@Root(name = "ide")
@Order(elements = {"CNPJ", "signAC", "numeroCaixa"})
public class Ide {

    @Element(required = false)
    String CNPJ;

    @Element(required = false)
    String signAC;

    @Element(required = false)
    String numeroCaixa;
}
