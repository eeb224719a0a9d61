package br.com.tellevia.framework.mobile.sat.elementosCFe;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/** Totals: vCFe (cleared by SatNativo before writing, the SAT works it out) and the subtotal adjustment. */
@Root(name = "total")
@Order(elements = {"vCFe", "DescAcrEntr"})
public class Total {

    @Element(required = false)
    String vCFe;

    @Element(required = false)
    DescAcrEntr DescAcrEntr;

    public String getvCFe() {
        return vCFe;
    }

    public void setvCFe(String vCFe) {
        this.vCFe = vCFe;
    }
}
