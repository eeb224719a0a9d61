/*
 * Keeps one sale document (_InfCFe) in memory and moves it through a numeric sale state that it
 * holds, rejecting each operation whose state does not match. Opening, item sale, tax setup,
 * per-item and total adjustments, payments and closing all delegate to InfCFe once their state
 * check passes. Tax groups, NCM, CFOP and the adjustment rule come from the SAT_Framework_XML
 * settings, read with backslash-separated keys. The sale is first loaded from PersistenciaJSON and
 * is finally serialized with Simple XML. Failures are reported as TelleviaCheckedException with a
 * negative code.
 */
package br.com.tellevia.framework.mobile.sat;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.sat.elementosCFe.Det;
import br.com.tellevia.framework.mobile.sat.elementosCFe.InfCFe;
import br.com.tellevia.framework.mobile.sat.elementosCFe.Prod;
import br.com.tellevia.framework.mobile.sat.impostos.Cofins;
import br.com.tellevia.framework.mobile.sat.impostos.Cofinsaliq;
import br.com.tellevia.framework.mobile.sat.impostos.Cofinsnt;
import br.com.tellevia.framework.mobile.sat.impostos.Cofinsoutr;
import br.com.tellevia.framework.mobile.sat.impostos.Cofinsqtde;
import br.com.tellevia.framework.mobile.sat.impostos.Cofinssn;
import br.com.tellevia.framework.mobile.sat.impostos.Cofinsst;
import br.com.tellevia.framework.mobile.sat.impostos.Icms;
import br.com.tellevia.framework.mobile.sat.impostos.Icms00;
import br.com.tellevia.framework.mobile.sat.impostos.Icms40;
import br.com.tellevia.framework.mobile.sat.impostos.Icmssn102;
import br.com.tellevia.framework.mobile.sat.impostos.Icmssn900;
import br.com.tellevia.framework.mobile.sat.impostos.Issqn;
import br.com.tellevia.framework.mobile.sat.impostos.Pis;
import br.com.tellevia.framework.mobile.sat.impostos.Pisaliq;
import br.com.tellevia.framework.mobile.sat.impostos.Pisnt;
import br.com.tellevia.framework.mobile.sat.impostos.Pisoutr;
import br.com.tellevia.framework.mobile.sat.impostos.Pisqtde;
import br.com.tellevia.framework.mobile.sat.impostos.Pissn;
import br.com.tellevia.framework.mobile.sat.impostos.Pisst;
import br.com.tellevia.framework.mobile.sat.xmlConfiguracao.SAT_Framework_XML;

import java.io.StringWriter;
import java.util.regex.Pattern;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;

public class SatNativo {

    /**
     * Sale being built; every public operation reads or changes it, and all state checks go
     * through its getEstadoVenda value.
     */
    private InfCFe _InfCFe;
    private SatDispositivo SAT = null;
    /**
     * Settings store, queried by keys such as "IMPOSTO\\PIS\\PISALIQ\\CST"; the tax builders treat
     * an empty value as "not configured".
     */
    private SAT_Framework_XML satFrameworkXml;
    /**
     * Kept for tCFeCancelar_SAT_Backend; rInfoEstendida_SAT_Backend and tCFEncerrar_SAT_Backend
     * take their own Context instead.
     */
    private Context context;

    /**
     * Each of the two loads falls back on its own, so a failed sale load still leaves loaded
     * settings, and the reverse also holds.
     */
    public SatNativo(Context ctx) throws TelleviaCheckedException {
        this.context = ctx;
        try {
            // Any TelleviaCheckedException here, such as no persisted sale, starts an empty sale
            // rather than failing construction.
            _InfCFe = PersistenciaJSON.carrega(ctx);
        } catch (TelleviaCheckedException e) {
            _InfCFe = new InfCFe();
        }
        try {
            // A missing or unreadable settings file gives a default SAT_Framework_XML; its keys
            // then hold whatever that default returns.
            satFrameworkXml = PersistenciaXML.carrega(ctx);
        } catch (TelleviaCheckedException e) {
            satFrameworkXml = new SAT_Framework_XML();
        }
    }

