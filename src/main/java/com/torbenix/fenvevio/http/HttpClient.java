/*
 * Sends HTTP requests and downloads through two paths: HttpURLConnection in request() and
 * getHeaders(), and shared OkHttp clients in the OkHttp methods. Both paths read their options
 * from a JSON object and report progress to a handler. CA certificates registered with addCert
 * feed one cached TLS context. That context trusts a server if any added CA accepts it, and
 * otherwise falls back to the system trust store. Calls that carry a taskId become request tags,
 * so stopCallWithTaskTags can cancel them later. For ranged downloads, downloadWithOkHttp first
 * sends a HEAD request to learn the size and validator, and only then starts the real request.
 */
package com.torbenix.fenvevio.http;

import com.torbenix.fenvevio.EjoyConst;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.torbenix.fenvevio.EjoyHttp;
import com.torbenix.fenvevio.utils.LogUtil;
import com.fenvevio.okhttp3.Call;
import com.fenvevio.okhttp3.MediaType;
import com.fenvevio.okhttp3.MultipartBody;
import com.fenvevio.okhttp3.OkHttpClient;
import com.fenvevio.okhttp3.Request;
import com.fenvevio.okhttp3.RequestBody;
import com.fenvevio.okhttp3.Response;
import com.fenvevio.okhttp3.ResponseBody;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONObject;

abstract public class HttpClient {

	public static int DEFAULT_CONNECTION_TIMEOUT = 10000;
	public static int DEFAULT_READ_TIMEOUT = 20000;
	public static String DEFAULT_DNS_IP_MODE = "system";

	public static boolean DEFAULT_FOLLOW_REDIRECT_ENABLED = true;
    private static final String tag = "fenvevioHttp";

    public static final String DEFAULT_USER_AGENT = "FenveVio-http-client";

    private static final String TAG = "HttpClient";

    /**
     * Holds one trust manager per caller-supplied key. It is filled by addCert and read on every
     * server check, so CAs added after the context exists are still consulted.
     */
    private static Map<String, X509TrustManager> trustManagers;

    /**
     * Socket factory set by the constructor when a custom context exists; request() applies it
     * only to HTTPS connections.
     */
    private static SSLSocketFactory factory;

    /**
     * Built once by createCACertContext and returned on every later call.
     */
    private static SSLContext sslContext;

    /**
     * Stores the socket factory only when at least one CA has been added; with no CAs, HTTPS
     * connections keep the platform default factory.
     */
    public HttpClient(){
    	SSLContext sslContext = createCACertContext();
		if (sslContext != null) {
			factory = sslContext.getSocketFactory();
		}
    }

