/*
 * Keeps the NFC-e config values in shared group objects, all held in one map filled once at class
 * load. lerXmlAuxiliar parses the file through Utils.fnLerXmlConfiguracao, which hands each
 * childless element to the group that its parent element names. It also keeps the parsed document.
 * Utils.pesquisarValor and Utils.RegAlterarValor reach a group through escolherObj.
 * fnGravarValorXML and fnRetornarGrupoXml work on the kept document, so lerXmlAuxiliar must run
 * first; RegAlterarValor does this by loading before it writes.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import android.content.Context;

import br.com.tellevia.framework.mobile.gne.Tags;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.xml.auxiliar.*;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.*;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.filter.Filters;

import java.io.File;
import java.util.HashMap;

/**
 * The NFC-e config file, NFCe_Framework.xml in the framework folder. Its groups are shared
 * objects chosen by group name; the per-state URLs are read as URLS\<UF>\Producao and the like.
 */
public class Op_XmlAuxiliar {

    /**
     * The same objects are also put in the map under CONFIGURACAO and EMIT, so values loaded from
     * the file can be seen through these fields.
     */
    protected static ConfiguracaoAuxiliar o_c = new ConfiguracaoAuxiliar();
    protected static EmitAuxiliar o_em = new EmitAuxiliar();

    /**
     * Keys must match the file's parent element names exactly, case included, for example
     * infIntermed beside ICMS00.
     */
    private static final HashMap<String, Tags> grupos = new HashMap<String, Tags>();
    /**
     * Null until the first load. When the file is missing it is an empty NFCe_Framework root, so a
     * later write builds the path from scratch.
     */
    private static Document documento;

    static {
        grupos.put("CONFIGURACAO", o_c);
        grupos.put("EMAIL", new Email());
        grupos.put("NT", new NT());
        grupos.put("EMIT", o_em);
        grupos.put("ENDEREMIT", new EnderEmitAuxiliar());
        grupos.put("IDE", new Aux_XmlIde());
        grupos.put("NFCE", new Aux_XmlNfce());
        grupos.put("AVISOSERV", new Aux_XmlAvisoServ());
        grupos.put("infIntermed", new Aux_XmlInfIntermed());
        grupos.put("infRespTec", new InfRespTecAuxiliar());
        grupos.put("PROD", new ProdAuxiliar());
        grupos.put("MED", new MedAuxiliar());
        grupos.put("COMB", new CombAuxiliar());
        grupos.put("CIDE", new CideAuxiliar());
        grupos.put("ICMS00", new Icms00Auxiliar());
        grupos.put("ICMS10", new Icms10Auxiliar());
        grupos.put("ICMS20", new Icms20Auxiliar());
        grupos.put("ICMS30", new Icms30Auxiliar());
        grupos.put("ICMS40", new Icms40Auxiliar());
        grupos.put("ICMS51", new Icms51Auxiliar());
        grupos.put("ICMS60", new Icms60Auxiliar());
        grupos.put("ICMS70", new Icms70Auxiliar());
        grupos.put("ICMS90", new Icms90Auxiliar());
        grupos.put("ICMSPart", new IcmsPartAuxiliar());
        grupos.put("ICMSST", new IcmsStAuxiliar());
        grupos.put("ICMSSN101", new IcmsSn101Auxiliar());
        grupos.put("ICMSSN102", new IcmsSn102Auxiliar());
        grupos.put("ICMSSN201", new IcmsSn201Auxiliar());
        grupos.put("ICMSSN202", new IcmsSn202Auxiliar());
        grupos.put("ICMSSN500", new IcmsSn500Auxiliar());
        grupos.put("ICMSSN900", new IcmsSn900Auxiliar());
        grupos.put("PISALIQ", new PisAliqAuxiliar());
        grupos.put("PISQTDE", new PisQtdeAuxiliar());
        grupos.put("PISOUTR", new PisOutrAuxiliar());
        grupos.put("PISST", new PisStAuxiliar());
        grupos.put("COFINSALIQ", new CofinsAliqAuxiliar());
        grupos.put("COFINSQTDE", new CofinsQtdeAuxiliar());
        grupos.put("COFINSOUTR", new CofinsOutrAuxiliar());
        grupos.put("COFINSST", new CofinsStAuxiliar());
        grupos.put("ISSQN", new IssQnAuxiliar());
        grupos.put("LEIDOIMPOSTO", new LeiImposto());
        grupos.put("MSGPROMOCIONAL", new MsgPromocional());
        grupos.put("PROCREF", new PROCREF());
        // Each state group is keyed by its class's simple name, so the class name has to equal the
        // UF part used in paths.
        for (Tags uf : new Tags[]{new AC(), new AL(), new AM(), new AP(), new BA(), new CE(), new DF(), new ES(),
                new GO(), new MA(), new MG(), new MS(), new MT(), new PA(), new PB(), new PE(), new PI(), new PR(),
                new RJ(), new RN(), new RO(), new RR(), new RS(), new SC(), new SE(), new SP(), new TO()})
            grupos.put(uf.getClass().getSimpleName(), uf);
    }

    /** Loads NFCe_Framework.xml into the shared groups; a missing file leaves them as they are. */
    public static void lerXmlAuxiliar(Context context) {
        // Each call parses the file again and inserts its tags into the same group objects again.
        // It also replaces the kept document, which drops any element changes that were not
        // written.
        documento = Utils.fnLerXmlConfiguracao(arquivo(context), "NFCe_Framework", grupos);
    }

    /** The group of that name, or null. */
    public static Tags escolherObj(String tipo) {
        // Unknown names give null, which Utils.escolherGrupo turns into TelleviaException -99.
        return grupos.get(tipo);
    }

    /** A copy of the first group of that name in NFCe_Framework.xml, or null. */
    public static Element fnRetornarGrupoXml(String grupo, Context context) {
        // Reloads so that the copy reflects the file as it is now.
        lerXmlAuxiliar(context);
        // Searches every depth in document order and returns on the first match. The clone is
        // detached, so callers can attach or edit it without touching the kept document.
        for (Element elemento : documento.getRootElement().getDescendants(Filters.element(grupo)))
            return elemento.clone();
        return null;
    }

    /** Writes one value at its path into the file loaded by lerXmlAuxiliar. */
    public static void fnGravarValorXML(String caminho, String valor, Context context) {
        // Missing elements along the path are created, so a new tag lands under its group.
        Utils.fnElementoXml(documento.getRootElement(), caminho).setText(valor);
        // Rewrites the whole document, not just the changed value.
        Utils.fnGravarXml(documento, arquivo(context));
    }

    private static File arquivo(Context context) {
        // The folder depends on the API level, through fnRetornarDiretorio.
        return new File(Utils.fnRetornarDiretorio(context), "NFCe_Framework.xml");
    }
}
