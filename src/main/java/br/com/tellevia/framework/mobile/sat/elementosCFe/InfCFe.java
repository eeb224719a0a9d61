/*
 * Each public step changes the groups and then calls PersistenciaJSON.salva, which stores all
 * instance fields, including the private sale state, item counter and tax objects, so a reload
 * brings back the same sale. Amounts come in as strings, are parsed by numero with a comma
 * accepted as decimal point, and are stored as strings with fixed decimals. The payment methods
 * need setTotalizacao to have run first, because it creates pgto; estadoVenda is only recorded
 * here, for callers to read.
 */
package br.com.tellevia.framework.mobile.sat.elementosCFe;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;
import br.com.tellevia.framework.mobile.sat.PersistenciaJSON;
import br.com.tellevia.framework.mobile.sat.impostos.Cofins;
import br.com.tellevia.framework.mobile.sat.impostos.Icms;
import br.com.tellevia.framework.mobile.sat.impostos.Issqn;
import br.com.tellevia.framework.mobile.sat.impostos.Pis;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The CF-e sale being built (the infCFe of the CF-e SAT sale layout). Groups left null are not
 * written. The sale state goes 0 (none) → 1 open (setDest) → 2 items (setDet) → 3 totalized
 * (setTotalizacao) → 4 paying (setPagamentoSat). The taxes set on the sale (setICMS/ISSQN/PIS/
 * COFINS) go to each item sold after them; the last of ICMS and ISSQN set decides which one.
 * Each step is kept by PersistenciaJSON.
 */
@Root(name = "infCFe")
@Order(elements = {"ide", "emit", "dest", "entrega", "det", "total", "pgto", "infAdic"})
public class InfCFe {

    // Stays null, and so unwritten, until setEncerramento.
    @Element(required = false)
    Ide ide;

    @Element(required = false)
    Emit emit;

    @Element(required = false)
    Dest dest;

    @Element(required = false)
    Entrega entrega;

    @ElementList(inline = true, entry = "det", required = false)
    List<Det> det = new ArrayList<Det>();

    @Element(required = false)
    Total total;

    @Element(required = false)
    Pgto pgto;

    @Element(required = false)
    InfAdic infAdic;

    private int estadoVenda;
    // Only grows: cancelaItem does not lower it, so with items 1, 2 and 3 and item 2 cancelled,
    // the next item is 4.
    private int ultimoItem;
    // The same objects are put in every item sold afterwards, so a change to one shows in all;
    // after a JSON reload each item holds its own copy.
    private Icms ICMS;
    private Pis PIS;
    private Cofins COFINS;
    private Issqn ISSQN;
    // True after setISSQN, false after setICMS; it decides which of the two goes to new items.
    private boolean servico;

