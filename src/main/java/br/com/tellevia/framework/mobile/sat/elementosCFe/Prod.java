package br.com.tellevia.framework.mobile.sat.elementosCFe;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Product of an item. vDesc and vOutro stay null (left out) when the item has none. */
@Root(name = "prod")
@Order(elements = {"cProd", "xProd", "NCM", "CFOP", "uCom", "qCom", "vUnCom", "indRegra", "vDesc", "vOutro"})
public class Prod {

    @Element(required = false)
    String cProd;

    @Element(required = false)
    String xProd;

    @Element(required = false)
    String NCM;

    @Element(required = false)
    String CFOP;

    @Element(required = false)
    String uCom;

    @Element(required = false)
    String qCom;

    @Element(required = false)
    String vUnCom;

    @Element(required = false)
    String indRegra;

    @Element(required = false)
    String vDesc;

    @Element(required = false)
    String vOutro;

    /** Kind of the item's discount or surcharge ("D$", "D%", "A$", "A%"); not written. */
    String tipoDescAcr;

    /** qCom × vUnCom, truncated when indRegra is "T" and rounded otherwise. */
    BigDecimal vProd() {
        return new BigDecimal(qCom).multiply(new BigDecimal(vUnCom))
                .setScale(2, "T".equals(indRegra) ? RoundingMode.DOWN : RoundingMode.HALF_UP);
    }

    /** Net value of the item: vProd − vDesc + vOutro. */
    BigDecimal vItem() {
        BigDecimal v = vProd();
        if (vDesc != null)
            v = v.subtract(new BigDecimal(vDesc));
        if (vOutro != null)
            v = v.add(new BigDecimal(vOutro));
        return v;
    }

    public String getTipoDescAcr() {
        return tipoDescAcr;
    }

    public String getqCom() {
        return qCom;
    }

    public String getvUnCom() {
        return vUnCom;
    }

    public String getvDesc() {
        return vDesc;
    }

    public String getvOutro() {
        return vOutro;
    }
}
