/*
 * Keeps the SAT configuration file SAT_Framework.xml in step with five shared Tags objects and one
 * shared element tree, o_aux, all taken from Objetos by index when the class loads. lerXmlAuxiliar
 * parses the file and copies each known tag's text into the shared objects. fnGravarValorXML goes
 * the other way: it copies the objects into o_aux's elements and writes them to disk.
 * GerarXmlAuxiliar writes a file of defaults only when no readable file is found, and escolherObj
 * hands callers a shared object by its group name. Because the state is static, every caller sees
 * the same values.
 */
package br.com.tellevia.framework.mobile.gne.sat.xml;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import br.com.tellevia.framework.mobile.TelleviaMobile;
import br.com.tellevia.framework.mobile.gne.Tags;
import br.com.tellevia.framework.mobile.gne.Utils;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.filter.Filters;
import org.jdom2.input.SAXBuilder;

import java.io.File;
import java.util.HashMap;

public class Op_XmlAuxiliar{
    /**
     * These fields are filled once, at class initialisation. Each cast throws ClassCastException
     * if Objetos returns a different type for that index.
     */
    private static CONFIGURACAO o_conf = (CONFIGURACAO) Objetos.getInstance(0);
    private static IDENTIFICACAO_CFE o_iden = (IDENTIFICACAO_CFE) Objetos.getInstance(1);
    private static EMIT o_emit = (EMIT) Objetos.getInstance(2);
    private static PROD o_prod = (PROD) Objetos.getInstance(3);
    private static ISSQN o_issqn = (ISSQN) Objetos.getInstance(4);
    private static Xml_ElementosAux o_aux = (Xml_ElementosAux)Objetos.getInstance(5);

    /**
     * Loads SAT_Framework.xml into the shared objects. Missing tags get defaults, for example
     * numeroCaixa "001", cRegTribISSQN "1" and Impressora "TELLEVIA", the values GerarXmlAuxiliar
     * writes into a new file.
     */
    public static void lerXmlAuxiliar(Context context)
    {
        SAXBuilder leitor = new SAXBuilder();
        Document documento = null;

        try
        {
            // From API 30 (Android 11, scoped storage) the file is read from the IT4R folder
            // inside the app's own external files directory. Older versions read it from the root
            // of external storage. java.io.File normalises the doubled slash, so it names the same
            // folder.
            if (Build.VERSION.SDK_INT >= 30) {
                documento = leitor.build(new File(context.getExternalFilesDir(null).getPath() + "//IT4R", "SAT_Framework.xml"));
            } else {
                documento = leitor.build(new File(Environment.getExternalStorageDirectory(), "SAT_Framework.xml"));
            }
        }
        catch (Exception e)
        {
            // Se o arquivo nao puder ser lido, tenta o diretorio publico de Downloads
            try
            {
                // Every failure above lands here: a missing file, a parse error, or a null
                // external files directory. Downloads is the last place tried. If it also fails,
                // the method returns and the shared objects keep whatever values they already
                // held.
                documento = leitor.build(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "SAT_Framework.xml"));
            }
            catch (Exception e2)
            {
                return;
            }
        }

