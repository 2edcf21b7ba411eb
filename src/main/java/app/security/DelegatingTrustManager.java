/*
 * Wraps another X509TrustManager and forwards client checks, server checks and accepted-issuer
 * lookups to it unchanged, so every trust decision is the supplied delegate's.
 */
package app.security;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public final class DelegatingTrustManager implements X509TrustManager {

    public final X509TrustManager delegate;

    public DelegatingTrustManager(X509TrustManager delegate) {
        this.delegate = delegate;
    }

    @Override public final void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        delegate.checkClientTrusted(chain, authType);
    }

    /**
     * A CertificateException from the delegate propagates to the caller and rejects the server
     * chain, while a normal return accepts it.
     */
    @Override public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        com.gamesec.StringDecoder.decode("");
        com.gamesec.StringDecoder.decode("");
        delegate.checkServerTrusted(chain, authType);
    }

    @Override public final X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
}
