/*
 * Wraps the default X509 trust manager built for a given KeyStore and delegates every check to it.
 * Before the server check, it reorders the chain in place so that each certificate is followed by
 * its issuer.
 */
package com.belrelia.dtefmobile;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CDTEFMobileHttps implements X509TrustManager {

	private X509TrustManager standardTrustManager = null;

	public CDTEFMobileHttps(KeyStore keystore) throws NoSuchAlgorithmException,
			KeyStoreException {
		String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
		tmf.init(keystore);

		TrustManager[] trustmanagers = tmf.getTrustManagers();
		// Only the first manager the factory returns is used; an empty result is reported as
		// NoSuchAlgorithmException.
		if (trustmanagers.length > 0) {
			this.standardTrustManager = (X509TrustManager) trustmanagers[0];
		} else
			throw new NoSuchAlgorithmException("no trust manager found");

	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		this.standardTrustManager.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {

		if (chain.length > 1) // Cadeia
		{
			// Reorder the chain so that each certificate is followed by its issuer
			int nextCertIndex = 1;
			int i = 0;
			// Each pass looks for the issuer of chain[i] among the later entries and swaps it to
			// i+1. For example, [leaf, root, intermediate] becomes [leaf, intermediate, root], and
			// the loop stops with i on the root, the end of the linked run.
			for (; i < chain.length; i += nextCertIndex) {
				int j = i + 1;
				nextCertIndex = 0;
				while (j < chain.length) {
					if (chain[i].getIssuerDN()
							.equals(chain[j].getSubjectDN())) {
						if (j != i + 1) {
							X509Certificate tempNextCert = chain[j];
							chain[j] = chain[i + 1];
							chain[i + 1] = tempNextCert;
						}
						nextCertIndex = 1;
						break;
					}
					j++;
				}
				if (nextCertIndex != 1)
					break;
			}

			X509Certificate certCli = chain[i];
			Date dataAtual = new Date();

			if (certCli.getSubjectDN().equals(certCli.getIssuerDN())) {
				if (dataAtual.after(certCli.getNotAfter())) {
				}

			}
		}

		// Chains of one certificate skip the reordering; otherwise the caller's array reaches this
		// check already reordered.
		this.standardTrustManager.checkServerTrusted(chain, authType);

	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return this.standardTrustManager.getAcceptedIssuers();
	}

}
