/*
 * Holds the payments as MP entries written inline, in the order they were added; getTotalPago adds
 * up their vMP strings into a two-decimal sum, "0.00" when empty.
 */
package br.com.tellevia.framework.mobile.sat.elementosCFe;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** Payments of the sale, one MP each. */
@Root(name = "pgto")
public class Pgto {

    @ElementList(inline = true, entry = "MP", required = false)
    List<MP> mp = new ArrayList<MP>();

    public String getTotalPago() {
        BigDecimal total = BigDecimal.ZERO;
        for (MP pagamento : mp)
            total = total.add(new BigDecimal(pagamento.vMP));
        return InfCFe.valor(total);
    }
}
