/*
 * Builds TLS contexts from the PKCS12 store loopback.p12 on the test classpath: servidor gives the
 * loopback servers their key, and confiarNoServidor makes HTTPS clients trust that same store.
 * Tests start the server with servidor before calling confiarNoServidor.
 */
package br.com.tellevia.framework.mobile.webservice;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/** The loopback servers' key (loopback.p12, for 127.0.0.1) and a client that trusts only it. */
final class Tls {

    private static KeyStore chaves() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        // The store and its key are opened with one password, which servidor repeats for the key
        // manager.
        try (InputStream in = Tls.class.getResourceAsStream("/loopback.p12")) {
            ks.load(in, "loopback".toCharArray());
        }
        return ks;
    }

    static SSLContext servidor() throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(chaves(), "loopback".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Null trust managers and random source leave the JSSE defaults; for a server only the key
        // side matters.
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    /** HTTPS connections made from now on trust the loopback key alone. */
    static void confiarNoServidor() throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(chaves());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        // This is process-wide: it replaces the HttpsURLConnection default and stays in place for
        // later tests in the same JVM.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
    }
}
