/*
 * Builds the JDOM tree of SAT_Framework.xml: each public field is one leaf element that callers
 * fill with text, and fnAdicionarTagsXML hangs those leaves under five group elements below the
 * SAT_Framework root. The leaves live as long as the object, so their values carry over between
 * calls, while the groups are made fresh each time. A caller sets values, calls
 * fnAdicionarTagsXML, then writes DARUMAMOBILESAT out.
 */
package br.com.tellevia.framework.mobile.gne.sat.xml;

import org.jdom2.Element;

/**
 * The elements of SAT_Framework.xml. Each leaf is one field, so the values set on them are what
 * the file gets when the tree is bound under the root.
 */
public class Xml_ElementosAux {

    public Element DARUMAMOBILESAT = new Element("SAT_Framework");

    public Element numeroSessao = new Element("numeroSessao");
    public Element codigoDeAtivacao = new Element("codigoDeAtivacao");
    public Element marcaSAT = new Element("marcaSAT");
    public Element chaveConsulta = new Element("chaveConsulta");
    public Element CPFDest = new Element("CPF");
    public Element EnviarXML = new Element("EnviarXML");
    public Element CopiaSeguranca = new Element("CopiaSeguranca");
    public Element LocalArquivos = new Element("LocalArquivos");
    public Element Concentrador = new Element("Concentrador");
    public Element VersaoDadosEnt = new Element("VersaoDadosEnt");
    public Element Impressora = new Element("Impressora");

    /**
     * Same tag name as CNPJEmit but a separate element; the two end up under IDENTIFICACAO_CFE and
     * EMIT.
     */
    public Element CNPJIden = new Element("CNPJ");
    public Element signAC = new Element("signAC");
    public Element numeroCaixa = new Element("numeroCaixa");
    public Element nNF = new Element("nNF");
    public Element nSerie = new Element("nSerie");
    public Element DataHoraEmissao = new Element("DataHoraEmissao");
    public Element vTotalCfe = new Element("vTotalCfe");

    public Element CNPJEmit = new Element("CNPJ");
    public Element IEEmit = new Element("IE");
    public Element IMEmit = new Element("IM");
    public Element cRegTribISSQN = new Element("cRegTribISSQN");
    public Element indRatISSQN = new Element("indRatISSQN");

    public Element indRegra = new Element("indRegra");
    public Element urlQRCode = new Element("urlQRCode");

    public Element cNatOp = new Element("cNatOp");

    /**
     * Binds the groups under the root, anew on each call.
     */
    public void fnAdicionarTagsXML() {
        // Clears the groups of the previous call, so the root never holds the five groups twice.
        DARUMAMOBILESAT.removeContent();
        DARUMAMOBILESAT.addContent(grupo("CONFIGURACAO", numeroSessao, codigoDeAtivacao, marcaSAT, chaveConsulta,
                CPFDest, EnviarXML, CopiaSeguranca, LocalArquivos, Concentrador, VersaoDadosEnt, Impressora));
        DARUMAMOBILESAT.addContent(grupo("IDENTIFICACAO_CFE", CNPJIden, signAC, numeroCaixa, nNF, nSerie,
                DataHoraEmissao, vTotalCfe));
        DARUMAMOBILESAT.addContent(grupo("EMIT", CNPJEmit, IEEmit, IMEmit, cRegTribISSQN, indRatISSQN));
        DARUMAMOBILESAT.addContent(grupo("PROD", indRegra, urlQRCode));
        // ISSQN is a group of its own inside IMPOSTO, giving SAT_Framework/IMPOSTO/ISSQN/cNatOp.
        DARUMAMOBILESAT.addContent(grupo("IMPOSTO", grupo("ISSQN", cNatOp)));
    }

    /**
     * Each tag is detached first because after an earlier call it still belongs to its old group,
     * and JDOM refuses to add an element that already has a parent.
     */
    private static Element grupo(String nome, Element... tags) {
        Element grupo = new Element(nome);
        for (Element tag : tags)
            grupo.addContent(tag.detach());
        return grupo;
    }
}
