package com.fenvevio.okhttp3;

import java.security.KeyStore;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Host stand-in (Robolectric): on a device okhttp reads the trust manager out of an SSL socket
 * factory through Android's platform classes; on the JVM that Robolectric runs on it cannot, and
 * the single-argument sslSocketFactory throws. This shadow of the renamed okhttp's Builder pairs
 * the factory with the platform's default trust manager instead.
 */
@Implements(value = OkHttpClient.Builder.class, isInAndroidSdk = false)
public class ShadowOkHttpClientBuilder {

    @RealObject
    private OkHttpClient.Builder realBuilder;

    @Implementation
    protected OkHttpClient.Builder sslSocketFactory(SSLSocketFactory sslSocketFactory) throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        X509TrustManager trustManager = null;
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                trustManager = (X509TrustManager) tm;
            }
        }
        return realBuilder.sslSocketFactory(sslSocketFactory, trustManager);
    }
}
