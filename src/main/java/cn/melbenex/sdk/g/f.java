/*
 * Checks TLS certificate chains by combining a default X509 trust manager with a map of named
 * extra managers. For server chains, each named manager is tried in the map's iteration order, and
 * the first one that does not throw a CertificateException accepts the chain. Only when none
 * accept, or the map is null or empty, does the default manager decide, and its exception then
 * rejects the chain. Client checks and accepted issuers use the default manager alone. The map is
 * kept by reference, so entries its owner adds later are seen by later checks.
 */
package cn.melbenex.sdk.g;

import com.fenvevio.aclog.log.NGLog;

import java.net.Socket;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

// Instantiated by class name from LogUploader, so its name and package are fixed.
public class f extends X509ExtendedTrustManager {

    /**
     * Must be non-null, because every method calls it, either directly or as the final server
     * check.
     */
    private X509TrustManager delegate = null;
    /**
     * Null and empty are handled alike: only the default manager is consulted.
     */
    private Map<String, X509TrustManager> customManagers = null;
    private NGLog LOG = null;

    public f(X509TrustManager default_, Map<String, X509TrustManager> other, NGLog LOG) {
        this.delegate = default_;
        this.customManagers = other;
        this.LOG = LOG;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
        // An extended default receives the socket so it can use the connection's details. A plain
        // one gets the 2-arg check and the socket is dropped.
        if (delegate instanceof X509ExtendedTrustManager) {
            X509ExtendedTrustManager tm = (X509ExtendedTrustManager) delegate;
            tm.checkClientTrusted(chain, authType, socket);
        } else {
            delegate.checkClientTrusted(chain, authType);
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
        if (delegate instanceof X509ExtendedTrustManager) {
            X509ExtendedTrustManager tm = (X509ExtendedTrustManager) delegate;
            tm.checkClientTrusted(chain, authType, engine);
        } else {
            delegate.checkClientTrusted(chain, authType);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        LOG.i("TrustManager in jf with 2 args");
        // Example: with managers A then B, if A throws and B accepts, the method returns and the
        // default is never asked. Exceptions other than CertificateException are not caught and
        // end the check.
        if (customManagers != null && !customManagers.isEmpty()) {
            Set<String> keys = customManagers.keySet();
            X509TrustManager tm = null;
            for (String name : keys) {
                try {
                    tm = customManagers.get(name);
                    tm.checkServerTrusted(chain, authType);
                    return;
                } catch (CertificateException e) {
                    LOG.i("invalid cert for custom trust manager: " + name);
                }
            }
        }

        LOG.i("Falling back to default trust manager (2-arg)");
        delegate.checkServerTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
        LOG.i("TrustManager in jf with 3 args");
        // The loop breaks instead of returning, so match is what keeps the default check below
        // from also running after a custom acceptance.
        boolean match = false;
        if (customManagers != null && !customManagers.isEmpty()) {
            Set<String> keys = customManagers.keySet();
            X509TrustManager tm = null;
            for (String name : keys) {
                try {
                    tm = customManagers.get(name);
                    // Named managers only ever get the 2-arg form, so the socket reaches the
                    // default manager alone.
                    tm.checkServerTrusted(chain, authType);
                    match = true;
                    LOG.i("use custom cert for host: " + socket);
                    break;
                } catch (CertificateException e) {
                    LOG.i("invalid cert for trust manager: " + name);
                }
            }
        }

        if (!match) {
            LOG.i("use default cert for host: " + socket);
            if (delegate instanceof X509ExtendedTrustManager) {
                X509ExtendedTrustManager tm = (X509ExtendedTrustManager) delegate;
                tm.checkServerTrusted(chain, authType, socket);
            } else {
                delegate.checkServerTrusted(chain, authType);
            }
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
        // Same flow as the socket variant, but without path logging. The engine goes only to an
        // extended default.
        boolean match = false;
        if (customManagers != null && !customManagers.isEmpty()) {
            Set<String> keys = customManagers.keySet();
            X509TrustManager tm = null;
            for (String name : keys) {
                try {
                    tm = customManagers.get(name);
                    tm.checkServerTrusted(chain, authType);
                    match = true;
                    break;
                } catch (CertificateException e) {
                    LOG.i("invalid cert for trust manager: " + name);
                }
            }
        }

        if (!match) {
            if (delegate instanceof X509ExtendedTrustManager) {
                X509ExtendedTrustManager tm = (X509ExtendedTrustManager) delegate;
                tm.checkServerTrusted(chain, authType, engine);
            } else {
                delegate.checkServerTrusted(chain, authType);
            }
        }

    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // CAs held by the named managers are not listed here.
        return delegate.getAcceptedIssuers();
    }
}
