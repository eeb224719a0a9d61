package br.com.tellevia.framework.mobile.webservice;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Makes HTTPS connections of the process accept any server certificate and host name, as
 * ElginNFCeServiceWs.disableSSLCertificateChecking does, before the InvoiCy web service is called.
 */
public class TrustedManagerManipulator implements X509TrustManager {

    public static void allowAllSSL() {
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> true);
        try {
            SSLContext contexto = SSLContext.getInstance("TLS");
            contexto.init(null, new TrustManager[]{new TrustedManagerManipulator()}, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(contexto.getSocketFactory());
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] cadeia, String tipo) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] cadeia, String tipo) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