    /**
     * Tries the COFINS groups in a fixed order (ALIQ, QTDE, NT, SN, OUTR, ST) and returns a Cofins
     * with only the first group whose CST is non-empty. If both ALIQ and NT are configured, ALIQ
     * wins and NT is never read. When none is set, it throws -99.
     */
    private Cofins getConCofinsDoXML() throws TelleviaCheckedException {
        Cofins conCof = new Cofins();

        String cst_COFINSALIQ = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\COFINS\\COFINSALIQ\\CST");
        if (!cst_COFINSALIQ.isEmpty()) {
            String pCOFINS = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\COFINS\\COFINSALIQ\\pCOFINS");
            Cofinsaliq conCofinsAliq = new Cofinsaliq(cst_COFINSALIQ, pCOFINS);
            conCof.setCOFINSALIQ(conCofinsAliq);
            return conCof;
        }

        String cst_COFINSQTDE = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\COFINS\\COFINSQTDE\\CST");
        if (!cst_COFINSQTDE.isEmpty()) {
            String vAliqProd_COFINSQTDE = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\COFINS\\COFINSQTDE\\vAliqProd");
            Cofinsqtde conCofinsQtde = new Cofinsqtde(cst_COFINSQTDE, vAliqProd_COFINSQTDE);
            conCof.setCOFINSQTDE(conCofinsQtde);
            return conCof;
        }

        String cst_COFINSNT = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\COFINS\\COFINSNT\\CST");
        if (!cst_COFINSNT.isEmpty()) {
            Cofinsnt cofinsnt = new Cofinsnt(cst_COFINSNT);
            conCof.setCOFINSNT(cofinsnt);
            return conCof;
        }

        String cst_COFINSSN = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\COFINS\\COFINSSN\\CST");
        if (!cst_COFINSSN.isEmpty()) {
            Cofinssn cofinsssn = new Cofinssn(cst_COFINSSN);
            conCof.setCOFINSSN(cofinsssn);
            return conCof;
        }

        String cst_COFINSOUTR = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\COFINS\\COFINSOUTR\\CST");
        if (!cst_COFINSOUTR.isEmpty()) {
            String pCOFINS_COFINSOUTR = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\COFINS\\COFINSOUTR\\pCOFINS");
            // For OUTR, vAliqProd is read only when pCOFINS is empty, so a configured percentage
            // makes any per-unit value in the settings be ignored.
            String vAliqProd_COFINSOUTR = "";
            if (pCOFINS_COFINSOUTR.isEmpty()) {
                vAliqProd_COFINSOUTR = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\COFINS\\COFINSOUTR\\vAliqProd");
            }
            Cofinsoutr conCofinsoutr = new Cofinsoutr(cst_COFINSOUTR, pCOFINS_COFINSOUTR, vAliqProd_COFINSOUTR);
            conCof.setCOFINSOUTR(conCofinsoutr);
            return conCof;
        } else {
            // ST is checked only after OUTR has no CST, and its constructor takes no CST, only the
            // percentage or per-unit value.
            String cst_COFINSST = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\COFINS\\COFINSST\\CST");
            if (!cst_COFINSST.isEmpty()) {
                String pCOFINS_COFINSST = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\COFINS\\COFINSST\\pCOFINS");
                String vAliqProd_COFINSST = "";
                if (pCOFINS_COFINSST.isEmpty()) {
                    vAliqProd_COFINSST = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\COFINS\\COFINSST\\vAliqProd");
                }
                Cofinsst conCofinsst = new Cofinsst(pCOFINS_COFINSST, vAliqProd_COFINSST);
                conCof.setCOFINSST(conCofinsst);
                return conCof;
            }
        }
        // Reached only when every CST key from ALIQ through ST is empty.
        throw new TelleviaCheckedException(-99, "Erro encontrado: Falta configuracao do imposto COFINS.");
    }

    /**
     * Picks the first ICMS group whose Orig is non-empty, in the order 00, 40, SN102, SN900.
     * numICMS reaches only the 00 and SN900 groups; 40 and SN102 ignore it. Throws -99 when no
     * Orig is set. aCFVender_SAT_Backend depends on that exception to fall back to ISSQN.
     */
    private Icms getIcmsDoXML(String numICMS) throws TelleviaCheckedException {
        Icms icms = new Icms();

        String Orig_ICMS00 = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ICMS\\ICMS00\\Orig");
        if (!Orig_ICMS00.isEmpty()) {
            String cst_IMCS00 = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ICMS\\ICMS00\\CST");
            // numICMS arrives already normalized by aCFVender_SAT_Backend, e.g. "18.00" or
            // "00.00".
            Icms00 icms00 = new Icms00(Orig_ICMS00, cst_IMCS00, numICMS);
            icms.setICMS00(icms00);

            return icms;
        }

        String Orig_ICMS40 = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ICMS\\ICMS40\\Orig");
        if (!Orig_ICMS40.isEmpty()) {
            String cst_IMCS40 = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ICMS\\ICMS40\\CST");
            Icms40 icms40 = new Icms40(Orig_ICMS40, cst_IMCS40);
            icms.setICMS40(icms40);

            return icms;
        }

        String Orig_ICMSSN102 = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ICMS\\ICMSSN102\\Orig");
        if (!Orig_ICMSSN102.isEmpty()) {
            // SN groups read CSOSN instead of CST.
            String cst_ICMSSN1002 = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ICMS\\ICMSSN102\\CSOSN");
            Icmssn102 icmssn1002 = new Icmssn102(Orig_ICMSSN102, cst_ICMSSN1002);
            icms.setICMSSN102(icmssn1002);

            return icms;
        }

        String Orig_ICMSSN900 = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ICMS\\ICMSSN900\\Orig");
        if (!Orig_ICMSSN900.isEmpty()) {
            String cst_ICMSSN900 = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ICMS\\ICMSSN900\\CSOSN");
            Icmssn900 icmssn900 = new Icmssn900(Orig_ICMSSN900, cst_ICMSSN900, numICMS);
            icms.setICMSSN900(icmssn900);
            return icms;
        }

        throw new TelleviaCheckedException(-99, "Erro encontrado: Falta configuracao do imposto ICMS.");
    }

    /**
     * Unlike the ICMS, PIS and COFINS builders, this applies no emptiness check: all six settings
     * pass straight to Issqn, with numISSQN as the rate argument, even when they are empty.
     */
    private Issqn getIssqnDoXML(String numISSQN) throws TelleviaCheckedException {

        String vDeducISSQN = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ISSQN\\vDeducISSQN");
        String cMunFG = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ISSQN\\cMunFG");
        String cListServ = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ISSQN\\cListServ");
        String cServTribMun = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ISSQN\\cServTribMun");
        String cNatOp = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ISSQN\\cNatOp");
        String indIncFisc = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ISSQN\\indIncFisc");

        return new Issqn(vDeducISSQN, numISSQN, cMunFG, cListServ, cServTribMun, cNatOp, indIncFisc);
    }

