/*
 * Prepares NFC-e XML for contingency emission, and reads identifying fields back from a signed
 * send XML. gerarXmlContingencia fills the ElementosXMLContingencia template with the number and
 * series and serializes it. lerXMlVendaCont loads a saved sale file from storage and rewrites its
 * Id and ide tags using values from Utils.pesquisarValor. It then builds the QR code query, with a
 * SHA-1 hash, appends it inside infNFeSupl, and writes the result to EnvioWS.xml. sepraraInfoXML
 * parses an XML string and copies the CNPJ, series and number into the caller's char arrays.
 * Failures in both reading methods are rethrown as TelleviaException.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import android.content.Context;
import android.os.Environment;

import br.com.tellevia.framework.mobile.ErrorMessages;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.ElementosXMLContingencia;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;

import java.io.File;
import java.io.StringReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Class responsável em criar o xml de contingência de venda da NFC-e.
 */
public class Op_XmlContingencia {

    ElementosXMLContingencia gs_cont;
    ArrayList<String> retEmit;
    ArrayList<String> retEnderEmit;
    ArrayList<String> retDest;
    ArrayList<String> retEnderDest;
    ArrayList<String> retDet;
    ArrayList<String> retImp;
    ArrayList<String> retPag;
    ArrayList<String> retIde;
    ArrayList<String> retInfoAdic;
    ArrayList<ArrayList<String>> listaPag;
    ArrayList<ArrayList<String>> listaVendas;
    private Context context;

    public Op_XmlContingencia(Context context) {
        gs_cont = new ElementosXMLContingencia();
        retEmit = new ArrayList<>();
        retEnderEmit = new ArrayList<>();
        retDest = new ArrayList<>();
        retEnderDest = new ArrayList<>();
        retDet = new ArrayList<>();
        retImp = new ArrayList<>();
        retPag = new ArrayList<>();
        retIde = new ArrayList<>();
        retInfoAdic = new ArrayList<>();
        listaPag = new ArrayList<>();
        listaVendas = new ArrayList<>();
        this.context = context;
    }

    public String gerarXmlContingencia(String nNF, String serie) {

        Document doc = new Document();

        // vinculaXml is tried first; on any exception the template is replaced by a new
        // ElementosXMLContingencia and the method carries on with that instance.
        try {
            gs_cont.vinculaXml();
        } catch (Exception e) {
            gs_cont = new ElementosXMLContingencia();
        }

        // A null nNF or serie throws NullPointerException here, and nothing in this method catches
        // it.
        gs_cont.nNF.setText(nNF.trim());
        gs_cont.serie.setText(serie.trim());

        // JDOM will not attach an element that already has a parent, so contingencia is detached
        // before it becomes the root of the new Document.
        doc.setRootElement(gs_cont.contingencia.detach());
        return new XMLOutputter().outputString(doc);

    }

    /**
     * Reads a saved sale XML and switches it to contingency emission. It writes EnvioWS.xml and
     * returns the same text with the QR code appended. nNFOut and serieOut receive the final
     * number and series. Any failure is rethrown as TelleviaException.
     */
    public String lerXMlVendaCont(String nomeArquivo, char[] nNFOut, char[] serieOut, String chaveAcesso) {
        String xmlRet = "";

        // Elements inherit the NF-e default namespace, so every getChild call below must pass ns
        // or it finds nothing.
        Namespace ns = Namespace.getNamespace("", "http://www.portalfiscal.inf.br/nfe");

        try {
            SAXBuilder obDocument = new SAXBuilder(false);
            Document documento;
            // The path under /storage/extSdCard is tried first; on any failure (missing or
            // unreadable file) the same name is read under the external storage directory, and a
            // failure there reaches the outer catch.
            try {

                documento = obDocument.build(new File("/storage/extSdCard", nomeArquivo));
            } catch (Exception e) {
                documento = obDocument.build(new File(Environment.getExternalStorageDirectory(), nomeArquivo));
            }

            // The root must contain infNFe with ide, total/ICMSTot and dhEmi in the NF-e
            // namespace; a missing child gives null, and the resulting exception is wrapped below.
            Element nFe = documento.getRootElement().getChild("infNFe", ns);

            Element ide = nFe.getChild("ide", ns);
            Namespace nsDSig = Namespace.NO_NAMESPACE;
            // The Id becomes "NFe" followed by the access key. An existing Id attribute is
            // overwritten, otherwise a new one is added.
            String id = "NFe" + chaveAcesso;
            Attribute atributoId = null;
            if (nFe.hasAttributes()) {
                atributoId = nFe.getAttribute("Id", nsDSig);
            }

            if (atributoId == null) {
                atributoId = new Attribute("Id", id, nsDSig);
                nFe.setAttribute(atributoId);
            } else {
                atributoId.setValue(id);
            }

            Calendar calendar = new GregorianCalendar();

            // The offset in milliseconds is divided by 3,600,000 to give whole hours, e.g.
            // -10,800,000 gives -3; a half-hour offset is truncated toward zero.
            int gmtTime = calendar.getTimeZone().getOffset(System.currentTimeMillis()) / (1000 * 60 * 60);

            String data = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())).replace(" ", "T");

