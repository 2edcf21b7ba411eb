/*
 * Builds the URL and encrypted body for a named API call and keeps the encryption spec so the
 * reply can be decrypted with it. The host comes from the resolver for the API name, or from the
 * configured API server when that is empty. The API name becomes a path segment, followed by fixed
 * version, payload-mode, client-version and os parameters.
 */
package cn.melbenex.sdk.request;

import android.text.TextUtils;

import cn.melbenex.sdk.core.SdkConfig;
import cn.melbenex.sdk.crypto.BodyEncryptor;
import cn.melbenex.sdk.crypto.EncryptSpec;
import cn.melbenex.sdk.crypto.PayloadMode;
import cn.melbenex.sdk.request.resolver.DefaultUrlResolver;
import cn.melbenex.sdk.request.resolver.UrlResolver;

import com.fenvevio.aclog.log.NGLog;
import com.fenvevio.okhttp3.HttpUrl;
import com.fenvevio.okhttp3.RequestBody;

public class DefaultRequestProvider implements RequestProvider {

    private static NGLog LOG = NGLog.createNGLog(DefaultRequestProvider.class.getName());

    private static BodyEncryptor bodyEncryptor = new BodyEncryptor();

    private static String version = "1.0";

    /**
     * Filled by buildUrl. While it is non-null, buildBody returns it rather than encrypting again.
     */
    private RequestBody cachedBody;

    private EncryptSpec encryptSpec;

    private static UrlResolver urlResolver = new DefaultUrlResolver();

    protected Object getSelf() {
        return this;
    }

    @Override
    public final String buildUrl(String apiName) {
        // Done first so encryptSpec is set and a later buildBody returns this same body.
        cachedBody = buildBody();
        String host = resolveServer(apiName);
        HttpUrl httpUrl = HttpUrl.parse(TextUtils.isEmpty(host) ? SdkConfig.getInstance().getConfig().apiServer : host);
        // A malformed base URL yields null, which RemoteObject treats as no request.
        if (httpUrl == null) {
            return null;
        }
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        urlBuilder
                .addPathSegment(apiName)
                .addQueryParameter("ver", version)
                .addQueryParameter("df", PayloadMode.RA.toString())
                .addQueryParameter("cver", SdkConfig.getClientVersion())
                .addQueryParameter("os", "android");
        String url = urlBuilder.build().toString();
        LOG.d("Url:" + url);
        return url;
    }

    @Override
    public void setListener(RequestListener callback) {

    }

    @Override
    public final RequestBody buildBody() {
        if (cachedBody == null) {
            RequestBodyBuilder builder = new RequestBodyBuilder().setProvider(getSelf());
            encryptSpec = builder.getEncryptSpec();
            // encryptSpec ends as the builder's spec read after build, whatever it was before.
            RequestBody body = builder.build(bodyEncryptor);
            encryptSpec = builder.getEncryptSpec();
            return body;
        } else {
            return cachedBody;
        }
    }

    /**
     * 根据指定的apiName分配请求地址.
     *
     * @param apiName 数据包名称
     * @return 请求地址
     */
    protected String resolveServer(String apiName) {
        return urlResolver.resolve(apiName);
    }

    @Override
    public EncryptSpec getEncryptSpec() {
        return encryptSpec;
    }
}
