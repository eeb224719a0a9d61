/*
 * Builds the NFC-e number-voiding XML from an ElementosXMlInutilizacao template and writes it to
 * XML_Inutilizacao.xml. preencherXml first calls the inherited lerXmlAuxiliar, then fills the
 * template from the arguments, the emitter data (o_em) and the configuration (o_c).
 * gerarXmlInutilizacao then links the template and writes the file, returning what
 * Utils.gravarArquivoXml returns.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import android.content.Context;

import br.com.tellevia.framework.mobile.ErrorMessages;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.ElementosXMlInutilizacao;

import org.jdom2.Element;

/**
 * Class responsável em criar o xml de inutilização da NFC-e.
 */
public class Op_XmlInutilizacao extends Op_XmlAuxiliar {

    ElementosXMlInutilizacao gs_inut;

    public Op_XmlInutilizacao() {
        gs_inut = new ElementosXMlInutilizacao();
    }

    public String gerarXmlInutilizacao(String nNFInicial, String nNFFinal,
                                       String serie, String justificativa, Context context) {
        try {
            preencherXml(nNFInicial, nNFFinal, serie, justificativa, context);
            try {
                // If vinculaXml fails, a file with the same name is still written, built from
                // gs_inut.inutilizacao through clone.
                gs_inut.vinculaXml();

                return Utils.gravarArquivoXml(gs_inut.inutilizacao, "XML_Inutilizacao.xml", context);
            } catch (Exception e) {
                // The clone has no parent, and detaching it keeps it free-standing so it can be
                // written as its own document.
                Element inutilizacao = gs_inut.inutilizacao.clone();
                inutilizacao.detach();

                return Utils.gravarArquivoXml(inutilizacao, "XML_Inutilizacao.xml", context);
            }
        } catch (Exception e) {
            // Any failure while filling or writing is wrapped in TelleviaException.
            throw new TelleviaException(ErrorMessages.build(e, new StringBuilder("Erro ao criar xml de cancelamento: ")));
        }
    }

    public void preencherXml(String nNFInicial, String nNFFinal, String serie, String justificativa, Context context) {
        // lerXmlAuxiliar runs first because o_em and o_c are read just below.
        lerXmlAuxiliar(context);

        String versao = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);

        // A stored version of "15002" is written as "3.10"; any other value is used as read.
        if (versao.equals("15002"))
            versao = "3.10";

        gs_inut.modeloDocumento.setText("NFCe");
        gs_inut.versao.setText(versao);
        gs_inut.cnpjEmissor.setText(o_em.getCNPJ());
        gs_inut.ambiente.setText(o_c.getTipoAmbiente());
        gs_inut.numeroInicial.setText(nNFInicial);
        gs_inut.numeroFinal.setText(nNFFinal);
        gs_inut.serie.setText(serie);
        gs_inut.justificativa.setText(justificativa);
    }
}
