/*
 * Holds the tax groups of one item, each written only when non-null; InfCFe.setDet fills either
 * ICMS or ISSQN along with the sale's PIS and COFINS.
 */
package br.com.tellevia.framework.mobile.sat.elementosCFe;

import br.com.tellevia.framework.mobile.sat.impostos.Cofins;
import br.com.tellevia.framework.mobile.sat.impostos.Icms;
import br.com.tellevia.framework.mobile.sat.impostos.Issqn;
import br.com.tellevia.framework.mobile.sat.impostos.Pis;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/** Taxes of an item: ICMS for goods or ISSQN for services, with PIS and COFINS. */
@Root(name = "imposto")
@Order(elements = {"ICMS", "PIS", "COFINS", "ISSQN"})
public class Imposto {

    @Element(required = false)
    Icms ICMS;

    @Element(required = false)
    Pis PIS;

    @Element(required = false)
    Cofins COFINS;

    @Element(required = false)
    Issqn ISSQN;

    // Passes quantity and item base to PIS and COFINS only; ICMS and ISSQN are left as they are.
    void completaDadosImposto(String qBCProd, String vBC) {
        if (PIS != null)
            PIS.completaDadosImposto(qBCProd, vBC);
        if (COFINS != null)
            COFINS.completaDadosImposto(qBCProd, vBC);
    }
}
