// Stand-in for the SOAP client's error on reading a reply (no registry serves this client).
package wsresponse;

public class ResponseException extends Exception {
    public ResponseException(String message) {
        super(message);
    }
}
