// Stand-in for the InvoiCy document import web service (SOAP 1.1) that ComunicacaoWS sends CF-e
// backups to. One company is registered (EmpPK, its EmpCK key, CNPJ). A call
// InvoiCyaction/ARECEPCAO.Execute with Importacaorecepcao {Cabecalho {EmpPK, EmpCK, EmpCNPJ}, Dados
// {DadosItem {Documento}}} is answered with Importacaoretorno {Mensagem {MensagemItem {Codigo,
// Descricao}}}: 100 and the document kept in documents when EmpCK is the MD5 (hex) of the key
// followed by the document, 173 for another EmpCK, 606 for an unknown company. A request that is
// not that call, or whose document is not XML, gets a SOAP Fault.
package br.com.tellevia.server;

import com.sun.net.httpserver.HttpExchange;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InvoicyServer extends LoopbackServer {
    public static final String ACTION = "InvoiCyaction/ARECEPCAO.Execute";
    private static final Namespace SOAP = Namespace.getNamespace("soap", "http://schemas.xmlsoap.org/soap/envelope/");

    public final List<String> documents = Collections.synchronizedList(new ArrayList<>());
    private final String empPK;
    private final String empCK;
    private final String cnpj;

    public InvoicyServer(String empPK, String empCK, String cnpj) {
        this.empPK = empPK;
        this.empCK = empCK;
        this.cnpj = cnpj;
    }

    @Override
    protected void answer(HttpExchange exchange, String body) throws IOException {
        String action = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
        Element call;
        try {
            call = new SAXBuilder().build(new StringReader(body)).getRootElement().getChild("Body", SOAP).getChildren().get(0);
        } catch (Exception e) {
            fault(exchange, "The request is not a SOAP envelope");
            return;
        }
        Namespace ns = call.getNamespace();
        Element request = call.getChild("Importacaorecepcao", ns);
        if (!ACTION.equals(action) || !call.getName().equals("Importacao.Execute") || request == null) {
            fault(exchange, "Unknown operation " + action);
            return;
        }
        String document = text(request, ns, "Dados", "DadosItem", "Documento");
        try {
            new SAXBuilder().build(new StringReader(document));
        } catch (Exception e) {
            fault(exchange, "Documento invalido: " + e.getMessage());
            return;
        }
        String code, description;
        if (!empPK.equals(text(request, ns, "Cabecalho", "EmpPK")) || !cnpj.equals(text(request, ns, "Cabecalho", "EmpCNPJ"))) {
            code = "606";
            description = "Usuario nao autorizado";
        } else if (!md5(empCK + document).equals(text(request, ns, "Cabecalho", "EmpCK"))) {
            code = "173";
            description = "Chave invalida";
        } else {
            documents.add(document);
            code = "100";
            description = "Documento importado";
        }
        Element item = new Element("MensagemItem", ns)
                .addContent(new Element("Codigo", ns).setText(code))
                .addContent(new Element("Descricao", ns).setText(description));
        Element result = new Element("Importacao.ExecuteResponse", ns).addContent(new Element("Importacaoretorno", ns)
                .addContent(new Element("Mensagem", ns).addContent(item)));
        reply(exchange, 200, "text/xml", envelope(result));
    }

    private static String text(Element e, Namespace ns, String... path) {
        for (String name : path)
            e = e == null ? null : e.getChild(name, ns);
        return e == null ? "" : e.getText();
    }

    private static void fault(HttpExchange exchange, String message) throws IOException {
        Element fault = new Element("Fault", SOAP)
                .addContent(new Element("faultcode").setText("soap:Client"))
                .addContent(new Element("faultstring").setText(message));
        reply(exchange, 500, "text/xml", envelope(fault));
    }

    private static String envelope(Element content) {
        Element env = new Element("Envelope", SOAP).addContent(new Element("Body", SOAP).addContent(content));
        return new XMLOutputter(Format.getRawFormat()).outputString(new Document(env));
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
