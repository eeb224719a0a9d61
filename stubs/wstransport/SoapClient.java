// Stand-in for the SOAP client's HTTP transport (no registry serves this client): posts a SOAP 1.1
// envelope holding the call's XmlElement body to the URL with the SOAPAction header, and reads the
// reply envelope's body into the call, or throws its Fault as SoapFault.
package wstransport;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import wsmodel.SoapCall;
import wsmodel.XmlElement;
import wsservice.ServiceException;

public class SoapClient {
    public static final Namespace SOAP_ENV = Namespace.getNamespace("soap", "http://schemas.xmlsoap.org/soap/envelope/");

    private final String url;
    private final int timeout;

    public SoapClient(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void send(String soapAction, SoapCall call) throws IOException, ServiceException {
        if (!(call.body instanceof XmlElement))
            throw new ServiceException("The call's body is not an XmlElement");
        XmlElement body = (XmlElement) call.body;
        Element envelope = new Element("Envelope", SOAP_ENV);
        envelope.addContent(new Element("Body", SOAP_ENV).addContent(body.toXml(body.getName())));
        byte[] request = new XMLOutputter(Format.getRawFormat()).outputString(new Document(envelope))
                .getBytes(StandardCharsets.UTF_8);

        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.setConnectTimeout(timeout);
            con.setReadTimeout(timeout);
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            con.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            con.setFixedLengthStreamingMode(request.length);
            try (OutputStream out = con.getOutputStream()) {
                out.write(request);
            }
            int status = con.getResponseCode();
            InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
            if (in == null)
                throw new IOException("HTTP " + status);
            Element reply;
            try (InputStream r = in) {
                reply = new SAXBuilder().build(r).getRootElement();
            } catch (JDOMException e) {
                if (status != HttpURLConnection.HTTP_OK)
                    throw new IOException("HTTP " + status);
                throw new ServiceException("The reply is not XML: " + e.getMessage());
            }
            Element replyBody = reply.getChild("Body", SOAP_ENV);
            if (!reply.getName().equals("Envelope") || replyBody == null)
                throw new ServiceException("The reply is not a SOAP envelope");
            Element fault = replyBody.getChild("Fault", SOAP_ENV);
            if (fault != null)
                throw new SoapFault(fault.getChildText("faultcode"), fault.getChildText("faultstring"));
            if (status != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + status);
            call.setReply(replyBody.getChildren().isEmpty() ? null : XmlElement.fromXml(replyBody.getChildren().get(0)));
        } finally {
            con.disconnect();
        }
    }
}
