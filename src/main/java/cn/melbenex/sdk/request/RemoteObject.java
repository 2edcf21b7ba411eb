/*
 * Runs one call to a named remote endpoint. create finds the provider registered under the name.
 * fetch asks it for the URL and encrypted body, posts them, and gives the raw reply plus the
 * provider's encryption spec to a new instance of the result class. fetchAsync runs fetch on a
 * network task. When the result class can be instantiated, the callback gets a result object even
 * on failure, decoded from null content, so errors arrive as a code rather than as a missing
 * result.
 */
package cn.melbenex.sdk.request;

import android.text.TextUtils;

import cn.melbenex.library.thread.TaskExecutor;
import cn.melbenex.library.thread.task.NGRunnable;
import cn.melbenex.library.thread.task.NGRunnableEnum;
import cn.melbenex.library.thread.task.NGRunnablePriority;
import cn.melbenex.sdk.crypto.EncryptSpec;

import com.fenvevio.aclog.log.NGLog;
import com.fenvevio.okhttp3.OkHttpClient;
import com.fenvevio.okhttp3.Request;
import com.fenvevio.okhttp3.RequestBody;
import com.fenvevio.okhttp3.Response;
import com.fenvevio.okhttp3.ResponseBody;

import java.io.IOException;

import javax.net.ssl.SSLSocketFactory;

public class RemoteObject<T extends RemoteResult> {

    private RequestProvider requestProvider;

    /**
     * Needs an accessible no-argument constructor and must implement RemoteResult, since
     * decodeResponse instantiates and casts it.
     */
    private Class<?> objectClass;

    private String objectName;

    private static final NGLog LOG = NGLog.createNGLog(RemoteObject.class.getName());

    private static final String TAG = "RemoteObject";

    public interface ResultCallback2<T> {
        void onResult(T result);
    }

    public RemoteObject(String name, RequestProvider provider, Class<?> cls) {
        objectName = name;
        requestProvider = provider;
        objectClass = cls;
    }

    public static <T extends RemoteResult> RemoteObject<T> create(String name, Class<?> cls) {
        return create(name, cls, null);
    }

    /**
     * create RemoteObject
     *
     * @param name     data package name
     * @param cls      class that response data used
     * @param listener listener for request
     * @param <T>      response class
     * @return RemoteObject
     */
    public static <T extends RemoteResult> RemoteObject<T> create(String name, Class<?> cls, RequestListener listener) {
        // An unregistered name makes createProvider return null, which surfaces here as
        // IllegalArgumentException, so registerAnnotatedClass must run first.
        RequestProvider provider = RemoteObjectFactory.getInstance().createProvider(name);
        if (provider == null) {
            throw new IllegalArgumentException("Unknow Object name:" + name + ",Call RemoteRequestFactory.init method before create RemoteObject.");
        }
        provider.setListener(listener);
        return new RemoteObject<>(name, provider, cls);
    }

    protected T decodeResponse(byte[] response, EncryptSpec encryptSpec) {
        RemoteResult obj = null;
        try {
            // If newInstance fails, obj stays null. If parseResponse throws, the partly parsed
            // object is still returned.
            obj = (RemoteResult) objectClass.newInstance();
            obj.parseResponse(response, encryptSpec);
        } catch (Throwable e) {
            LOG.e(e);
        }
        return (T) obj;
    }

    /**
     * fetch response from server, but this is a blocking method, use {@link RemoteObject#fetchAsync(ResultCallback2)} recommended.
     */
    protected void fetch(ResultCallback2<T> callback) {
        RemoteResult obj = null;

        try {
            // Called before buildBody. For DefaultRequestProvider this builds and caches the body
            // and sets the spec, so buildBody returns that same body.
            String url = requestProvider.buildUrl(objectName);
            RequestBody body = requestProvider.buildBody();
            if (TextUtils.isEmpty(url) || body == null) {
                obj = null;
            } else {
                final OkHttpClient.Builder builder = new OkHttpClient.Builder();
                // Each fetch builds a new client on the platform default socket factory, so the
                // config CA that LogUploader trusts plays no part here.
                SSLSocketFactory sslSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
                builder.sslSocketFactory(sslSocketFactory);
                final OkHttpClient client = builder.build();

                final Request request = new Request.Builder()
                        .url(url)
                        .post(body)
                        .header("User-Agent", "AGA")
                        .build();

                Response resp = client.newCall(request).execute();
                ResponseBody rb = resp.body();
                byte[] response = rb.bytes();
                obj = decodeResponse(response, requestProvider.getEncryptSpec());
                rb.close();
            }
        } catch (IOException e) {
            LOG.w(e.getMessage());
        } catch (Throwable e) {
            LOG.w(e.getMessage());
        }

        // A missing URL or body, or any exception, leaves obj null. For EncryptedResponse
        // subclasses, decoding null gives code -1.
        if (obj == null) {
            obj = decodeResponse(null, requestProvider.getEncryptSpec());
        }

        callback.onResult((T) obj);
    }

    /**
     * fetch response from server async.
     *
     * @param callback callback for request
     */
    public void fetchAsync(final ResultCallback2<T> callback) {
        NGRunnable runnable = new NGRunnable(NGRunnableEnum.NETWORK, NGRunnablePriority.NORMAL) {
            @Override
            public void run() {
                fetch(callback);
            }
        };
        TaskExecutor.executeTask(runnable);
    }

    @Override
    public String toString() {
        String str = "{";
        str += "RemoteRequest:" + requestProvider + ",";
        str += "ObjClass:" + objectClass.toString();
        str += "}";
        return str;
    }
}
