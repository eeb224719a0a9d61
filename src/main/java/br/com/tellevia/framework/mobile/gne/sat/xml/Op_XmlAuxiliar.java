package br.com.tellevia.framework.mobile.gne.sat.xml;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import br.com.tellevia.framework.mobile.TelleviaMobile;
import br.com.tellevia.framework.mobile.gne.Tags;
import br.com.tellevia.framework.mobile.gne.Utils;

import d1.k_2;
import d1.l_2;
import d1.s_2;

import f1.b_2;

import java.io.File;

public class Op_XmlAuxiliar{
    /**
     * Shared instances from Objetos, indexed 0 to 5; each cast must match what its index holds.
     * Reading, choosing and writing all go through these same objects.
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
        b_2 leitor = new b_2();
        k_2 documento = null;

        try
        {
            // From API 30 (Android 11), scoped storage limits access to shared external storage,
            // so the file sits in the app's own external files directory under IT4R. Older
            // versions use the root of external storage.
            if (Build.VERSION.SDK_INT >= 30) {
                documento = leitor.a(new File(context.getExternalFilesDir(null).getPath() + "//IT4R", "SAT_Framework.xml"));
            } else {
                documento = leitor.a(new File(Environment.getExternalStorageDirectory(), "SAT_Framework.xml"));
            }
        }
        catch (Exception e)
        {
            // Se o arquivo nao puder ser lido, tenta o diretorio de cache de downloads
            try
            {
                documento = leitor.a(new File(Environment.getDownloadCacheDirectory(), "SAT_Framework.xml"));
            }
            catch (Exception e2)
            {
                // No location could be read, so the shared objects keep their previous values.
                return;
            }
        }

        try
        {
            // Any exception from here on ends reading. Fields set before it keep the new values
            // and the rest keep the old ones.
            l_2 raiz = documento.c();
            o_conf.setNumeroSessao(((raiz.a("CONFIGURACAO", s_2.d).c("numeroSessao") == null) ? "" : raiz.a("CONFIGURACAO", s_2.d).c("numeroSessao")));
            o_conf.setCodigoDeAtivacao(((raiz.a("CONFIGURACAO", s_2.d).c("codigoDeAtivacao") == null) ? "" : raiz.a("CONFIGURACAO", s_2.d).c("codigoDeAtivacao")));
            o_conf.setMarcaSAT((raiz.a("CONFIGURACAO", s_2.d).c("marcaSAT") == null) ? "" : raiz.a("CONFIGURACAO", s_2.d).c("marcaSAT"));
            o_conf.setChaveConsulta(((raiz.a("CONFIGURACAO", s_2.d).c("chaveConsulta") == null) ? "" : raiz.a("CONFIGURACAO", s_2.d).c("chaveConsulta")));
            o_conf.setCPF((raiz.a("CONFIGURACAO", s_2.d).c("CPF") == null) ? "" : raiz.a("CONFIGURACAO", s_2.d).c("CPF"));
            o_conf.setEnviarXML(((raiz.a("CONFIGURACAO", s_2.d).c("EnviarXML") == null) ? "0" : raiz.a("CONFIGURACAO", s_2.d).c("EnviarXML")));
            o_conf.setCopiaSeguranca(((raiz.a("CONFIGURACAO", s_2.d).c("CopiaSeguranca") == null) ? "0" : raiz.a("CONFIGURACAO", s_2.d).c("CopiaSeguranca")));
            o_conf.setLocalArquivos(((raiz.a("CONFIGURACAO", s_2.d).c("LocalArquivos") == null) ? "" : raiz.a("CONFIGURACAO", s_2.d).c("LocalArquivos")));
            o_conf.setConcentrador((raiz.a("CONFIGURACAO", s_2.d).c("Concentrador")) != null ? raiz.a("CONFIGURACAO", s_2.d).c("Concentrador") : "0");
            o_conf.setVersaoDadosEnt(raiz.a("CONFIGURACAO", s_2.d).c("VersaoDadosEnt"));
            o_conf.setImpressora(((raiz.a("CONFIGURACAO", s_2.d).c("Impressora") == null) ? "TELLEVIA" : raiz.a("CONFIGURACAO", s_2.d).c("Impressora")));
            o_iden.setCNPJ((raiz.a("IDENTIFICACAO_CFE", s_2.d).c("CNPJ") == null) ? "" : raiz.a("IDENTIFICACAO_CFE", s_2.d).c("CNPJ"));
            o_iden.setSignAC((raiz.a("IDENTIFICACAO_CFE", s_2.d).c("signAC") == null) ? "" : raiz.a("IDENTIFICACAO_CFE", s_2.d).c("signAC"));
            o_iden.setNumeroCaixa((raiz.a("IDENTIFICACAO_CFE", s_2.d).c("numeroCaixa") == null) ? "001" : raiz.a("IDENTIFICACAO_CFE", s_2.d).c("numeroCaixa"));
            o_iden.setnNF((raiz.a("IDENTIFICACAO_CFE", s_2.d).c("nNF") == null) ? "" : raiz.a("IDENTIFICACAO_CFE", s_2.d).c("nNF"));
            o_iden.setnSerie((raiz.a("IDENTIFICACAO_CFE", s_2.d).c("nSerie") == null) ? "" : raiz.a("IDENTIFICACAO_CFE", s_2.d).c("nSerie"));
            o_iden.setDataHoraEmissao((raiz.a("IDENTIFICACAO_CFE", s_2.d).c("DataHoraEmissao") == null) ? "" : raiz.a("IDENTIFICACAO_CFE", s_2.d).c("DataHoraEmissao"));
            o_iden.setvTotalCfe((raiz.a("IDENTIFICACAO_CFE", s_2.d).c("vTotalCfe") == null) ? "" : raiz.a("IDENTIFICACAO_CFE", s_2.d).c("vTotalCfe"));
            o_emit.setCNPJ((raiz.a("EMIT", s_2.d).c("CNPJ") == null) ? "" : raiz.a("EMIT", s_2.d).c("CNPJ"));
            o_emit.setIE((raiz.a("EMIT", s_2.d).c("IE") == null) ? "" : raiz.a("EMIT", s_2.d).c("IE"));
            o_emit.setIM((raiz.a("EMIT", s_2.d).c("IM") == null) ? "" : raiz.a("EMIT", s_2.d).c("IM"));
            o_emit.setcRegTribISSQN((raiz.a("EMIT", s_2.d).c("cRegTribISSQN") == null) ? "1" : raiz.a("EMIT", s_2.d).c("cRegTribISSQN"));
            o_emit.setIndRatISSQN((raiz.a("EMIT", s_2.d).c("indRatISSQN") == null) ? "N" : raiz.a("EMIT", s_2.d).c("indRatISSQN"));
            o_prod.setIndRegra((raiz.a("PROD", s_2.d).c("indRegra") == null) ? "T" : raiz.a("PROD", s_2.d).c("indRegra"));
            o_prod.setUrlQRCode((raiz.a("PROD", s_2.d).c("urlQRCode") == null) ? "" : raiz.a("PROD", s_2.d).c("urlQRCode"));
            // ISSQN sits inside IMPOSTO, one level deeper than the other groups, which are direct
            // children of the root.
            l_2 issqn = raiz.a("IMPOSTO", s_2.d).a("ISSQN", s_2.d);
            o_issqn.setcNatOp((issqn.c("cNatOp") != null ? issqn.c("cNatOp") : ""));
        }
        catch (Exception e) { }
    }

    /**
     * Creates SAT_Framework.xml with starting values only when the SAT is not native and neither
     * the platform location nor the public Downloads directory yields a file. An existing file is
     * left unchanged.
     */
    public void GerarXmlAuxiliar(Context context){
        if(!TelleviaMobile.isSatNativo()) {
            b_2 leitor = new b_2(0);
            String pathname;
            try
            {
                if (Build.VERSION.SDK_INT >= 30) {
                    pathname = context.getExternalFilesDir(null).getPath() + "//IT4R";
                    leitor.a(new File(pathname, "SAT_Framework.xml"));
                } else{
                    leitor.a(new File(Environment.getExternalStorageDirectory(), "SAT_Framework.xml"));
                }
            }
            catch (Exception e)
            {
                try
                {
                    leitor.a(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "SAT_Framework.xml"));
                }
                catch (Exception e2)
                {
                    // Runs only when both lookups above threw. Utils.gravarArquivoXml picks the
                    // location from context.
                    o_aux.fnAdicionarTagsXML();
                    o_aux.numeroCaixa.e("001");
                    o_aux.CPFDest.e("");
                    o_aux.cRegTribISSQN.e("1");
                    o_aux.indRatISSQN.e("N");
                    o_aux.indRegra.e("T");
                    o_aux.EnviarXML.e("0");
                    o_aux.CopiaSeguranca.e("0");
                    o_aux.LocalArquivos.e("");
                    o_aux.Concentrador.e("0");
                    o_aux.VersaoDadosEnt.e("xx.xx");
                    o_aux.Impressora.e("TELLEVIA");
                    o_aux.urlQRCode.e("");
                    Utils.gravarArquivoXml(o_aux.DARUMAMOBILESAT, "SAT_Framework.xml", context);
                }
            }
        }
    }


    /**
     * Maps a group name to its shared object. Names are case-sensitive, and anything else,
     * including IMPOSTO, gives null, so callers must check. A null tipo throws
     * NullPointerException.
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
     * Writes the in-memory values of the shared objects back over every tag listed here. Call
     * lerXmlAuxiliar first, or fields that were never read go out as they stand in memory.
     */
    public static void fnGravarValorXML(Context context){
        try
        {
            o_aux.marcaSAT.e(o_conf.getMarcaSAT());
            o_aux.numeroSessao.e(o_conf.getNumeroSessao());
            o_aux.codigoDeAtivacao.e(o_conf.getCodigoDeAtivacao());
            o_aux.chaveConsulta.e(o_conf.getChaveConsulta());
            o_aux.CPFDest.e(o_conf.getCPF());
            o_aux.EnviarXML.e(o_conf.getEnviarXML());
            o_aux.CopiaSeguranca.e(o_conf.getCopiaSeguranca());
            o_aux.LocalArquivos.e(o_conf.getLocalArquivos());
            o_aux.Concentrador.e(o_conf.getConcentrador());
            o_aux.VersaoDadosEnt.e(o_conf.getVersaoDadosEnt());
            o_aux.Impressora.e(o_conf.getImpressora());
            o_aux.CNPJIden.e(o_iden.getCNPJ());
            o_aux.signAC.e(o_iden.getSignAC());
            o_aux.numeroCaixa.e(o_iden.getNumeroCaixa());
            o_aux.nNF.e(o_iden.getnNF());
            o_aux.nSerie.e(o_iden.getnSerie());
            o_aux.DataHoraEmissao.e(o_iden.getDataHoraEmissao());
            o_aux.vTotalCfe.e(o_iden.getvTotalCfe());
            o_aux.CNPJEmit.e(o_emit.getCNPJ());
            o_aux.IEEmit.e(o_emit.getIE());
            o_aux.IMEmit.e(o_emit.getIM());
            o_aux.cRegTribISSQN.e(o_emit.getcRegTribISSQN());
            o_aux.indRatISSQN.e(o_emit.getIndRatISSQN());
            o_aux.indRegra.e(o_prod.getIndRegra());
            o_aux.urlQRCode.e(o_prod.getUrlQRCode());
            o_aux.cNatOp.e(o_issqn.getcNatOp());

            try
            {
                o_aux.fnAdicionarTagsXML();
                Utils.gravarArquivoXml(o_aux.DARUMAMOBILESAT, "SAT_Framework.xml", context);
            }
            catch (Exception e_1)
            {
                // Second attempt without fnAdicionarTagsXML: the root already held by
                // o_aux.DARUMAMOBILESAT is written after raiz.e().
                l_2 raiz = o_aux.DARUMAMOBILESAT.a_6();
                raiz.e();
                Utils.gravarArquivoXml(raiz, "SAT_Framework.xml", context);
            }
        }
        catch (Exception e)
        {
            // On a failure while copying, Utils.verificaArqErro runs on the file and the whole
            // method starts over. There is no retry count, so each failing pass makes another
            // call.
            Utils.verificaArqErro("SAT_Framework.xml", context);
            fnGravarValorXML(context);
        }
    }
}
