// Stand-in for the SOAP client's error for a call that is not a SOAP exchange (a body that is not an
// XmlElement, a reply that is not a SOAP envelope); no registry serves this client.
package wsservice;

public class ServiceException extends Exception {
    public ServiceException(String message) {
        super(message);
    }
}