        try
        {
            // Each setter reads its group again and uses a default when the tag is absent. An
            // absent group element makes getChild return null instead, and the catch below
            // swallows the resulting NullPointerException. Setters that ran before that point keep
            // the new values and the rest keep their old ones. For example, a file without <EMIT>
            // updates only the CONFIGURACAO and IDENTIFICACAO_CFE values.
            Element raiz = documento.getRootElement();
            o_conf.setNumeroSessao(((raiz.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getChildText("numeroSessao") == null) ? "" : raiz.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getChildText("numeroSessao")));
            o_conf.setCodigoDeAtivacao(((raiz.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getChildText("codigoDeAtivacao") == null) ? "" : raiz.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getChildText("codigoDeAtivacao")));
            o_conf.setMarcaSAT((raiz.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getChildText("marcaSAT") == null) ? "" : raiz.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getChildText("marcaSAT"));
            o_conf.setChaveConsulta(((raiz.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getChildText("chaveConsulta") == null) ? "" : raiz.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getChildText("chaveConsulta")));
            o_conf.setCPF((raiz.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getChildText("CPF") == null) ? "" : raiz.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getChildText("CPF"));
            o_conf.setEnviarXML(((raiz.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getChildText("EnviarXML") == null) ? "0" : raiz.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getChildText("EnviarXML")));
            o_conf.setCopiaSeguranca(((raiz.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getChildText("CopiaSeguranca") == null) ? "0" : raiz.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getChildText("CopiaSeguranca")));
            o_conf.setLocalArquivos(((raiz.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getChildText("LocalArquivos") == null) ? "" : raiz.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getChildText("LocalArquivos")));
            o_conf.setConcentrador((raiz.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getChildText("Concentrador")) != null ? raiz.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getChildText("Concentrador") : "0");
            // VersaoDadosEnt has no default, so a missing tag stores null.
            o_conf.setVersaoDadosEnt(raiz.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getChildText("VersaoDadosEnt"));
            o_conf.setImpressora(((raiz.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getChildText("Impressora") == null) ? "TELLEVIA" : raiz.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getChildText("Impressora")));
            o_iden.setCNPJ((raiz.getChild("IDENTIFICACAO_CFE", Namespace.NO_NAMESPACE).getChildText("CNPJ") == null) ? "" : raiz.getChild("IDENTIFICACAO_CFE", Namespace.NO_NAMESPACE).getChildText("CNPJ"));
            o_iden.setSignAC((raiz.getChild("IDENTIFICACAO_CFE", Namespace.NO_NAMESPACE).getChildText("signAC") == null) ? "" : raiz.getChild("IDENTIFICACAO_CFE", Namespace.NO_NAMESPACE).getChildText("signAC"));
            o_iden.setNumeroCaixa((raiz.getChild("IDENTIFICACAO_CFE", Namespace.NO_NAMESPACE).getChildText("numeroCaixa") == null) ? "001" : raiz.getChild("IDENTIFICACAO_CFE", Namespace.NO_NAMESPACE).getChildText("numeroCaixa"));
            o_iden.setnNF((raiz.getChild("IDENTIFICACAO_CFE", Namespace.NO_NAMESPACE).getChildText("nNF") == null) ? "" : raiz.getChild("IDENTIFICACAO_CFE", Namespace.NO_NAMESPACE).getChildText("nNF"));
            o_iden.setnSerie((raiz.getChild("IDENTIFICACAO_CFE", Namespace.NO_NAMESPACE).getChildText("nSerie") == null) ? "" : raiz.getChild("IDENTIFICACAO_CFE", Namespace.NO_NAMESPACE).getChildText("nSerie"));
            o_iden.setDataHoraEmissao((raiz.getChild("IDENTIFICACAO_CFE", Namespace.NO_NAMESPACE).getChildText("DataHoraEmissao") == null) ? "" : raiz.getChild("IDENTIFICACAO_CFE", Namespace.NO_NAMESPACE).getChildText("DataHoraEmissao"));
            o_iden.setvTotalCfe((raiz.getChild("IDENTIFICACAO_CFE", Namespace.NO_NAMESPACE).getChildText("vTotalCfe") == null) ? "" : raiz.getChild("IDENTIFICACAO_CFE", Namespace.NO_NAMESPACE).getChildText("vTotalCfe"));
            o_emit.setCNPJ((raiz.getChild("EMIT", Namespace.NO_NAMESPACE).getChildText("CNPJ") == null) ? "" : raiz.getChild("EMIT", Namespace.NO_NAMESPACE).getChildText("CNPJ"));
            o_emit.setIE((raiz.getChild("EMIT", Namespace.NO_NAMESPACE).getChildText("IE") == null) ? "" : raiz.getChild("EMIT", Namespace.NO_NAMESPACE).getChildText("IE"));
            o_emit.setIM((raiz.getChild("EMIT", Namespace.NO_NAMESPACE).getChildText("IM") == null) ? "" : raiz.getChild("EMIT", Namespace.NO_NAMESPACE).getChildText("IM"));
            o_emit.setcRegTribISSQN((raiz.getChild("EMIT", Namespace.NO_NAMESPACE).getChildText("cRegTribISSQN") == null) ? "1" : raiz.getChild("EMIT", Namespace.NO_NAMESPACE).getChildText("cRegTribISSQN"));
            o_emit.setIndRatISSQN((raiz.getChild("EMIT", Namespace.NO_NAMESPACE).getChildText("indRatISSQN") == null) ? "N" : raiz.getChild("EMIT", Namespace.NO_NAMESPACE).getChildText("indRatISSQN"));
            o_prod.setIndRegra((raiz.getChild("PROD", Namespace.NO_NAMESPACE).getChildText("indRegra") == null) ? "T" : raiz.getChild("PROD", Namespace.NO_NAMESPACE).getChildText("indRegra"));
            o_prod.setUrlQRCode((raiz.getChild("PROD", Namespace.NO_NAMESPACE).getChildText("urlQRCode") == null) ? "" : raiz.getChild("PROD", Namespace.NO_NAMESPACE).getChildText("urlQRCode"));
            // ISSQN sits one level deeper, under IMPOSTO, so both elements must be present for
            // cNatOp to be read.
            Element issqn = raiz.getChild("IMPOSTO", Namespace.NO_NAMESPACE).getChild("ISSQN", Namespace.NO_NAMESPACE);
            o_issqn.setcNatOp((issqn.getChildText("cNatOp") != null ? issqn.getChildText("cNatOp") : ""));
        }
        catch (Exception e) { }
    }

    /**
     * Runs only for a non-native SAT. The file is parsed purely to test that it exists and is
     * readable, in the same two places lerXmlAuxiliar looks, and the parsed result is dropped. A
     * tree of defaults is written only when both attempts throw, so a readable file in either
     * place is left untouched by this method.
     */
    public void GerarXmlAuxiliar(Context context){
        if(!TelleviaMobile.isSatNativo()) {
            SAXBuilder leitor = new SAXBuilder(false);
            String pathname;
            try
            {
                if (Build.VERSION.SDK_INT >= 30) {
                    pathname = context.getExternalFilesDir(null).getPath() + "//IT4R";
                    leitor.build(new File(pathname, "SAT_Framework.xml"));
                } else{
                    leitor.build(new File(Environment.getExternalStorageDirectory(), "SAT_Framework.xml"));
                }
            }
            catch (Exception e)
            {
                try
                {
                    leitor.build(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "SAT_Framework.xml"));
                }
                catch (Exception e2)
                {
                    // Tags not set below, such as CNPJIden or signAC, are written with whatever
                    // text o_aux already holds.
                    o_aux.fnAdicionarTagsXML();
                    o_aux.numeroCaixa.setText("001");
                    o_aux.CPFDest.setText("");
                    o_aux.cRegTribISSQN.setText("1");
                    o_aux.indRatISSQN.setText("N");
                    o_aux.indRegra.setText("T");
                    o_aux.EnviarXML.setText("0");
                    o_aux.CopiaSeguranca.setText("0");
                    o_aux.LocalArquivos.setText("");
                    o_aux.Concentrador.setText("0");
                    o_aux.VersaoDadosEnt.setText("xx.xx");
                    o_aux.Impressora.setText("TELLEVIA");
                    o_aux.urlQRCode.setText("");
                    Utils.gravarArquivoXml(o_aux.DARUMAMOBILESAT, "SAT_Framework.xml", context);
                }
            }
        }
    }


    /**
     * Matches the group name exactly and case-sensitively. Any other string returns null, and a
     * null tipo throws NullPointerException. The ISSQN object is looked up by its own name, even
     * though in the file it sits under IMPOSTO.
     */
    public static Tags escolherObj(String tipo){
        Tags o_obj = null;
        if (tipo.equals("CONFIGURACAO"))
        {
            o_obj = o_conf;
        }
        else if (tipo.equals("IDENTIFICACAO_CFE"))
        {
            o_obj = o_iden;
        }
        else if (tipo.equals("EMIT"))
        {
            o_obj = o_emit;
        }
        else if (tipo.equals("PROD"))
        {
            o_obj = o_prod;
        }
        else if (tipo.equals("ISSQN"))
        {
            o_obj = o_issqn;
        }
        else
            o_obj = null;
        return o_obj;
    }

    /**
     * Builds a tag's backslash-separated path below the o_aux root. It recurses up through parent
     * elements until the parent is DARUMAMOBILESAT itself, compared by identity, and leaves the
     * root's own name out. For example, tag X inside group G, where G is directly under the root,
     * gives "G\X"; a direct child of the root gives just "X".
     */
    private static String caminho(Element tag) {
        Element grupo = tag.getParentElement();
        return grupo == o_aux.DARUMAMOBILESAT ? tag.getName() : caminho(grupo) + "\\" + tag.getName();
    }

    /**
     * The shared objects are copied into o_aux first, so the merge below and the fallback write
     * the same values.
     */
    public static void fnGravarValorXML(Context context){
        try
        {
            o_aux.marcaSAT.setText(o_conf.getMarcaSAT());
            o_aux.numeroSessao.setText(o_conf.getNumeroSessao());
            o_aux.codigoDeAtivacao.setText(o_conf.getCodigoDeAtivacao());
            o_aux.chaveConsulta.setText(o_conf.getChaveConsulta());
            o_aux.CPFDest.setText(o_conf.getCPF());
            o_aux.EnviarXML.setText(o_conf.getEnviarXML());
            o_aux.CopiaSeguranca.setText(o_conf.getCopiaSeguranca());
            o_aux.LocalArquivos.setText(o_conf.getLocalArquivos());
            o_aux.Concentrador.setText(o_conf.getConcentrador());
            o_aux.VersaoDadosEnt.setText(o_conf.getVersaoDadosEnt());
            o_aux.Impressora.setText(o_conf.getImpressora());
            o_aux.CNPJIden.setText(o_iden.getCNPJ());
            o_aux.signAC.setText(o_iden.getSignAC());
            o_aux.numeroCaixa.setText(o_iden.getNumeroCaixa());
            o_aux.nNF.setText(o_iden.getnNF());
            o_aux.nSerie.setText(o_iden.getnSerie());
            o_aux.DataHoraEmissao.setText(o_iden.getDataHoraEmissao());
            o_aux.vTotalCfe.setText(o_iden.getvTotalCfe());
            o_aux.CNPJEmit.setText(o_emit.getCNPJ());
            o_aux.IEEmit.setText(o_emit.getIE());
            o_aux.IMEmit.setText(o_emit.getIM());
            o_aux.cRegTribISSQN.setText(o_emit.getcRegTribISSQN());
            o_aux.indRatISSQN.setText(o_emit.getIndRatISSQN());
            o_aux.indRegra.setText(o_prod.getIndRegra());
            o_aux.urlQRCode.setText(o_prod.getUrlQRCode());
            o_aux.cNatOp.setText(o_issqn.getcNatOp());

            try
            {
                o_aux.fnAdicionarTagsXML();
                // The values go into the file as it stands, so other tags there (the native
                // SAT's settings share the file) stay.
                File arquivo = new File(Utils.fnRetornarDiretorio(context), "SAT_Framework.xml");
                Document documento = Utils.fnLerXmlConfiguracao(arquivo, "SAT_Framework", new HashMap<String, Tags>());
                // Only leaf elements, those with no child elements, carry values, so group
                // elements are skipped. Each leaf is found in the document read from disk by its
                // caminho path and given the new text.
                for (Element tag : o_aux.DARUMAMOBILESAT.getDescendants(Filters.element()))
                    if (tag.getChildren().isEmpty())
                        Utils.fnElementoXml(documento.getRootElement(), caminho(tag)).setText(tag.getText());
                Utils.fnGravarXml(documento, arquivo);
            }
            catch (Exception e_1)
            {
                // Second attempt without fnAdicionarTagsXML: the root already held by
                // o_aux.DARUMAMOBILESAT is written after raiz.setText().
                Element raiz = o_aux.DARUMAMOBILESAT.clone();
                // A copy is written, not the shared root, so o_aux.DARUMAMOBILESAT stays in its
                // own tree for later calls.
                raiz.detach();
                Utils.gravarArquivoXml(raiz, "SAT_Framework.xml", context);
            }
        }
        catch (Exception e)
        {
            // If even the fallback throws, verificaArqErro runs on the file and the whole method
            // starts again. Each further failure adds another level of recursion.
            Utils.verificaArqErro("SAT_Framework.xml", context);
            fnGravarValorXML(context);
        }
    }
}
