/*
 * Uploads a log blob to the configured API server on a network task and reports the outcome
 * through the callback. For an https server it lazily builds a shared client whose SSL context
 * accepts server chains trusted either by a CA certificate from the SDK config or by the platform
 * defaults. For http, or when that context cannot be built, a shared plain client is used instead.
 * The config CA becomes a named trust manager in a static map, which the composite trust manager
 * reads on each server check. The clients, context and map are static and, once created, are
 * reused by later uploads.
 */
package cn.melbenex.sdk.request;

import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.URLUtil;

import cn.melbenex.library.thread.TaskExecutor;
import cn.melbenex.library.thread.task.NGRunnable;
import cn.melbenex.library.thread.task.NGRunnableEnum;
import cn.melbenex.library.thread.task.NGRunnablePriority;
import cn.melbenex.sdk.core.SdkConfig;
import cn.melbenex.sdk.log.upload.UploadCallback;

import com.fenvevio.aclog.log.NGLog;
import com.fenvevio.okhttp3.MediaType;
import com.fenvevio.okhttp3.MultipartBody;
import com.fenvevio.okhttp3.OkHttpClient;
import com.fenvevio.okhttp3.Request;
import com.fenvevio.okhttp3.RequestBody;
import com.fenvevio.okhttp3.Response;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Constructor;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

public class LogUploader {
    /**
     * Stays null after a failed build, so the next https upload tries again.
     */
    private static SSLContext sslContext;
    private static final NGLog LOG = NGLog.createNGLog(LogUploader.class.getName());
    /**
     * customTrustClient is created only after prepareSslContext succeeds. defaultClient uses
     * library defaults.
     */
    private static OkHttpClient customTrustClient, defaultClient;
    /**
     * Keyed by the config certificate name. It is also the lock for loading and is passed by
     * reference into the composite trust manager.
     */
    private static Map<String, X509TrustManager> customTrustManagers = new HashMap<>();