    // Two decimals, half up: 2.345 gives "2.35" and 2.344 gives "2.34".
    static String valor(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    // " 1,5 " gives 1.5; null or text that is not a number ends in error -99, since both raise
    // runtime exceptions.
    private static BigDecimal numero(String v) throws TelleviaCheckedException {
        try {
            return new BigDecimal(v.trim().replace(',', '.'));
        } catch (RuntimeException e) {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro.");
        }
    }

    // Turns empty into null so the element is left out of the XML.
    private static String texto(String v) {
        return (v == null || v.isEmpty()) ? null : v;
    }

    /** A value, or a percentage ("%" in tipo) of base; null when empty or zero. */
    private static String ajuste(String tipo, String v, BigDecimal base, String indRegra) throws TelleviaCheckedException {
        if (v == null || v.trim().isEmpty())
            return null;
        BigDecimal ajuste = numero(v);
        // With tipo "D%", v "10" and base 25.99: 10 × 25.99 / 100 = 2.599, kept as 2.59 when
        // indRegra is "T" and as 2.60 otherwise; dividing by 100 always ends exactly.
        if (tipo != null && tipo.contains("%"))
            ajuste = ajuste.multiply(base).divide(BigDecimal.valueOf(100))
                    .setScale(2, "T".equals(indRegra) ? RoundingMode.DOWN : RoundingMode.HALF_UP);
        // A zero adjustment returns null, so no empty discount element is written.
        return ajuste.signum() == 0 ? null : valor(ajuste);
    }

    // Matches on the trimmed nItem; a number not in det, whether cancelled or never given, throws
    // -99.
    private Det item(String nItem) throws TelleviaCheckedException {
        for (Det d : det)
            if (d.nItem.equals(nItem.trim()))
                return d;
        throw new TelleviaCheckedException(-99, "Erro encontrado: Item não encontrado.");
    }

    public int getEstadoVenda() {
        return estadoVenda;
    }

    public void setDest(String cpfcnpj, String nome) {
        dest = new Dest();
        // Keeps digits only: "123.456.789-09" becomes an 11-digit CPF; exactly 14 digits make a
        // CNPJ, and any other count, even none, goes to CPF, which is null when empty.
        String documento = cpfcnpj.replaceAll("\\D", "");
        if (documento.length() == 14)
            dest.CNPJ = documento;
        else
            dest.CPF = texto(documento);
        dest.xNome = texto(nome);
        estadoVenda = 1;
        PersistenciaJSON.salva(this);
    }

    public void setEntrega(String tipoLgr, String lgr, String nro, String complemento, String bairro, String cidade) {
        entrega = new Entrega();
        // Joins with a space and trims, so an empty type gives just the street; with both empty
        // the result is "", since texto is not applied here.
        entrega.xLgr = (tipoLgr + " " + lgr).trim();
        entrega.nro = texto(nro);
        entrega.xCpl = texto(complemento);
        entrega.xBairro = texto(bairro);
        entrega.xMun = texto(cidade);
        PersistenciaJSON.salva(this);
    }

    public void setICMS(Icms icms) {
        ICMS = icms;
        // Only items added later are affected; items already in det keep their tax choice.
        servico = false;
        PersistenciaJSON.salva(this);
    }

    public void setISSQN(Issqn issqn) {
        ISSQN = issqn;
        servico = true;
        PersistenciaJSON.salva(this);
    }

    public void setPIS(Pis pis) {
        PIS = pis;
        PersistenciaJSON.salva(this);
    }

    public void setCOFINS(Cofins cofins) {
        COFINS = cofins;
        PersistenciaJSON.salva(this);
    }

    public Icms getICMS() {
        return ICMS;
    }

    public Issqn getISSQN() {
        return ISSQN;
    }

    public Pis getPIS() {
        return PIS;
    }

    public Cofins getCOFINS() {
        return COFINS;
    }

    /** Adds an item numbered after the last one given; vDesc and vOutro are values. */
    public void setDet(String cProd, String xProd, String qCom, String uCom, String vUnCom, String vDesc, String vOutro,
                       String NCM, String CFOP, String indRegra, String infAdProd) throws TelleviaCheckedException {
        Prod prod = new Prod();
        prod.cProd = cProd;
        prod.xProd = xProd;
        prod.NCM = texto(NCM);
        prod.CFOP = texto(CFOP);
        prod.uCom = uCom;
        // qCom "2,5" becomes "2.5000"; vUnCom "3" becomes "3.00".
        prod.qCom = numero(qCom).setScale(4, RoundingMode.HALF_UP).toPlainString();
        prod.vUnCom = valor(numero(vUnCom));
        prod.indRegra = texto(indRegra);
        // No base is needed here, as "D$" and "A$" hold no "%"; both may be set on one item, and
        // tipoDescAcr then records "D$".
        prod.vDesc = ajuste("D$", vDesc, null, indRegra);
        prod.vOutro = ajuste("A$", vOutro, null, indRegra);
        prod.tipoDescAcr = prod.vDesc != null ? "D$" : prod.vOutro != null ? "A$" : null;

        Det item = new Det();
        // Pre-increments, so the first item is "1".
        item.nItem = String.valueOf(++ultimoItem);
        item.prod = prod;
        item.imposto = new Imposto();
        // Only one of ICMS and ISSQN goes in, chosen by servico; the other is null and so not
        // written.
        item.imposto.ICMS = servico ? null : ICMS;
        item.imposto.ISSQN = servico ? ISSQN : null;
        item.imposto.PIS = PIS;
        item.imposto.COFINS = COFINS;
        item.infAdProd = texto(infAdProd);
        det.add(item);
        estadoVenda = 2;
        PersistenciaJSON.salva(this);
    }

    public void setDescontoItem(String nItem, String tipo, String valor, String indRegra) throws TelleviaCheckedException {
        Prod prod = item(nItem).prod;
        // Percentages use vProd, the item's gross value before any discount or surcharge; vOutro
        // stays, and tipoDescAcr takes tipo even when the result is null.
        prod.vDesc = ajuste(tipo, valor, prod.vProd(), indRegra);
        prod.tipoDescAcr = tipo;
        PersistenciaJSON.salva(this);
    }

    public void setAcrescimoItem(String nItem, String tipo, String valor, String indRegra) throws TelleviaCheckedException {
        Prod prod = item(nItem).prod;
        prod.vOutro = ajuste(tipo, valor, prod.vProd(), indRegra);
        prod.tipoDescAcr = tipo;
        PersistenciaJSON.salva(this);
    }

    public void limpaDescontoAcrescimo(String nItem) throws TelleviaCheckedException {
        Prod prod = item(nItem).prod;
        prod.vDesc = null;
        prod.vOutro = null;
        prod.tipoDescAcr = null;
        PersistenciaJSON.salva(this);
    }

    public void cancelaItem(String nItem) throws TelleviaCheckedException {
        // The other items keep their numbers, leaving a gap.
        det.remove(item(nItem));
        PersistenciaJSON.salva(this);
    }

    public List getDet() {
        return det;
    }

    /** Sums the items and applies a subtotal discount ("D…") or surcharge ("A…"), as value or "%". */
    public void setTotalizacao(String tipo, String valor, String indRegra) throws TelleviaCheckedException {
        // With items of 10.00 and 5.50 and tipo "D%", valor "10": soma is 15.50, ajuste 1.55 and
        // vCFe "13.95".
        BigDecimal soma = BigDecimal.ZERO;
        for (Det d : det)
            soma = soma.add(d.prod.vItem());
        total = new Total();
        String ajuste = ajuste(tipo, valor, soma, indRegra);
        if (ajuste != null) {
            total.DescAcrEntr = new DescAcrEntr();
            // Any tipo starting with A or a, such as "A$" or "A%", is a surcharge; every other
            // tipo is a discount.
            if (tipo.toUpperCase().startsWith("A")) {
                total.DescAcrEntr.vAcresSubtot = ajuste;
                soma = soma.add(new BigDecimal(ajuste));
            } else {
                total.DescAcrEntr.vDescSubtot = ajuste;
                soma = soma.subtract(new BigDecimal(ajuste));
            }
        }
        total.vCFe = valor(soma);
        // A fresh Pgto, so running setTotalizacao again drops payments already added.
        pgto = new Pgto();
        estadoVenda = 3;
        PersistenciaJSON.salva(this);
    }

    public Total getTotal() {
        return total;
    }

    public void setPagamentoSat(String cMP, String vMP, String cAdmC) throws TelleviaCheckedException {
        MP pagamento = new MP();
        pagamento.cMP = cMP;
        pagamento.vMP = valor(numero(vMP));
        pagamento.cAdmC = texto(cAdmC);
        pgto.mp.add(pagamento);
        estadoVenda = 4;
        PersistenciaJSON.salva(this);
    }

    /** Takes back the first payment of that method and value. */
    public void estornaPagamento(String cMP, String vMP, String cAdmC) throws TelleviaCheckedException {
        // Normalized so "10" matches a stored "10.00"; the match uses method code and value.
        String v = valor(numero(vMP));
        for (Iterator<MP> i = pgto.mp.iterator(); i.hasNext(); ) {
            MP pagamento = i.next();
            if (pagamento.cMP.equals(cMP) && pagamento.vMP.equals(v)) {
                i.remove();
                PersistenciaJSON.salva(this);
                return;
            }
        }
        throw new TelleviaCheckedException(-99, "Erro encontrado: Pagamento não encontrado.");
    }

    /** Removes the payment at indice, counted from 1. */
    public void removePagamentoSat(String indice) throws TelleviaCheckedException {
        // intValue drops decimals, so "2.7" means payment 2; index 1 is the first MP.
        int i = numero(indice).intValue();
        if (i < 1 || i > pgto.mp.size())
            throw new TelleviaCheckedException(-99, "Erro encontrado: Pagamento não encontrado.");
        pgto.mp.remove(i - 1);
        PersistenciaJSON.salva(this);
    }

    public Pgto getPgto() {
        return pgto;
    }

    public void setEncerramento(String CNPJ, String signAC, String numeroCaixa, String emitCNPJ, String IE, String IM,
                                String cRegTribISSQN, String indRatISSQN, String infCpl) {
        ide = new Ide();
        ide.CNPJ = CNPJ;
        ide.signAC = signAC;
        ide.numeroCaixa = numeroCaixa;
        emit = new Emit();
        emit.CNPJ = emitCNPJ;
        emit.IE = IE;
        emit.IM = texto(IM);
        emit.cRegTribISSQN = texto(cRegTribISSQN);
        emit.indRatISSQN = indRatISSQN;
        // infAdic is only replaced when infCpl is non-empty; an empty infCpl keeps any earlier
        // infAdic.
        if (texto(infCpl) != null) {
            infAdic = new InfAdic();
            infAdic.infCpl = infCpl;
        }
        PersistenciaJSON.salva(this);
    }
}