            // "%+03d" always writes a sign and two digits, so -3 becomes "-03" and the suffix
            // "-03:00", and 1 becomes "+01:00".
            data += String.format("%+03d", gmtTime) + ":00"; //+ fuso horário
            String cnf = "";
            Element dhCont = new Element("dhCont", ns);
            Element xJust = new Element("xJust", ns);
            // dhCont and xJust are appended after the existing children of ide.
            ide.addContent(dhCont);
            ide.addContent(xJust);


            cnf = Utils.pesquisarValor("IDE\\cNF", 1, context);

            ide.getChild("cNF", ns).setText(cnf);

            dhCont.setText(data);
            xJust.setText(Utils.pesquisarValor("IDE\\xJust", 1, context));
            ide.getChild("tpEmis", ns).setText("9");
            // cDV takes the last character of the access key, and tpEmis is set to 9 for
            // contingency.
            ide.getChild("cDV", ns).setText(chaveAcesso.substring(chaveAcesso.length() - 1, chaveAcesso.length()));

            // Número da nota: incrementado quando a numeração automática está ativa
            String nNF = Utils.pesquisarValor("IDE\\nNF", 1, context);
            // With automatic numbering ("1") the stored number is incremented, e.g. "41" becomes
            // "42". Otherwise it is only reparsed, so "0041" becomes "41". A non-numeric value
            // throws NumberFormatException, which is wrapped below.
            if (Utils.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1, context).equals("1")) {
                ide.getChild("nNF", ns).setText(new StringBuilder("").append((Integer.valueOf(nNF)) + 1).toString());
            } else {
                ide.getChild("nNF", ns).setText(new StringBuilder("").append(Integer.valueOf(nNF)).toString());
            }

            // The final number and series are read back from the document, so the caller's arrays
            // receive exactly what was written.
            char[] nNFOutLocal = ide.getChild("nNF", ns).getText().toCharArray();
            char[] serieOutLocal = ide.getChild("serie", ns).getText().toCharArray();
            Utils.fnCharToChar(nNFOutLocal, nNFOut);
            Utils.fnCharToChar(serieOutLocal, serieOut);

            String cnpjCpf = "";
            String urlQRCode = "";
            String placeholderResposta = "";
            Element totFim = nFe.getChild("total", ns);
            totFim = totFim.getChild("ICMSTot", ns);

            String xmlTemp = "";

            // The document is serialized only after all ide edits, so the digest value and the QR
            // data reflect the updated text; accents are removed before tratarDigValue runs.
            xmlTemp = new XMLOutputter().outputString(documento);

            xmlTemp = Utils.retirarAcentuacao(xmlTemp);
            String DigestValue = Utils.tratarDigValue(xmlTemp);

            String dest = "";
            // The consumer id is taken from dest in the order CNPJ, CPF, idEstrangeiro, and the
            // first match wins; with no dest, cnpjCpf stays empty.
            dest = Utils.fnRetornarValorTagXML(xmlTemp, "dest");
            //Identificação do consumidor, se houver
            if (!dest.isEmpty() || !dest.equals("")) {
                if (dest.contains("CNPJ"))
                    cnpjCpf = Utils.fnRetornarValorTagXML(dest, "CNPJ");
                else if (dest.contains("CPF"))
                    cnpjCpf = Utils.fnRetornarValorTagXML(dest, "CPF");
                else if (dest.contains("idEstrangeiro"))
                    cnpjCpf = Utils.fnRetornarValorTagXML(dest, "idEstrangeiro");
            }

            String dataEmi = ide.getChild("dhEmi", ns).getText().toString();
            String vlrNota = totFim.getChild("vNF", ns).getText().toString();
            String vlrICMS = totFim.getChild("vICMS", ns).getText().toString();
            String idToken, csc;
            idToken = Utils.pesquisarValor("CONFIGURACAO\\IdToken", 1, context);
            csc = Utils.pesquisarValor("CONFIGURACAO\\Token", 1, context);
            String tpAmb = Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context);

            // The text's bytes are read as one big-endian number and printed in hex, padded to at
            // least 40 digits. For example, "AB" (0x41 0x42) becomes 36 zeros followed by "4142".
            BigInteger bigDataEmi = new BigInteger(dataEmi.getBytes());
            dataEmi = String.format("%040x", bigDataEmi);
            BigInteger bigDigValue = new BigInteger(DigestValue.getBytes());
            DigestValue = String.format("%040x", bigDigValue);


            String url_hashQRCode;

            // cDest is included only when a consumer id was found. The hash input ends with
            // idToken followed directly by csc, while the visible query built later ends with
            // idToken alone.
            if (!cnpjCpf.isEmpty() && !cnpjCpf.equals("")) {
                url_hashQRCode = new StringBuilder("")
                        .append("chNFe=" + chaveAcesso)
                        .append("&nVersao=100")
                        .append("&tpAmb=" + tpAmb)
                        .append("&cDest=" + cnpjCpf)
                        .append("&dhEmi=" + dataEmi)
                        .append("&vNF=" + vlrNota)
                        .append("&vICMS=" + vlrICMS)
                        .append("&digVal=" + DigestValue)
                        .append("&cIdToken=")
                        .append(idToken + csc).toString();
            } else {
                url_hashQRCode = new StringBuilder("")
                        .append("chNFe=" + chaveAcesso)
                        .append("&nVersao=100")
                        .append("&tpAmb=" + tpAmb)
                        .append("&dhEmi=" + dataEmi)
                        .append("&vNF=" + vlrNota)
                        .append("&vICMS=" + vlrICMS)
                        .append("&digVal=" + DigestValue)
                        .append("&cIdToken=")
                        .append(idToken + csc).toString();
            }

            try {
                // Each of the 20 SHA-1 bytes becomes two lowercase hex digits, with a single digit
                // zero-padded (0x0A gives "0a"), for 40 characters in all.
                MessageDigest algorithm = MessageDigest.getInstance("SHA-1");

                algorithm.update(url_hashQRCode.getBytes());

                byte messageDigest[] = algorithm.digest();

                url_hashQRCode = "";

                String hex;

                for (int i = 0; i < messageDigest.length; i++) {
                    hex = Integer.toHexString(0xFF & messageDigest[i]);
                    if (hex.length() == 1) {
                        hex = "0" + hex;
                    }
                    url_hashQRCode += hex;
                }
            } catch (NoSuchAlgorithmException nsae) {
                nsae.printStackTrace();
            }

            String urlDaEstado = "";

            //Tag para pesquisar a urls dos estados
            String xml = "EMIT\\ENDEREMIT\\UF";
            // The emitter's UF picks the per-state URL: tpAmb "1" reads the Producao entry, "2"
            // reads Homologacao, and any other value uses the fixed fallback address.
            String uf = Utils.pesquisarValor(xml, 1, context);
            //Ambiente de transmissão de dados com a SEFAZ
            if (tpAmb.equals("1")) {

                //Produção
                xml = "URLS\\" + uf + "\\Producao";
                urlDaEstado = Utils.pesquisarValor(xml, 1, context);

            } else if (tpAmb.equals("2"))
                urlDaEstado = Utils.pesquisarValor("URLS\\" + uf + "\\Homologacao", 1, context);
            else
                urlDaEstado = "https://simula.invoicy.com.br/awsrecepcaonfce.aspx?wsdl";

            if (!cnpjCpf.isEmpty() && !cnpjCpf.equals("")) {

                placeholderResposta = new StringBuilder("")
                        .append(urlDaEstado)
                        .append("?chNFe=" + chaveAcesso)
                        .append("&nVersao=100")
                        .append("&tpAmb=" + tpAmb)
                        .append("&cDest=" + cnpjCpf)
                        .append("&dhEmi=" + dataEmi)
                        .append("&vNF=" + vlrNota)
                        .append("&vICMS=" + vlrICMS)
                        .append("&digVal=" + DigestValue)
                        .append("&cIdToken=")
                        .append(idToken).toString();
            } else {
                placeholderResposta = new StringBuilder("")
                        .append(urlDaEstado)
                        .append("?chNFe=" + chaveAcesso)
                        .append("&nVersao=100")
                        .append("&tpAmb=" + tpAmb)
                        .append("&dhEmi=" + dataEmi)
                        .append("&vNF=" + vlrNota)
                        .append("&vICMS=" + vlrICMS)
                        .append("&digVal=" + DigestValue)
                        .append("&cIdToken=")
                        .append(idToken).toString();
            }


            // The final QR content is the base URL and query, followed by cHashQRCode holding the
            // 40-character hash.
            urlQRCode = placeholderResposta + "&cHashQRCode=" + url_hashQRCode;

            //Substitui na string
            xmlRet = xmlTemp.replace("</NFe>", "<infNFeSupl><qrCode><![CDATA[" + urlQRCode + "]]></qrCode></infNFeSupl></NFe>");
            // The old EnvioWS.xml is deleted before the new content is written under the same
            // name.
            Utils.apagarArquivo("EnvioWS.xml", context);
            Utils.gerarArquivo(xmlRet, "EnvioWS.xml", context);


        } catch (Exception e) {
            throw new TelleviaException(ErrorMessages.build(e, new StringBuilder("Erro ao atualizar/inserir tags de contingencia xml de venda: ")));
        }
        return xmlRet;//fim da chamada
    }


    /**
     * Realiza a leitura do XML "conteudo" para separar o CNPJ, SERIE e NUMERO DA NF, tratando sempre o envio do XML Assinado.
     *
     * @param conteudo XML de envio
     * @param cnpjOut  recebe o CNPJ do emitente
     * @param serieOut recebe a série
     * @param nNFOut   recebe o número da nota
     */
    public void sepraraInfoXML(String conteudo, char[] cnpjOut, char[] serieOut, char[] nNFOut) {

        Namespace ns = Namespace.getNamespace("", "http://www.portalfiscal.inf.br/nfe");
        StringReader stringReader;

        try {
            SAXBuilder obDocument = new SAXBuilder(false);
            Document documento;

            int char13;
            // Only the text before the first carriage return is parsed, e.g. "<NFe>…</NFe>\r\nX"
            // parses just the NFe part.
            char13 = conteudo.indexOf("\r");

            if (char13 != -1) {
                String temp;
                temp = conteudo.substring(0, char13);
                conteudo = temp;
            }

            stringReader = new StringReader(conteudo);
            documento = obDocument.build(stringReader);

            // The path infNFe/ide and infNFe/emit must exist in the NF-e namespace; a missing
            // element raises an exception that is wrapped as TelleviaException.
            Element nFe = documento.getRootElement().getChild("infNFe", ns);
            Element ide = nFe.getChild("ide", ns);

            String cnpjPesq = "";

            Element emit = nFe.getChild("emit", ns);
            // The emitter must have a CNPJ element. Without one the lookup fails and is rethrown
            // as TelleviaException.
            Element CNPJ = emit.getChild("CNPJ", ns);
            cnpjPesq = CNPJ.getText();
            String serie = ide.getChild("serie", ns).getText().toString();
            String nNF = ide.getChild("nNF", ns).getText().toString();

            char[] nNFOutLocal = nNF.toCharArray();
            char[] serieOutLocal = serie.toCharArray();

            char[] cnpjOutLocal = cnpjPesq.toCharArray();

            // The number, series and CNPJ are copied into the caller's arrays by
            // Utils.fnCharToChar.
            Utils.fnCharToChar(nNFOutLocal, nNFOut);
            Utils.fnCharToChar(serieOutLocal, serieOut);
            Utils.fnCharToChar(cnpjOutLocal, cnpjOut);

        } catch (Exception e) {
            throw new TelleviaException(ErrorMessages.build(e, new StringBuilder("Erro ao efetuar a leitura do XML de envio: ")));
        }
    }
}