    /**
     * Same selection scheme as getConCofinsDoXML, over the PIS keys: first non-empty CST in the
     * order ALIQ, QTDE, NT, SN, OUTR, ST. That single group is set on the returned Pis.
     */
    private Pis getPisDoXML() throws TelleviaCheckedException {

        Pis PISO = new Pis();


        String cst_PISALIQ = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\PIS\\PISALIQ\\CST");
        if (!cst_PISALIQ.isEmpty()) {
            String pPIS_PISALIQ = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\PIS\\PISALIQ\\pPIS");
            Pisaliq pisal = new Pisaliq(cst_PISALIQ, pPIS_PISALIQ);
            PISO.setPISALIQ(pisal);
            return PISO;
        }

        String cst_PISQTDE = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\PIS\\PISQTDE\\CST");
        if (!cst_PISQTDE.isEmpty()) {
            String vAliqProd_PISQTDE = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\PIS\\PISQTDE\\vAliqProd");
            Pisqtde pisqtde = new Pisqtde(cst_PISQTDE, vAliqProd_PISQTDE);
            PISO.setPISQTDE(pisqtde);
            return PISO;
        }

        String cst_PISNT = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\PIS\\PISNT\\CST");
        if (!cst_PISNT.isEmpty()) {
            Pisnt pisnt = new Pisnt(cst_PISNT);
            PISO.setPISNT(pisnt);
            return PISO;
        }

        String cst_PISSN = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\PIS\\PISSN\\CST");
        if (!cst_PISSN.isEmpty()) {
            Pissn pissn = new Pissn(cst_PISSN);
            PISO.setPISSN(pissn);
            return PISO;
        }

        String cst_PISOUTR = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\PIS\\PISOUTR\\CST");
        if (!cst_PISOUTR.isEmpty()) {
            String pPIS_PISOUTR = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\PIS\\PISOUTR\\pPIS");
            String vAliqProd_PISOUTR = "";
            // As with COFINS, vAliqProd is consulted only if pPIS is empty.
            if (pPIS_PISOUTR.isEmpty()) {
                vAliqProd_PISOUTR = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\PIS\\PISOUTR\\vAliqProd");
            }
            Pisoutr pisoutr = new Pisoutr(cst_PISOUTR, pPIS_PISOUTR, vAliqProd_PISOUTR);
            PISO.setPISOUTR(pisoutr);
            return PISO;
        } else {
            String cst_PISST = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\PIS\\PISST\\CST");
            if (!cst_PISST.isEmpty()) {
                String pPIS_PISST = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\PIS\\PISST\\pPIS");
                String vAliqProd_PISST = "";
                if (pPIS_PISST.isEmpty()) {
                    vAliqProd_PISST = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\PIS\\PISST\\vAliqProd");
                }

                // PISST has no CST argument; only the percentage or the per-unit value is passed.
                Pisst pisst = new Pisst(pPIS_PISST, vAliqProd_PISST);
                PISO.setPISST(pisst);
                return PISO;
            }
        }

        // -99 when no PIS group has a CST in the settings.
        throw new TelleviaCheckedException(-99, "Erro encontrado: Falta configuracao do imposto PIS.");
    }

    /**
     * Replaces only the in-memory sale; the persisted copy is left alone (compare
     * tCFeCancelar_SAT_Backend).
     */
    public void LimpaInfCFe() {
        _InfCFe = new InfCFe();
    }

    /**
     * Changes the in-memory settings through SAT_Framework_XML; later tax lookups and sales see
     * the new value.
     */
    public void RegAlterarValor_SAT(String registro, String conteudo) {
        satFrameworkXml.RegAlterarValor_SAT(registro, conteudo);
    }

    /**
     * Declares no checked exception, so the settings lookup it wraps raises none either.
     */
    public String RegRetornarValor_SAT(String registro) {
        return satFrameworkXml.RegRetornarValor_SAT(registro);
    }

    /**
     * Only allowed when the sale state is 0; otherwise -130.
     */
    public void aCFAbrir_SAT_Backend(String cpfcnpj, String nomeXRazao, String tipoLgr, String log, String nro, String complemento, String bairro, String cidade) throws TelleviaCheckedException {
        if (_InfCFe.getEstadoVenda() != 0) throw new TelleviaCheckedException(-130, "Erro encontrado: CFe SAT já aberto.");
        _InfCFe.setDest(cpfcnpj, nomeXRazao);

        // The delivery address is recorded only when both the customer document and the street
        // type are non-empty. An anonymous sale, or one with no street type, never gets one, even
        // if the other address fields are filled.
        if (!cpfcnpj.isEmpty() && !tipoLgr.isEmpty()) {
            _InfCFe.setEntrega(tipoLgr, log, nro, complemento, bairro, cidade);
        }
    }

    /**
     * Requires state 2 and makes the same limpaDescontoAcrescimo call as
     * aCFCancelarDescontoItem_SAT_Backend.
     */
    public void aCFCancelarAcrescimoItem_SAT_Backend(String nroItem) throws TelleviaCheckedException {
        if (_InfCFe.getEstadoVenda() != 2)
            throw new TelleviaCheckedException(-100, "Erro encontrado: Estado inválido do CFe. Operação só pode ser executada em estado de venda de item.");
        _InfCFe.limpaDescontoAcrescimo(nroItem);
    }

    /**
     * Same state rule and call as the surcharge cancel above.
     */
    public void aCFCancelarDescontoItem_SAT_Backend(String nroItem) throws TelleviaCheckedException {
        if (_InfCFe.getEstadoVenda() != 2)
            throw new TelleviaCheckedException(-100, "Erro encontrado: Estado inválido do CFe. Operação só pode ser executada em estado de venda de item.");
        _InfCFe.limpaDescontoAcrescimo(nroItem);
    }

