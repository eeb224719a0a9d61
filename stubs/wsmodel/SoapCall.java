// Stand-in for the SOAP client's call (no registry serves this client): the request body and, after
// SoapClient.send, the element of the reply's body. A wrapped call's response is the first property
// of that reply element (document/literal wrapped style).
package wsmodel;

import wsresponse.ResponseException;

public class SoapCall {
    public Object body;
    public boolean wrapped;
    private XmlElement reply;

    public void setReply(XmlElement reply) {
        this.reply = reply;
    }

    public Object getResponse() throws ResponseException {
        if (reply == null)
            throw new ResponseException("No reply received");
        if (!wrapped)
            return reply;
        if (reply.size() == 0)
            throw new ResponseException("Empty reply " + reply);
        return reply.get(0);
    }
}
