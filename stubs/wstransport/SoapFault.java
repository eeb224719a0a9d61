// Stand-in for the SOAP client's fault (no registry serves this client): the server answered with a
// SOAP 1.1 Fault; the message is its faultstring.
package wstransport;

import java.io.IOException;

public class SoapFault extends IOException {
    public final String faultcode;

    public SoapFault(String faultcode, String faultstring) {
        super(faultstring);
        this.faultcode = faultcode;
    }
}