	/**
	 * Order matters here: headers are set before onStart, and the body is written before
	 * processResponse reads the reply. The finally block disconnects whether the call succeeds or
	 * fails.
	 */
	public void request(HttpRequestMethod method, String urlStr, JSONObject dicOptions, byte[] postData, HttpResponseHandler handler) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlStr);
            
            URLConnection urlc;
            if (URLUtil.isHttpsUrl(urlStr)) {
                HttpsURLConnection hcon = (HttpsURLConnection) url.openConnection();
                urlc = hcon;
                if (null != factory)
                    hcon.setSSLSocketFactory(factory);
            } else {
                urlc = (HttpURLConnection) url.openConnection();
            }
            connection = (HttpURLConnection) urlc;
            // Options fall back to 10000 ms connect and 20000 ms read. Unlike the OkHttp path,
            // zero or negative values are passed through as given.
            connection.setConnectTimeout(dicOptions.optInt("connectionTimeout", DEFAULT_CONNECTION_TIMEOUT));
            connection.setReadTimeout(dicOptions.optInt("dataRetrievalTimeout", DEFAULT_READ_TIMEOUT));
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(dicOptions.optBoolean("followRedirects", DEFAULT_FOLLOW_REDIRECT_ENABLED));
            connection.setRequestMethod(method.toString());
            connection.setDoInput(true);

            JSONObject headers = dicOptions.optJSONObject("headers");
            addHeaders(connection, headers);

            handler.onStart(connection);

            // postData must be non-null for POST and PUT; a null array throws, and the catch
            // blocks report it through onFailure.
            if (method == HttpRequestMethod.POST || method == HttpRequestMethod.PUT) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", dicOptions.optString("Content-Type"));
                connection.setRequestProperty("Content-Length", Long.toString(postData.length));
                // Fixed-length streaming sends the body without buffering it, so the byte count
                // must match the Content-Length set just above.
                connection.setFixedLengthStreamingMode(postData.length);
                OutputStream out = connection.getOutputStream();
                out.write(postData);
            }

            handler.processResponse(connection);
            handler.onFinish(connection);
            connection.getInputStream().close();

        } catch (IOException e) {
            handler.onFailure(e);
            e.printStackTrace();
        } catch (Throwable t) {
            handler.onFailure(t);
            t.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

	private static OkHttpClient sHttpClient;
	private static OkHttpClient sHttpsClient;

	/**
	 * Lazily builds one HTTPS client and one plain client and shares them. If no CA has been
	 * added, the HTTPS branch builds nothing, so the URL gets the plain client, and a later call
	 * tries again.
	 */
	public static OkHttpClient getOkHttpClient(String url, String ipMode) {
		OkHttpClient client = null;
		if (URLUtil.isHttpsUrl(url)) {
			if (sHttpsClient == null) {
				SSLContext sslContext = createCACertContext();
				if (sslContext != null) {
					OkHttpClient.Builder builder = new OkHttpClient.Builder()
							.cache(null);
					builder.sslSocketFactory(sslContext.getSocketFactory());
					sHttpsClient = builder.build();
				}
			}
			client = sHttpsClient;
		}
		if (client == null) {
			if (sHttpClient == null) {
				// The DNS mode of the first call is fixed into this shared client, but each
				// request replaces it through newBuilder().dns(...).
				sHttpClient = new OkHttpClient.Builder()
						.dns(DnsSelector.byName(ipMode))
						.cache(null)
						.build();
			}
			client = sHttpClient;
		}
		return client;
	}

	/**
	 * Turns the tags into a lookup set, then cancels both queued and running calls whose request
	 * tag, converted with String.valueOf, matches one of them.
	 */
	private static void stopCallWithTagOkHttp(OkHttpClient client, Collection<String> tags) {
		Map<String, Boolean> tagsMap = new HashMap<>();
		for (String tag : tags) {
			tagsMap.put(tag, true);
		}
		List<Call> calls = client.dispatcher().queuedCalls();
		if (calls != null) {
			for (Call call : calls) {
				if (tagsMap.containsKey(String.valueOf(call.request().tag()))) {
					call.cancel();
				}
			}
		}
		calls = client.dispatcher().runningCalls();
		if (calls != null) {
			for (Call call : calls) {
				if (tagsMap.containsKey(String.valueOf(call.request().tag()))) {
					call.cancel();
				}
			}
		}
	}

	/**
	 * Both shared clients are searched: the HTTPS one and the plain one, whichever exist.
	 */
	public static void stopCallWithTaskTags(Collection<String> tags) {
		if (sHttpsClient != null) {
			stopCallWithTagOkHttp(sHttpsClient, tags);
		}
		if (sHttpClient != null) {
			stopCallWithTagOkHttp(sHttpClient, tags);
		}
	}

	public void requestWithOkHttp(HttpRequestMethod method, String urlStr, JSONObject reqParamJson, byte[] postData, HttpResponseHandler handler) {
		doRequestWithOkHttp(method, urlStr, reqParamJson, postData, handler);
	}

	/**
	 * Reads and normalises the options, builds a per-call client from a shared one, and builds the
	 * request. It then executes synchronously and hands the response to the handler.
	 */
	private void doRequestWithOkHttp(HttpRequestMethod method, String urlStr, JSONObject reqParamJson, byte[] postData, HttpResponseHandler handler) {
		int connectionTimeout = reqParamJson.optInt("connectionTimeout", DEFAULT_CONNECTION_TIMEOUT);
		// Non-positive timeouts are replaced by the defaults; for example, a connectionTimeout of
		// 0 becomes 10000 ms.
		if (connectionTimeout <= 0) {
			connectionTimeout = DEFAULT_CONNECTION_TIMEOUT;
		}
		int dataRetrievalTimeout = reqParamJson.optInt("dataRetrievalTimeout", DEFAULT_READ_TIMEOUT);
		if (dataRetrievalTimeout <= 0) {
			dataRetrievalTimeout = DEFAULT_READ_TIMEOUT;
		}
		String ipMode = reqParamJson.optString("dnsIpMode", DEFAULT_DNS_IP_MODE);
		boolean followRedirects = reqParamJson.optBoolean("followRedirects", DEFAULT_FOLLOW_REDIRECT_ENABLED);
		boolean use_gzip = reqParamJson.optBoolean("use_gzip", false);
		JSONArray formDatas = reqParamJson.optJSONArray("safe_formdata");
		String taskId = reqParamJson.optString("taskId", null);

		OkHttpClient client = getOkHttpClient(urlStr, ipMode);
		try {
			// newBuilder keeps the shared client's dispatcher in OkHttp, so calls made here remain
			// visible to stopCallWithTaskTags.
			OkHttpClient.Builder builder = client.newBuilder();
			if (use_gzip) {
				builder.addInterceptor(new GzipRequestInterceptor());
			}
			client = builder.connectTimeout(connectionTimeout, TimeUnit.MILLISECONDS)
					.readTimeout(dataRetrievalTimeout, TimeUnit.MILLISECONDS)
					.followRedirects(followRedirects)
					.dns(DnsSelector.byName(ipMode))
					.build();
			Request.Builder requestBuilder = new Request.Builder();
			// Only GET and POST build a URL. For any other method the builder stays empty, build()
			// throws, and the catch block reports the failure.
			if (method == HttpRequestMethod.GET) {
				requestBuilder = new Request.Builder()
						.url(urlStr)
						.get();
			} else if (method == HttpRequestMethod.POST) {
				RequestBody body = null;
				// A non-empty safe_formdata array switches POST to a multipart form. Each entry of
				// type "file" needs name, file_name and file_path, and each entry of type "data"
				// needs name and data. Entries with missing fields or any other type are skipped.
				if (formDatas != null && formDatas.length() > 0) {
					MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder()
							.setType(MultipartBody.FORM);
					for (int i=0; i<formDatas.length(); i++) {
						JSONObject formData = formDatas.optJSONObject(i);
						String type = formData.optString("type", "");
						if ("file".equals(type)) {
							String formFileName = formData.optString("file_name", null);
							String formFilePath = formData.optString("file_path", null);
							String key = formData.optString("name", null);
							if (key != null && formFileName != null && formFilePath != null) {
								multipartBodyBuilder.addFormDataPart(key, formFileName, RequestBody.create(MediaType.parse("multipart/form-data"),
										new File(formFilePath)));
							}
						} else if ("data".equals(type)) {
							String key = formData.optString("name", null);
							String value = formData.optString("data", null);
							if (key != null && value != null) {
								multipartBodyBuilder.addFormDataPart(key, value);
							}
						}
					}
					body = multipartBodyBuilder.build();
				} else {
					// Without form data, the raw postData is sent with the Content-Type from the
					// options, which is why addHeaders skips that header.
					String contentType = reqParamJson.optString("Content-Type");
					body = RequestBody.create(MediaType.parse(contentType), postData);
				}
				requestBuilder = new Request.Builder()
						.url(urlStr)
						.post(body);
			}

			// The taskId becomes the request tag so stopCallWithTaskTags can find this call by its
			// id.
			if (!TextUtils.isEmpty(taskId)) {
				requestBuilder.tag(taskId);
			}
			JSONObject headers = reqParamJson.optJSONObject("headers");
			addHeaders(requestBuilder, headers);

			handler.onStart(null);

			Request request = requestBuilder.build();
			Call call = client.newCall(request);
			Response response = call.execute();
			handler.processResponse(response);
			handler.onFinish(null);
		} catch (Throwable e) {
			// A cancelled call surfaces as an exception. When the handler has been stopped, that
			// exception is replaced by the stopped-task error code so callers see a cancellation
			// rather than an I/O failure.
			Throwable e1 = e;
			if (handler.isStopped()) {
				e1 = new HttpResponseHandler.CustomHttpException(EjoyConst.FenvevioErrorCodes.ERROR_DOWNLOAD_TASK_STOPPED, "cancelled");
			}
			handler.onFailure(e1);
		}
	}

	/**
	 * Sends a HEAD request with identity encoding, so Content-Length reflects the stored size, and
	 * gathers size, ETag, Last-Modified and all headers. A failure is only logged, and the partly
	 * filled result is still returned.
	 */
	public FileHttpResponseHandler.HeadRequestResult requestHead(String url, JSONObject reqParamJson) {
		int connectionTimeout = reqParamJson.optInt("connectionTimeout", DEFAULT_CONNECTION_TIMEOUT);
		int dataRetrievalTimeout = reqParamJson.optInt("dataRetrievalTimeout", DEFAULT_READ_TIMEOUT);
		String ipMode = reqParamJson.optString("dnsIpMode", DEFAULT_DNS_IP_MODE);
		OkHttpClient tempClient = getOkHttpClient(url, ipMode);
		LogUtil.d(TAG, "dnsIpMode:" + ipMode);
		boolean followRedirects = reqParamJson.optBoolean("followRedirects", DEFAULT_FOLLOW_REDIRECT_ENABLED);
		ResponseBody body = null;
		FileHttpResponseHandler.HeadRequestResult md5Request = new FileHttpResponseHandler.HeadRequestResult();
		try {
			OkHttpClient client = tempClient.newBuilder()
					.connectTimeout(connectionTimeout, TimeUnit.MILLISECONDS)
					.readTimeout(dataRetrievalTimeout, TimeUnit.MILLISECONDS)
					.followRedirects(followRedirects)
					.dns(DnsSelector.byName(ipMode))
					.build();
			Request request = new Request.Builder()
					.url(url)
					.header("Accept-Encoding", "identity")
					.head()
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();
			body = response.body();
			String fileSize = response.header("Content-Length");
			// A missing length becomes -1; for example, "1048576" gives 1048576. A non-numeric
			// value throws and ends in the logged failure path.
			md5Request.completeSize = TextUtils.isEmpty(fileSize) ? -1 : Long.parseLong(fileSize);
			LogUtil.d(TAG, "requestCompleteLength size:" + md5Request.completeSize);

			String ifRangeField = response.header("ETag");
			String lastModifyField = response.header("Last-Modified");

			Map<String, List<String>> headers = response.headers().toMultimap();
			md5Request.eTag = ifRangeField;
			md5Request.lastModified = lastModifyField;
			// The If-Range value is chosen from the ETag and Last-Modified by the result class;
			// downloadWithOkHttp compares it against the stored value.
			md5Request.setIfRangeField(ifRangeField, lastModifyField);
			md5Request.headersMap = headers;
		} catch (Exception e) {
			LogUtil.w(TAG, "requestCompleteLength failed:" + e.getMessage());
			e.printStackTrace();
		} finally {
			// The body is closed in finally so the pooled connection is released even when header
			// parsing fails.
			if (body != null) {
				body.close();
			}
		}

		return md5Request;
	}

	/**
	 * Only a non-empty range header triggers the HEAD pre-check; otherwise the download goes
	 * straight to doRequestWithOkHttp.
	 */
	public void downloadWithOkHttp(HttpRequestMethod method, String urlStr, JSONObject reqParamJson, byte[] postData, EjoyHttp.EjoyFileHttpHandler ejoyFileHttpHandler) {
		JSONObject headers = reqParamJson.optJSONObject("headers");
		if (headers != null) {
			String range = headers.optString("range");
			if (!TextUtils.isEmpty(range)) {
				LogUtil.d(TAG, "downloadWithOkHttp use with range:" + range);
				FileHttpResponseHandler.HeadRequestResult headResult = requestHead(urlStr, reqParamJson);
				long skipBytes = headResult.completeSize;
				// When HEAD gives no usable size, the caller's expected size is used instead; for
				// example, -1 with expectSize 5000 yields 5000.
				if (skipBytes <= 0 && ejoyFileHttpHandler.expectSize > 0) {
					headResult.completeSize = ejoyFileHttpHandler.expectSize;
					LogUtil.d(TAG, "downloadWithOkHttp head content-length is 0, use lua set:" + headResult.completeSize);
				}
				ejoyFileHttpHandler.onHeadRequestResponseReceived(headResult);

				String ifRangePre = reqParamJson.optString("param_if_range");
				// A stored validator is compared only when both it and the server's value are
				// non-empty. On a mismatch the range headers are dropped and the partial file is
				// deleted, so the download restarts from byte 0 instead of appending to stale
				// data.
				if (!TextUtils.isEmpty(ifRangePre) && !TextUtils.isEmpty(headResult.ifRangeField)) {
					if (!TextUtils.equals(ifRangePre, headResult.ifRangeField)) {
						LogUtil.w(TAG, "downloadWithOkHttp etag check failed, cur request:" + ifRangePre + ", resp:" + headResult.ifRangeField);
						headers.remove("if-range");
						headers.remove("range");
						ejoyFileHttpHandler.file.delete();
					}
				}
			}
		}
		doRequestWithOkHttp(method, urlStr, reqParamJson, postData, ejoyFileHttpHandler);
	}

	/**
	 * Copies every header except Content-Type, which the request body supplies. A User-Agent is
	 * added only when the caller gave none.
	 */
	private void addHeaders(Request.Builder okHttpBuilder, JSONObject headers) {
		boolean hasUserAgent = false;
		if (headers != null) {
			Iterator<String> it = headers.keys();
			while (it.hasNext()) {
				String key = it.next();
				String value = headers.optString(key);
				if (value != null && !"Content-Type".equals(key)) {
					okHttpBuilder.header(key, value);
				}
				if ("User-Agent".equals(key)) {
					hasUserAgent = true;
				}
			}
		}
		if (!hasUserAgent) {
			okHttpBuilder.header("User-Agent", DEFAULT_USER_AGENT);
		}
	}

	/**
	 * Same header rules as the OkHttp variant; Content-Type is left out because request() sets it
	 * only for POST and PUT.
	 */
	private void addHeaders(URLConnection urlc, JSONObject headers) {
		boolean hasUserAgent = false;
		if (headers != null) {
			Iterator<String> it = headers.keys();
			while (it.hasNext()) {
				String key = it.next();
				String value = headers.optString(key);
				if (value != null && !"Content-Type".equals(key)) {
					urlc.setRequestProperty(key, value);
				}
				if ("User-Agent".equals(key)) {
					hasUserAgent = true;
				}
			}
		}
		if (!hasUserAgent) {
			urlc.setRequestProperty("User-Agent", DEFAULT_USER_AGENT);
		}
	}

    /**
     * Returns null when no CA is registered or when the platform has no X509 default manager. The
     * context is cached only after a successful build.
     */
    private static SSLContext createCACertContext() {
        if (trustManagers == null || trustManagers.size() == 0)
            return null;
        if (sslContext != null)
            return sslContext;
        try {
            X509TrustManager defaultTm = null;
            TrustManagerFactory defaultTmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            defaultTmf.init((KeyStore) null);
            for (TrustManager tm : defaultTmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    defaultTm = (X509TrustManager) tm;
                    break;
                }
            }

            if (null == defaultTm) {
                Log.e(tag, "defaultTm is null");
                return null;
            }

            final X509TrustManager finalDefaultTm = defaultTm;
            // Tries every added CA first, then falls back to the system trust store
            X509TrustManager trustManager = new X509TrustManager() {
                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return finalDefaultTm.getAcceptedIssuers();
                }

                @Override
                public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
                    for (String key : trustManagers.keySet()) {
                        X509TrustManager tm = trustManagers.get(key);
                        try {
                            tm.checkServerTrusted(x509Certificates, s);
                            LogUtil.i(tag, "use custom cert");
                            return;
                        } catch (CertificateException e) {
                            continue;
                        }
                    }
                    LogUtil.i(tag, "use default cert");
                    finalDefaultTm.checkServerTrusted(x509Certificates, s);
                }

                @Override
                public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
                    // Client checks always go to the system manager; added CAs affect server
                    // validation only.
                    finalDefaultTm.checkClientTrusted(x509Certificates, s);
                }

            };
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{trustManager}, null);
            sslContext = context;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(tag, "createCACertContext fail");
            return null;
        }
        return sslContext;
    }

	/**
	 * Each certificate is parsed as X.509 into its own one-entry keystore, and the resulting trust
	 * manager is stored under the key. An empty or null array fails at once.
	 */
	public void addCert(String key, byte[] cert, AddCAHandler handler) {
    	if (cert == null || cert.length == 0) {
    		handler.onFailure();
    		return;
		}
	    try {
	    	if (trustManagers == null) {
	    	    trustManagers = new HashMap<>();
            }
            // A duplicate key returns without calling either handler callback, and the first
            // certificate for that key stays in use.
            if (trustManagers.containsKey(key)) {
                Log.i(tag, "duplicate ca");
                return;
            }
	    	CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
		    InputStream in = new ByteArrayInputStream(cert);
		    if (in.available() < 0) {
				handler.onFailure();
		    	return;
		    }
		    Certificate ca = certificateFactory.generateCertificate(in);
		    KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		    keyStore.load(null, null);
		    keyStore.setCertificateEntry("ca", ca);
		    String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
		    TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
		    tmf.init(keyStore);

		    X509TrustManager trustManager = null;
		    for (TrustManager tm : tmf.getTrustManagers()) {
		        if (tm instanceof X509TrustManager) {
		            trustManager = (X509TrustManager) tm;
		            break;
                }
            }

		    // onSuccess fires only after the manager is stored, so a context built afterwards will
		    // see it.
		    if (trustManager != null) {
		    	trustManagers.put(key, trustManager);
		    	handler.onSuccess();
		    } else {
		    	handler.onFailure();
			}
	    } catch (Exception e) {
    	    e.printStackTrace();
		    handler.onFailure();
    	}
    }

	/**
	 * Uses a plain HttpURLConnection without the custom socket factory or default User-Agent, and
	 * passes the status code and raw header map to the handler. Any exception goes to onFail.
	 */
	public void getHeaders(String url, JSONObject options, GetHeadersHandler handler) {
        try {
            URL urlObj = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
            conn.setRequestMethod("HEAD");
            conn.setConnectTimeout(options.optInt("connectionTimeout", DEFAULT_CONNECTION_TIMEOUT));
            conn.setReadTimeout(options.optInt("dataRetrievalTimeout", DEFAULT_READ_TIMEOUT));
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(options.optBoolean("followRedirects", DEFAULT_FOLLOW_REDIRECT_ENABLED));
            handler.onSuccess(conn.getResponseCode(), conn.getHeaderFields());
        } catch (Exception e) {
            handler.onFail(e);
        }
    }

}
