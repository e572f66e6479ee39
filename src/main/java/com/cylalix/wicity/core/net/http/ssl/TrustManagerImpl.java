package com.cylalix.wicity.core.net.http.ssl;

import java.security.InvalidAlgorithmParameterException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.X509TrustManager;

/** A trust manager whose trusted issuers are indexed as PKIX trust anchors before use. */
public abstract class TrustManagerImpl implements X509TrustManager {

	private PKIXParameters mParams;

	public void indexTrustAnchors() throws CertificateEncodingException, InvalidAlgorithmParameterException {
		Set<TrustAnchor> anchors = new HashSet<TrustAnchor>();
		for (X509Certificate cert : getAcceptedIssuers()) {
			anchors.add(new TrustAnchor(cert, null));
		}
		mParams = new PKIXParameters(anchors);
	}
}