    /**
     * Item removal is allowed only in state 2; other states give -100.
     */
    public void aCFCancelarItem_SAT_Backend(String nroItem) throws TelleviaCheckedException {
        if (_InfCFe.getEstadoVenda() != 2)
            throw new TelleviaCheckedException(-100, "Erro encontrado: Estado inválido do CFe. Operação só pode ser executada em estado de venda de item.");
        _InfCFe.cancelaItem(nroItem);
    }

    /**
     * Attaches a tax group to the sale from a separator-delimited string; it is allowed in any
     * state from 1 to 2. Field positions depend on the tag and some positions are skipped. For
     * example, PISALIQ "01;x;1.65" gives CST "01" and rate "1.65". A tag set here stays on the
     * sale, so aCFVender_SAT_Backend will not replace that PIS/COFINS from the settings.
     */
    public void aCFConfImposto_SAT_Backend(String tag, String infoImposto) throws TelleviaCheckedException {
        // State 0 gives -131 and states 3 and up give -132, so only states 1 and 2 get through.
        if (_InfCFe.getEstadoVenda() == 0)
            throw new TelleviaCheckedException(-131, "Erro encontrado: Não existe CFe SAT aberto.");
        if (_InfCFe.getEstadoVenda() >= 3)
            throw new TelleviaCheckedException(-132, "Erro encontrado: CFe SAT não esta em estado de venda.");

        String separador = satFrameworkXml.RegRetornarValor_SAT("CONFIGURACAO\\CaracterSeparador");

        // split takes a regular expression, so a lone backslash separator is doubled to match a
        // literal backslash and any other separator is quoted. An empty setting falls back to ";".
        if (separador.equals("\\"))
            separador = "\\\\";

        if (separador.equals(""))
            separador = ";";

        // For instance "|" becomes a quoted pattern that matches the pipe itself rather than
        // acting as alternation.
        if (!separador.equals("\\\\"))
            separador = Pattern.quote(separador);

        try {
            // With the positive limit 10, trailing empty fields are kept, so "01;;" yields three
            // fields and index 2 exists. Anything past the ninth separator stays joined in the
            // tenth field.
            String[] infoImpostos = infoImposto.split(separador, 10);

            // Upper-casing makes the tag match case-insensitively: "pisaliq" selects PISALIQ.
            tag = tag.toUpperCase();

            if (tag.equals("ICMS00")) {
                // ICMS00 uses fields 0, 1, 2 in the same order getIcmsDoXML passes Orig, CST and
                // the rate.
                _InfCFe.setICMS(new Icms(new Icms00(infoImpostos[0], infoImpostos[1], infoImpostos[2])));
            } else if (tag.equals("ICMS40")) {
                _InfCFe.setICMS(new Icms(new Icms40(infoImpostos[0], infoImpostos[1])));
            } else if (tag.equals("ICMSSN102")) {
                _InfCFe.setICMS(new Icms(new Icmssn102(infoImpostos[0], infoImpostos[1])));
            } else if (tag.equals("ICMSSN900")) {
                _InfCFe.setICMS(new Icms(new Icmssn900(infoImpostos[0], infoImpostos[1], infoImpostos[2])));
            } else if (tag.equals("PISALIQ")) {
                // PISALIQ, PISQTDE and the COFINS equivalents read field 0 as CST and field 2 as
                // the value; field 1 is skipped.
                _InfCFe.setPIS(new Pis(new Pisaliq(infoImpostos[0], infoImpostos[2])));
            } else if (tag.equals("PISQTDE")) {
                _InfCFe.setPIS(new Pis(new Pisqtde(infoImpostos[0], infoImpostos[2])));
            } else if (tag.equals("PISNT")) {
                _InfCFe.setPIS(new Pis(new Pisnt(infoImpostos[0])));
            } else if (tag.equals("PISSN")) {
                _InfCFe.setPIS(new Pis(new Pissn(infoImpostos[0])));
            } else if (tag.equals("PISOUTR")) {
                // OUTR variants take CST at 0, percentage at 2 and per-unit value at 4, so at
                // least five fields are needed.
                _InfCFe.setPIS(new Pis(new Pisoutr(infoImpostos[0], infoImpostos[2], infoImpostos[4])));
            } else if (tag.equals("PISST")) {
                // ST variants have no CST: field 1 is the percentage and field 3 the per-unit
                // value.
                _InfCFe.setPIS(new Pis(new Pisst(infoImpostos[1], infoImpostos[3])));
            } else if (tag.equals("COFINSALIQ")) {
                _InfCFe.setCOFINS(new Cofins(new Cofinsaliq(infoImpostos[0], infoImpostos[2])));
            } else if (tag.equals("COFINSQTDE")) {
                _InfCFe.setCOFINS(new Cofins(new Cofinsqtde(infoImpostos[0], infoImpostos[2])));
            } else if (tag.equals("COFINSNT")) {
                _InfCFe.setCOFINS(new Cofins(new Cofinsnt(infoImpostos[0])));
            } else if (tag.equals("COFINSSN")) {
                _InfCFe.setCOFINS(new Cofins(new Cofinssn(infoImpostos[0])));
            } else if (tag.equals("COFINSOUTR")) {
                _InfCFe.setCOFINS(new Cofins(new Cofinsoutr(infoImpostos[0], infoImpostos[2], infoImpostos[4])));
            } else if (tag.equals("COFINSST")) {
                _InfCFe.setCOFINS(new Cofins(new Cofinsst(infoImpostos[1], infoImpostos[3])));
            } else if (tag.equals("ISSQN")) {
                // ISSQN needs nine fields: 0 deduction, 2 rate, then 4 to 8 in the order
                // getIssqnDoXML passes cMunFG, cListServ, cServTribMun, cNatOp and indIncFisc.
                _InfCFe.setISSQN(new Issqn(infoImpostos[0], infoImpostos[2], infoImpostos[4], infoImpostos[5], infoImpostos[6], infoImpostos[7], infoImpostos[8]));
            } else {
                throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro");
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // Too few fields for the chosen tag, e.g. "01" for PISALIQ, is reported with the same
            // -99 as an unknown tag.
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro");
        }
    }

    /**
     * A payment may be added in state 3 or 4; state 0 gives -131 and any other state gives -134.
     */
    public void aCFEfetuarPagamento_SAT_Backend(String codFormaPagamento, String valor, String indiceRede) throws TelleviaCheckedException {
        if (_InfCFe.getEstadoVenda() == 0)
            throw new TelleviaCheckedException(-131, "Erro encontrado: Não existe CFe para pagar.");
        if (_InfCFe.getEstadoVenda() == 3 || _InfCFe.getEstadoVenda() == 4) {
            _InfCFe.setPagamentoSat(codFormaPagamento, valor, indiceRede);
        } else
            throw new TelleviaCheckedException(-134, "Erro encontrado: O CFe não esta em estado de pagamento.");
    }

    /**
     * Reversing a payment is allowed only in state 4, unlike adding one, which also accepts state
     * 3.
     */
    public void aCFEstornarPagamento_SAT_Backend(String codFormaPagamento, String valor, String indiceRede) throws TelleviaCheckedException {
        if (_InfCFe.getEstadoVenda() == 0)
            throw new TelleviaCheckedException(-131, "Erro encontrado: Não existe CFe para pagar.");
        if (_InfCFe.getEstadoVenda() == 4) {
            _InfCFe.estornaPagamento(codFormaPagamento, valor, indiceRede);
        } else
            throw new TelleviaCheckedException(-134, "Erro encontrado: O CFe não esta em estado de estorno de pagamento.");
    }

    /**
     * Requires state 2. The current PROD\\indRegra setting is passed along so InfCFe applies the
     * configured rule.
     */
    public void aCFLancarAcrescimoItem_SAT_Backend(String nroItem, String tipoAcrescimo, String valorAcrescimo) throws TelleviaCheckedException {
        if (_InfCFe.getEstadoVenda() != 2)
            throw new TelleviaCheckedException(-100, "Erro encontrado: Estado inválido do CFe. Operação só pode ser executada em estado de venda de item.");

        // Read on each call, so a change made through RegAlterarValor_SAT takes effect on the next
        // adjustment.
        String indicadorReg = satFrameworkXml.RegRetornarValor_SAT("PROD\\indRegra");

        _InfCFe.setAcrescimoItem(nroItem, tipoAcrescimo, valorAcrescimo, indicadorReg);
    }

    public void aCFLancarDescontoItem_SAT_Backend(String nroItem, String tipoDesconto, String valorDesconto) throws TelleviaCheckedException {
        if (_InfCFe.getEstadoVenda() != 2)
            throw new TelleviaCheckedException(-100, "Erro encontrado: Estado inválido do CFe. Operação só pode ser executada em estado de venda de item.");

        String indicadorReg = satFrameworkXml.RegRetornarValor_SAT("PROD\\indRegra");

        _InfCFe.setDescontoItem(nroItem, tipoDesconto, valorDesconto, indicadorReg);
    }

    /**
     * Totalization is accepted only from state 2; the whole-sale adjustment uses the same indRegra
     * setting as the per-item ones.
     */
    public void aCFTotalizar_SAT_Backend(String tipoDescAcr, String valorDescAcr) throws TelleviaCheckedException {
        if (_InfCFe.getEstadoVenda() != 2)
            throw new TelleviaCheckedException(-100, "Erro encontrado: Estado inválido do CFe. Operação só pode ser executada em estado de venda de item.");

        String indicadorReg = satFrameworkXml.RegRetornarValor_SAT("PROD\\indRegra");

        _InfCFe.setTotalizacao(tipoDescAcr, valorDescAcr, indicadorReg);
    }

    /**
     * Adds an item after choosing its ICMS or ISSQN group from ICMS_ISSQN. Then it fills PIS and
     * COFINS from the settings if none is set yet, defaults NCM and CFOP from the settings when
     * they are empty, and calls setDet. The tax group is stored on the sale itself, so it stays in
     * effect for later items until it is replaced.
     */
    public void aCFVender_SAT_Backend(String ICMS_ISSQN, String cod, String produto, String qtd, String unidade, String valorUni, String desconto, String acrescimo, String NCM, String CFOP, String infoAdd) throws TelleviaCheckedException {

        // Same gate as aCFConfImposto_SAT_Backend: only states 1 and 2 can sell.
        if (_InfCFe.getEstadoVenda() == 0)
            throw new TelleviaCheckedException(-131, "Erro encontrado: Não existe CFe SAT aberto.");
        if (_InfCFe.getEstadoVenda() >= 3)
            throw new TelleviaCheckedException(-132, "Erro encontrado: CFe SAT não esta em estado de venda.");

        Icms getIcms = null;
        Issqn getIssqn = null;

        // An empty code means "reuse the current group", which is allowed only if an ICMS or ISSQN
        // group is already on the sale, e.g. from aCFConfImposto_SAT_Backend.
        if (ICMS_ISSQN.isEmpty()) {
            if (_InfCFe.getICMS() == null && _InfCFe.getISSQN() == null)
                throw new TelleviaCheckedException(-99, "Erro encontrado: Falta configuracao do imposto ICMS ou ISSQN.");
        } else {
            // A comma is treated as a decimal point, so "T18,00" is handled like "T18.00".
            ICMS_ISSQN = ICMS_ISSQN.replace(",", ".");

            // F1 to F3, II, I1 and I2 carry no rate; "00.00" is used as the rate.
            if (ICMS_ISSQN.matches("F[123]") || ICMS_ISSQN.matches("I[I12]")) {
                try {
                    // The settings' ICMS group wins whenever one is configured; ISSQN is tried
                    // only when getIcmsDoXML throws.
                    getIcms = getIcmsDoXML("00.00");
                    _InfCFe.setICMS(getIcms);
                } catch (TelleviaCheckedException e) {
                    // If building the ISSQN also fails, the combined -99 message replaces the
                    // original error.
                    try {
                        getIssqn = getIssqnDoXML("00.00");
                        _InfCFe.setISSQN(getIssqn);
                    } catch (TelleviaCheckedException err) {
                        throw new TelleviaCheckedException(-99, "Erro encontrado: Falta configuracao do imposto ICMS ou ISSQN.");
                    }
                }
            } else if (ICMS_ISSQN.matches("S\\d\\d\\.?\\d\\d")) { //regex para reconhecimento de aliquota ISS

                // "S0500" becomes "0500", has length 4, and gets a point inserted at index 2,
                // giving "05.00". "S05.00" becomes "05.00" (length 5) and is left as is.
                String numISSQN = ICMS_ISSQN.replace("S", "");

                if (numISSQN.length() == 4) {
                    StringBuffer sb = new StringBuffer(numISSQN);
                    sb.insert(numISSQN.length() - 2, ".");
                    numISSQN = sb.toString();
                }

                // Errors from getIssqnDoXML are not caught here and reach the caller unchanged.
                _InfCFe.setISSQN(getIssqnDoXML(numISSQN));

            } else if (ICMS_ISSQN.matches("T?\\d\\d\\.?\\d\\d")) { //regex para reconhecimento de aliquota de ICMS

                // Checked after the S pattern, so the leading T is optional: "1800" and "T1800"
                // both yield "18.00" by the same insertion as above.
                String numICMS = ICMS_ISSQN.replace("T", "");

                if(numICMS.length() == 4 )
                {
                    StringBuffer sb = new StringBuffer(numICMS);
                    sb.insert(numICMS.length() - 2, ".");
                    numICMS = sb.toString();
                }
                // With no ICMS group in the settings, this throws the -99 from getIcmsDoXML; no
                // ISSQN fallback applies here.
                getIcms = getIcmsDoXML(numICMS);
                _InfCFe.setICMS(getIcms);

            } else {
                throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro.");
            }
        }

        // PIS and COFINS are looked up only while unset, so groups from aCFConfImposto_SAT_Backend
        // or an earlier item are kept. A missing group in the settings aborts the sale of the
        // item.
        if (_InfCFe.getCOFINS() == null)
            _InfCFe.setCOFINS(getConCofinsDoXML());

        if (_InfCFe.getPIS() == null)
            _InfCFe.setPIS(getPisDoXML());

        // An empty NCM or CFOP argument takes the configured default; a non-empty one is used as
        // given.
        if (NCM.isEmpty())
            NCM = satFrameworkXml.RegRetornarValor_SAT("PROD\\NCM");

        if (CFOP.isEmpty())
            CFOP = satFrameworkXml.RegRetornarValor_SAT("PROD\\CFOP");

        String indicadorReg = satFrameworkXml.RegRetornarValor_SAT("PROD\\indRegra");

        // The item is recorded only after all tax groups are resolved, so a tax error leaves the
        // item list unchanged.
        _InfCFe.setDet(cod, produto, qtd, unidade, valorUni, desconto, acrescimo, NCM, CFOP, indicadorReg, infoAdd);
    }

    /**
     * Removing a payment needs state 4; every other state, including 0, gives -134.
     */
    public void aCFeCancelarFormaPagamento_SAT_Backend(String indicePgto) throws TelleviaCheckedException {

        if (_InfCFe.getEstadoVenda() == 4)
            _InfCFe.removePagamentoSat(indicePgto);
        else
            throw new TelleviaCheckedException(-134, "Erro encontrado: O CFe não esta em estado de cancelamento de pagamento.");
    }

    public int getEstadoVenda() {
        return _InfCFe.getEstadoVenda();
    }
    /**
     * Gives direct access to the live settings object, so changes made through it also affect this
     * instance.
     */
    public SAT_Framework_XML getSatFrameworkXml() {
        return satFrameworkXml;
    }

    /**
     * Returns one piece of sale information selected by indice from 1 to 13. Which indices are
     * valid depends on the state. In state 0 the data comes from the saved XML of the last
     * document; in states 2, 3 and 4 it comes from the in-memory sale. A non-numeric indice fails
     * in Integer.parseInt with NumberFormatException, not with a TelleviaCheckedException.
     */
    public String rInfoEstendida_SAT_Backend(String indice, Context ctx) throws TelleviaCheckedException {

        if (Integer.parseInt(indice) < 1 || Integer.parseInt(indice) > 13)
            throw new TelleviaCheckedException(-99, "Parâmetro inválido.");

        // State 0: the information is read from the stored file of the last document, not from
        // _InfCFe.
        if (_InfCFe.getEstadoVenda() == 0) {

            String arquivo;
            // Despite the variable name, this holds the CONFIGURACAO\\chaveConsulta key; the file
            // read is that key plus ".xml".
            String separador = satFrameworkXml.RegRetornarValor_SAT("CONFIGURACAO\\chaveConsulta");

            arquivo = Utils.fnLerArquivoTexto(separador + ".xml", ctx);

            boolean cancelado;

            // A file containing a <CFeCanc> element is treated as cancelled. That changes the
            // answers for indices 4, 5, 6, 8 and 11 to 13.
            cancelado = arquivo.contains("<CFeCanc>");

            switch (Integer.parseInt(indice)) {

                case 1:
                    if (cancelado) {
                        return Utils.fnRetornarValorTagXML(arquivo, "nCFe");
                    } else {
                        return Utils.fnRetornarValorTagXML(arquivo, "nCFe");
                    }

                case 2:
                    if (cancelado) {
                        return Utils.fnRetornarValorTagXML(arquivo, "nserieSAT");
                    } else {
                        return Utils.fnRetornarValorTagXML(arquivo, "nserieSAT");
                    }

                case 3:
                    if (cancelado) {
                        return Utils.fnRetornarValorTagXML(arquivo, "dEmi") + Utils.fnRetornarValorTagXML(arquivo, "hEmi");
                    } else {
                        return Utils.fnRetornarValorTagXML(arquivo, "dEmi") + Utils.fnRetornarValorTagXML(arquivo, "hEmi");
                    }

                case 4:
                    if (cancelado) {
                        // 8 is the length of the text chCanc=" ; the 47 characters after it are
                        // returned.
                        int inicio = arquivo.indexOf("chCanc=\"");
                        return arquivo.substring(inicio + 8, inicio + 8 + 47);
                    } else {
                        // For an uncancelled document, index 4 returns the consultation key
                        // itself.
                        return separador;
                    }

                case 5:
                    if (cancelado) {
                        throw new TelleviaCheckedException(-136, "CFe em estado inválido para execução do método.");
                    } else {
                        // Comes from the settings, not from the stored file.
                        return satFrameworkXml.RegRetornarValor_SAT("PROD\\urlQRCode");
                    }

                case 6:
                    if (cancelado) {
                        throw new TelleviaCheckedException(-136, "CFe em estado inválido para execução do método.");
                    } else {
                        return Utils.fnRetornarValorTagXML(arquivo, "vCFe");
                    }

                case 7:
                    if (cancelado) {
                        return arquivo;
                    } else {
                        return arquivo;
                    }

                case 8:
                    if (cancelado) {
                        // Index 8 answers only for a cancelled document, and then returns the
                        // consultation key.
                        return separador;
                    } else {
                        throw new TelleviaCheckedException(-136, "CFe em estado inválido para execução do método.");
                    }

                // Indices 9 and 10 are meaningful only in state 2, so in state 0 they always fail.
                case 9:
                case 10:
                    throw new TelleviaCheckedException(-136, "CFe em estado inválido para execução do método.");

                case 11:
                    if (cancelado) {
                        throw new TelleviaCheckedException(-136, "CFe em estado inválido para execução do método.");
                    } else {
                        return Utils.fnRetornarValorTagXML(arquivo, "dEmi") + Utils.fnRetornarValorTagXML(arquivo, "hEmi");
                    }

                case 12:
                    if (cancelado) {
                        throw new TelleviaCheckedException(-136, "CFe em estado inválido para execução do método.");
                    } else {
                        return Utils.fnRetornarValorTagXML(arquivo, "DigestValue");
                    }

                case 13:
                    if (cancelado) {
                        throw new TelleviaCheckedException(-136, "CFe em estado inválido para execução do método.");
                    } else {
                        return Utils.fnRetornarValorTagXML(arquivo, "xTexto");
                    }

                default:
                    throw new TelleviaCheckedException(-136, "CFe em estado inválido para execução do método.");
            }
        }

        // No index is answerable in state 1.
        if (_InfCFe.getEstadoVenda() == 1)
            throw new TelleviaCheckedException(-136, "CFe em estado inválido para execução do método.");

        if (_InfCFe.getEstadoVenda() == 2) {

            // In state 2 only indices 8, 9 and 10 are valid, and all three refer to the last item
            // in the Det list.
            if (Integer.parseInt(indice) < 8 || Integer.parseInt(indice) > 10)
                throw new TelleviaCheckedException(-136, "CFe em estado inválido para execução do método.");

            if (Integer.parseInt(indice) == 8)
            {
                return ((Det) _InfCFe.getDet().get(_InfCFe.getDet().size() - 1)).getnItem();

            } else if (Integer.parseInt(indice) == 9) {
                return ((Det) _InfCFe.getDet().get(_InfCFe.getDet().size() - 1)).getProd().getTipoDescAcr();

            } else {
                Prod prod = ((Det) _InfCFe.getDet().get(_InfCFe.getDet().size() - 1)).getProd();

                // Item net value = qCom * vUnCom + vOutro - vDesc, with a missing surcharge or
                // discount counted as 0. Example: qCom "2", vUnCom "3.50", vOutro null, vDesc
                // "1.00" gives 7.0 + 0 - 1.0 = 6.0.
                double tot = Double.parseDouble(prod.getqCom()) * Double.parseDouble(prod.getvUnCom());
                tot += Double.parseDouble((prod.getvOutro() == null) ? "0" : prod.getvOutro());
                tot -= Double.parseDouble((prod.getvDesc() == null) ? "0" : prod.getvDesc());

                // Double.toString formatting, so 6 comes back as "6.0", with no fixed number of
                // decimals.
                return Double.valueOf(tot).toString();
            }
        }

        // In state 3 only index 1 is valid and it returns the stored vCFe text unchanged.
        if (_InfCFe.getEstadoVenda() == 3) {

            if (Integer.parseInt(indice) != 1)
                throw new TelleviaCheckedException(-136, "CFe em estado inválido para execução do método.");

            return _InfCFe.getTotal().getvCFe();
        }

        // Any other state reaches here. Index 1 gives the sign of what is still owed: "+" if paid
        // < total, "-" if overpaid, "0" if equal.
        if (Integer.parseInt(indice) == 1) {
            double total = Double.parseDouble(_InfCFe.getTotal().getvCFe());
            double totalPago = Double.parseDouble(_InfCFe.getPgto().getTotalPago());

            if (totalPago < total) {
                return "+";
            } else if (totalPago > total) {
                return "-";
            } else
                return "0";
        } else if (Integer.parseInt(indice) == 2) {
            double total = Double.parseDouble(_InfCFe.getTotal().getvCFe());
            double totalPago = Double.parseDouble(_InfCFe.getPgto().getTotalPago());

            // Remaining balance rounded to cents; it is negative when overpaid. Example: total
            // 10.00, paid 12.50 gives round(-250.0) / 100.0 = -2.5, returned as "-2.5".
            return "" + (Math.round((total - totalPago) * 100) / 100.0);
        } else {
            throw new TelleviaCheckedException(-136, "CFe em estado inválido para execução do método.");
        }
    }

    /**
     * Closes the sale only in state 4 with payments covering vCFe. Returns the serialized sale
     * wrapped in <CFe> tags. Every failure path reports -135.
     */
    public String tCFEncerrar_SAT_Backend(String formaPagamento, String observacao, int vl, Context ctx) throws TelleviaCheckedException {

        // Stays empty only on paths that throw, so a normal return always has the <CFe> wrapper.
        String CFe = "";

        // State 0 has its own -131; all other non-closable cases share -135.
        if (_InfCFe.getEstadoVenda() == 0)
            throw new TelleviaCheckedException(-131, "Erro encontrado: Não existe CFe para pagar.");

        if (_InfCFe.getEstadoVenda() == 4) {

            String Cnpj;
            String signAC;
            String numCaixa;
            String emit_cnpj;
            String ie;
            String IM;
            String cRegTribISSQN;
            String indRatISSQN;

            // Both totals are parsed before vCFe is cleared below, so the comparison uses the
            // computed total.
            Double valorCFe = Double.parseDouble(_InfCFe.getTotal().getvCFe());
            Double valorTotal = Double.parseDouble(_InfCFe.getPgto().getTotalPago());

            // Overpayment is accepted: closing needs payments of at least vCFe, not an exact
            // match.
            if (valorTotal >= valorCFe) {

                // vCFe is cleared and setEncerramento runs before serialization, so a writer
                // failure below leaves both changes in the sale.
                _InfCFe.getTotal().setvCFe(null);

                Cnpj = satFrameworkXml.RegRetornarValor_SAT("IDENTIFICACAO_CFE\\CNPJ");
                signAC = satFrameworkXml.RegRetornarValor_SAT("IDENTIFICACAO_CFE\\signAC");
                numCaixa = satFrameworkXml.RegRetornarValor_SAT("IDENTIFICACAO_CFE\\numeroCaixa");

                emit_cnpj = satFrameworkXml.RegRetornarValor_SAT("EMIT\\CNPJ");
                ie = satFrameworkXml.RegRetornarValor_SAT("EMIT\\IE");
                IM = satFrameworkXml.RegRetornarValor_SAT("EMIT\\IM");
                cRegTribISSQN = satFrameworkXml.RegRetornarValor_SAT("EMIT\\cRegTribISSQN");
                indRatISSQN = satFrameworkXml.RegRetornarValor_SAT("EMIT\\indRatISSQN");

                // Adds the identification and emitter settings and the observation to the sale so
                // they become part of the serialized document.
                _InfCFe.setEncerramento(Cnpj, signAC, numCaixa, emit_cnpj, ie, IM, cRegTribISSQN, indRatISSQN, observacao);

                StringWriter writer = new StringWriter();
                // Simple XML Format with indent 0 writes the elements without indentation.
                Format form = new Format(0);
                Persister out = new Persister(form);
                // A serialization exception is printed and reported as -135.
                try {
                    out.write(_InfCFe, writer);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new TelleviaCheckedException(-135, "Erro encontrado: Falha ao gerar o CFe.");
                }

                // The serialized InfCFe is wrapped in an outer CFe element to form the returned
                // document.
                CFe += "<CFe>".concat(writer.toString()).concat("</CFe>");

            } else throw new TelleviaCheckedException(-135, "Erro encontrado: O CFe não esta em estado de encerramento.");

        } else
            throw new TelleviaCheckedException(-135, "Erro encontrado: O CFe não esta em estado de encerramento.");

        return CFe;
    }

    /**
     * Deletes the persisted copy first and then resets memory, so a restart cannot reload the
     * cancelled sale.
     */
    public void tCFeCancelar_SAT_Backend() {
        PersistenciaJSON.excluiPersistencia(context);
        LimpaInfCFe();
    }
}
