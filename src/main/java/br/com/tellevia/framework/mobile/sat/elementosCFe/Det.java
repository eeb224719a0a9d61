package br.com.tellevia.framework.mobile.sat.elementosCFe;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persist;

/** One item of the sale: its number, product, taxes and additional text. */
@Root(name = "det")
@Order(elements = {"prod", "imposto", "infAdProd"})
public class Det {

    @Attribute(required = false)
    String nItem;

    @Element(required = false)
    Prod prod;

    @Element(required = false)
    Imposto imposto;

    @Element(required = false)
    String infAdProd;

    /**
     * Run by the serializer just before the item is written: the PIS and COFINS groups, shared by
     * the items of a sale, take this item's quantity and value as their base.
     */
    @Persist
    public void completaImposto() {
        imposto.completaDadosImposto(prod.qCom, InfCFe.valor(prod.vItem()));
    }

    public String getnItem() {
        return nItem;
    }

    public Prod getProd() {
        return prod;
    }
}