    public static void uploadLog(final byte[] data, final UploadCallback callback) {

        TaskExecutor.executeTask(new NGRunnable(NGRunnableEnum.NETWORK, NGRunnablePriority.NORMAL) {
            @Override
            public void run() {

                // Posted to the apiServer URL as is, with no path segment or query added.
                final String url = SdkConfig.getInstance().getConfig().apiServer;
                OkHttpClient client = getClient(url);
                final MediaType mediaType = MediaType.parse("binary/octet-stream");
                // One form part named data, with file name xdata-log, holding the raw bytes.
                MultipartBody body = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("data", "xdata-log", RequestBody.create(mediaType, data))
                        .build();

                final Request request = new Request.Builder()
                        .url(url)
                        .post(body)
                        .header("User-Agent", "AGA")
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    // The whole reply is read as text and must parse as a JSON object. Otherwise
                    // the exception message goes to onError.
                    final String responseStr = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseStr);
                    // Example: the reply {"msg":"x"} has no code, so optInt gives 0 and
                    // onComplete(true) is called.
                    int code = jsonObject.optInt("code");
                    if (code == 0) {
                        callback.onComplete(true);
                    } else {
                        callback.onError(code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e.getMessage());
                }
            }
        });
    }

    private static OkHttpClient getClient(String url) {
        OkHttpClient client = null;
        // Only https URLs try the custom client. If prepareSslContext returns null, client stays
        // null and the plain client below is used.
        if (URLUtil.isHttpsUrl(url)) {
            if (customTrustClient == null && prepareSslContext() != null) {
                final OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.sslSocketFactory(sslContext.getSocketFactory());
                customTrustClient = builder.build();
            }
            client = customTrustClient;
        }
        if (client == null) {
            if (defaultClient == null) {
                defaultClient = new OkHttpClient();
            }
            client = defaultClient;
        }
        return client;
    }

    private static void loadCaCertificates() {
        Pair<String, byte[]> caData = SdkConfig.getInstance().getConfig().caData;
        // Both a non-empty name and non-null bytes are required. Otherwise nothing is added and
        // only default trust applies.
        if (caData != null && !TextUtils.isEmpty(caData.first) && caData.second != null) {
            String certName = caData.first;
            byte[] certData = caData.second;
            synchronized (customTrustManagers) {
                try {

                    // An existing name is kept as is, so new bytes under the same name are never
                    // loaded.
                    if (customTrustManagers.containsKey(certName)) {
                        return;
                    }
                    CertificateFactory cf = CertificateFactory.getInstance("X.509");
                    ByteArrayInputStream bai = new ByteArrayInputStream(certData);
                    int chainLen = bai.available();
                    if (chainLen < 0) {
                        return;
                    }
                    // Only the first certificate in the bytes is read. It is the sole entry of a
                    // fresh in-memory key store, so the manager built from it trusts chains
                    // anchored at that CA alone.
                    Certificate ca = cf.generateCertificate(bai);
                    String keyStoreType = KeyStore.getDefaultType();
                    KeyStore keyStore = KeyStore.getInstance(keyStoreType);
                    // load(null, null) creates an empty store, which must happen before entries
                    // can be set.
                    keyStore.load(null, null);
                    keyStore.setCertificateEntry("ca", ca);
                    String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                    TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
                    tmf.init(keyStore);
                    X509TrustManager x509TrustManager = null;
                    for (TrustManager trustManager : tmf.getTrustManagers()) {
                        if (trustManager instanceof X509TrustManager) {
                            x509TrustManager = (X509TrustManager) trustManager;
                            break;
                        }
                    }
                    // When no X509 manager is produced, the name stays absent and a later call
                    // tries again.
                    if (x509TrustManager != null) {
                        customTrustManagers.put(certName, x509TrustManager);
                    }

                } catch (Exception e) {
                    // Any parse or factory failure is swallowed here. Since put is the last step,
                    // the map is left unchanged.
                    e.printStackTrace();
                }
            }
        }
    }

    private static SSLContext prepareSslContext() {
        if (sslContext == null) {
            // Loaded first so the map holds the config CA before the composite manager first reads
            // it.
            loadCaCertificates();
            try {
                String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
                // A null key store gives the platform's system trust anchors.
                tmf.init((KeyStore) null);
                TrustManager[] tms = tmf.getTrustManagers();
                X509TrustManager defaultTm = null;
                for (TrustManager tm : tms) {
                    if (tm instanceof X509TrustManager) {
                        defaultTm = (X509TrustManager) tm;
                        break;
                    }
                }
                if (defaultTm == null) {
                    LOG.e("defaultTm is null");
                    // Without a default manager no context is built, and getClient falls back to
                    // the plain client.
                    return null;
                }
                TrustManager trustManager = null;
                LOG.i("current androidSDK version %d", Build.VERSION.SDK_INT);
                // Above API 23, the extended trust manager in cn.melbenex.sdk.g.f is used. It is
                // created by reflection, so its class name and its (X509TrustManager, Map, NGLog)
                // constructor must stay in step with this call.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    // X509ExtendedTrustManager implementation, loaded by class name
                    Class<?> cls = Class.forName("cn.melbenex.sdk.g.f");
                    Constructor<?> constructor = cls.getConstructor(X509TrustManager.class, Map.class, NGLog.class);
                    trustManager = (X509TrustManager) constructor.newInstance(defaultTm, customTrustManagers, LOG);
                } else {
                    // At API 23 and below, an anonymous manager applies the same first-acceptor
                    // order as the 2-arg server check of the extended manager.
                    final X509TrustManager delegate = defaultTm;
                    trustManager = new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(X509Certificate[] chain, String authType)
                                throws CertificateException {
                            delegate.checkClientTrusted(chain, authType);
                        }

                        @Override
                        public void checkServerTrusted(X509Certificate[] chain, String authType)
                                throws CertificateException {
                            boolean match = false;
                            // Example: if the config CA signs the chain, its manager accepts and
                            // the default is skipped. If it throws, the default's result decides.
                            if (customTrustManagers != null && customTrustManagers.size() > 0) {
                                Set<String> keys = customTrustManagers.keySet();
                                X509TrustManager tm = null;
                                for (String name : keys) {
                                    try {
                                        tm = customTrustManagers.get(name);
                                        tm.checkServerTrusted(chain, authType);
                                        LOG.i("use custom cert");
                                        match = true;
                                        break;
                                    } catch (CertificateException e) {
                                        LOG.i("invalid cert for trust manager: " + name);
                                    }
                                }
                            }
                            if (!match) {
                                LOG.i("use default cert");
                                delegate.checkServerTrusted(chain, authType);
                            }
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return delegate.getAcceptedIssuers();
                        }
                    };

                }
                SSLContext context = SSLContext.getInstance("TLS");
                // Null key managers and a null random source select provider defaults. The
                // composite is the only trust manager.
                context.init(null, new TrustManager[]{trustManager}, null);
                sslContext = context;
            } catch (Exception e) {
                e.printStackTrace();
                LOG.e("prepareCACertContext fail");
            }
        }
        return sslContext;
    }

}
