/*
 * Routes every server chain to the platform's default X509 trust manager, through a TLS context
 * that allowAllSSL installs as the HttpsURLConnection default factory. allowAllSSL must run before
 * the connections it should cover are created.
 */
package com.zendarel.service;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Makes later HTTPS connections check the server certificate against the platform trust store;
 * host names stay with the default verifier.
 */
public class TrustManagerManipulator implements X509TrustManager {
	public static void allowAllSSL() {
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[] { new TrustManagerManipulator() }, new java.security.SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		} catch (Exception e) {
			// Any failure is only printed; the previous default factory then stays in place.
			e.printStackTrace();
		}
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore loads the platform trust store; a fresh factory is built on every
			// check.
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					((X509TrustManager) manager).checkServerTrusted(chain, authType);
					// The first X509TrustManager decides: success returns, and its
					// CertificateException goes to the caller.
					return;
				}
			}
		} catch (CertificateException e) {
			throw e;
		} catch (GeneralSecurityException e) {
			// Other setup errors, such as an unknown algorithm, are wrapped so the chain is
			// rejected.
			throw new CertificateException(e);
		}
		// Reached only when no X509TrustManager exists, which also rejects the chain.
		throw new CertificateException("No default X509TrustManager");
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}
}
