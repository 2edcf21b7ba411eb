/*
 * Sends HTTP and HTTPS requests for the payment library and reports each outcome through two
 * per-instance codes: _responseCode, which holds either an HTTP status or one of the negative ERR_
 * values, and _httpStatusCode, which only ever holds a real status. GET and HEAD calls build a
 * fresh Apache client through buildDefalutHttpClient, apply the APN proxy and user agent, and shut
 * that client down before returning; the GET variants follow WML or Location redirects by calling
 * themselves again. POST calls choose between the Apache client and HttpsURLConnection by platform
 * level and proxy need. They keep the live client or connection in fields so that cancel, called
 * from another thread, can close it and make the pending call end with ERR_CANCEL.
 */
package com.brivovia.payment.lib.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;

import com.brivovia.apmsdk.framework.common.Prefs;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.utils.APNUtil;
import com.brivovia.payment.lib.webtools.ParameterUtil;
import com.brivovia.payment.sdk.NativeApi;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.crypto.IllegalBlockSizeException;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpConnection {
    public static final String TAG = "HttpConnection";
    private static final String CHARSET_UTF8 = "UTF-8";
    /**
     * Negative result codes written to _responseCode in place of an HTTP status; they cannot
     * collide with real statuses, which are positive.
     */
    public static final int ERR_NO_NEWORK = -1;
    public static final int ERR_NO_RESPONSE = -2;
    public static final int ERR_TIME_OUT = -3;
    public static final int ERR_CANCEL = -4;
    protected static final String ACCEPT_ENCODING_GZIP = "gzip";
    protected static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
    protected static final String HEADER_CONTENT_TYPE = "content-type";
    protected static final String CONTENT_TYPE_X_WWW_FORM_URLENCODED = "application/x-www-form-urlencoded";
    /**
     * Last outcome of any request on this instance: an HTTP status when a response arrived,
     * otherwise ERR_NO_NEWORK, ERR_NO_RESPONSE or ERR_CANCEL. Each request method overwrites it,
     * so read it right after the call it belongs to.
     */
    protected int _responseCode;
    /**
     * Empty means no User-Agent override; every method calls length() on it, so it must not be
     * null.
     */
    protected String userAgent = "";
    /**
     * Proxy chosen from the APN at construction; the GET and HEAD methods set it as the client's
     * default route when it is non-null, on top of whatever checkAndSettingProxy already set.
     */
    protected HttpHost proxy = null;
    protected Context _context = null;
    /**
     * Location taken from the most recent 301, 302, 303 or 307 seen by getBodyStrWithRedirect; it
     * is never cleared, so it keeps the last redirect across later calls.
     */
    private String redirectUrl = null;
    private static final String HEADER_LOCATION = "location";
    private final static int TIMEOUT = 20000;
    private final static int TIMEOUT_CMWAP = 40000;
    /**
     * Connect and read timeout in milliseconds: 40000 when APNUtil.needSetProxy reports that a
     * proxy is needed, otherwise 20000. Both the Apache client and HttpsURLConnection paths use it
     * for connect and read alike.
     */
    public static int getTIMEOUT(Context context){
	    if(APNUtil.needSetProxy(context)){
		    return TIMEOUT_CMWAP;
	    }else{
		    return TIMEOUT;
	    }
    }
    // http协议的返回code
    private int _httpStatusCode = -1;
    /**
     * Live connection of the running HttpsURLConnection POST, kept so cancel can disconnect it;
     * the POST methods null it in their finally blocks.
     */
    private HttpsURLConnection _httpUrlConnection = null;
    /**
     * Live client of the running Apache POST, kept so cancel can shut down its connection manager;
     * nulled in the POST methods' finally blocks.
     */
    private HttpClient _httpClient = null;
    /**
     * Set by cancel and read by the POST methods before and after the network call; each POST's
     * finally resets it to false so the next request starts uncancelled.
     */
    private boolean _isCancel = false;
    public int getResponseCode(){
    	return _responseCode;
    }
    
    public int getHttpStatusCode(){
    	return _httpStatusCode;
    }

    /**
     * verify(String, SSLSession) accepts a host only if it is non-empty, contains "9game" and
     * passes the browser-compatible check; any other host is rejected. The three other overloads
     * delegate straight to the browser-compatible verifier with no host filter. HttpsURLConnection
     * calls the SSLSession overload, while MySSLSocketFactory calls the SSLSocket overload, so the
     * "9game" filter applies only on the HttpsURLConnection POST path.
     */
    private static X509HostnameVerifier hostnameVerifier = new X509HostnameVerifier() {

        @Override
        public boolean verify(String host, SSLSession session) {
            if (host == null || host.length() == 0) {
                return false;
            }
            if (host.indexOf("9game") >= 0) {
                return SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, session);
            } else {
                return false;
            }
        }

        @Override
        public void verify(String host, String[] cns, String[] subjectAlts)
                throws SSLException {
            SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, cns, subjectAlts);
        }

        @Override
        public void verify(String host, X509Certificate cert)
                throws SSLException {
            SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, cert);
        }

        @Override
        public void verify(String host, SSLSocket ssl) throws IOException {
            SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, ssl);
        }

    };

    /**
     * Convenience for subclasses: builds the same client as the GET and POST paths from this
     * instance's context and user agent.
     */
    protected DefaultHttpClient buildHttpBasicClient() {
        return buildDefalutHttpClient(_context, userAgent);
    }

    /**
     * Takes the application context from GlobalVars and resolves the APN proxy once; later network
     * changes do not update proxy for this instance.
     */
    public HttpConnection() {
        proxy = APNUtil.getDefaultProxyHost(_context = GlobalVars.context);
    }

    public HttpConnection(String userAgent) {
        this();
        this.userAgent = userAgent;
    }

    public boolean hasRedirectUrl() {
        return (redirectUrl != null);
    }

    public String getRedirectUrl() {
        return this.redirectUrl;
    }

    /**
     * Performs a GET with the map appended as an encoded query string and returns the body, with
     * each line followed by CRLF. Every exception is swallowed, so on failure it returns whatever
     * was read so far (often "") with _responseCode set to ERR_NO_RESPONSE or to the received
     * status. A WML redirect found in the body makes it fetch that URL with no parameters and
     * return that body instead.
     */
    public String getBodyStrByGet(String url,
                                  HashMap<String, String> headerParams) {
        // Returns "" before any request when no network is available; ERR_NO_NEWORK tells callers
        // the request was never sent.
        if (!APNUtil.isNetworkAvailable(_context)) {
            // 没有网络不访问
            _responseCode = ERR_NO_NEWORK;
            return "";
        }
        StringBuilder responseString = new StringBuilder();
        String encodeUrlStr = encodeUrlWithParams(url, headerParams);
        Logs.d("getBodyStrByGet", encodeUrlStr);

        HttpClient httpClient = null;
        BufferedReader reader = null;
        HttpResponse response = null;
        String redirectURL = "";
        try {
            httpClient = buildDefalutHttpClient(_context, userAgent);
            reader = null;
            HttpParams params = httpClient.getParams();
            if (proxy != null) {
                params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                Logs.d("getBodyStrByGet", proxy.getHostName() + "," + proxy.getPort());
            } else {
                Logs.d("getBodyStrByGet", "proxy is null");
            }
            if (userAgent.length() > 0) {
                params.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
                Logs.d("getBodyStrByGet", "User-agent :" + userAgent);
            } else {
                Logs.d("getBodyStrByGet", "User-agent null");
            }

            HttpGet get = new HttpGet(encodeUrlStr);
            get.addHeader("Accept", "*/*");
            // Because Accept-Encoding is already present on the request, the gzip interceptor
            // added in buildDefalutHttpClient does not add its own value to this GET.
            get.setHeader(HEADER_ACCEPT_ENCODING, CONTENT_TYPE_X_WWW_FORM_URLENCODED);
            // Forwards WebView cookies for this URL so the request shares the session of the
            // embedded browser; null or empty results send no Cookie header.
            String cookie = getCookieString(encodeUrlStr);
            if (cookie != null && cookie.length() > 0) {
                get.setHeader("Cookie", cookie);
            }
            response = httpClient.execute(get);
            HttpEntity entity = response.getEntity();
            reader = new BufferedReader(new InputStreamReader(entity.getContent()), 1024);

            String inputLine = "";
            while ((inputLine = reader.readLine()) != null) {
                responseString.append(inputLine);
                responseString.append("\r\n");
            }
            // Copies cookies the server set back into the WebView store; it runs only after the
            // whole body was read, so a failed read skips it.
            synCookies(encodeUrlStr, (DefaultHttpClient) httpClient);
            // The WML redirect target comes from the body, the response and the request URL; a
            // null or empty result means no further fetch.
            redirectURL = WmlUtil.getWmlRedirectURL(responseString.toString(), response, encodeUrlStr);
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } catch (IllegalStateException e) {
        } catch (Exception e) {
        } finally {
            // Runs on success and on every swallowed exception, so the code always reflects
            // whether a response arrived even when reading its body failed.
            if (response != null) {
                _httpStatusCode = _responseCode = response.getStatusLine().getStatusCode();
            } else {
                _responseCode = ERR_NO_RESPONSE;
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpClient != null) {
                // The client is built per call, so its connection manager is shut down here before
                // any redirect call builds a new one.
                httpClient.getConnectionManager().shutdown();
            }
        }
        Logs.d("getBodyStrByGet", responseString.toString());
        if (redirectURL != null && redirectURL.length() > 0) {
            // Redirect parameters are not carried over: the target URL is fetched with an empty
            // map, and each hop again checks the network and resets the codes.
            return getBodyStrByGet(redirectURL, new HashMap<String, String>());
        }
        return responseString.toString();
    }

    /**
     * Like getBodyStrByGet, but it handles HTTP redirects itself and does not send or sync
     * cookies. A 301, 302, 303 or 307 response leads to a new call on its Location, and the final
     * body returned is the one from the last hop.
     */
    public String getBodyStrWithRedirect(String url,
                                         HashMap<String, String> headerParams) {
        if (!APNUtil.isNetworkAvailable(_context)) {
            // 没有网络不访问
            _responseCode = ERR_NO_NEWORK;
            return "";
        }
        StringBuilder responseString = new StringBuilder();
        String encodeUrlStr = encodeUrlWithParams(url, headerParams);
        Logs.d("getBodyStrWithRedirect", encodeUrlStr);

        HttpResponse response = null;
        HttpClient httpClient = null;
        BufferedReader reader = null;
        String redirectURL = "";
        try {
            httpClient = buildDefalutHttpClient(_context, userAgent);
            reader = null;
            HttpParams params = httpClient.getParams();
            // Turns off the client's automatic redirect handling so 3xx responses reach the status
            // check below instead of being followed silently.
            HttpClientParams.setRedirecting(params, false);
            if (proxy != null) {
                params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                Logs.d("getBodyStrWithRedirect", proxy.getHostName() + "," + proxy.getPort());
            } else {
                Logs.d("getBodyStrWithRedirect", "proxy is null");
            }
            if (userAgent.length() > 0) {
                params.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
                Logs.d("getBodyStrWithRedirect", "User-agent :" + userAgent);
            } else {
                Logs.d("getBodyStrWithRedirect", "User-agent null");
            }
            HttpGet get = new HttpGet(encodeUrlStr);
            get.addHeader("Accept", "*/*");
            get.setHeader(HEADER_ACCEPT_ENCODING, CONTENT_TYPE_X_WWW_FORM_URLENCODED);
            response = httpClient.execute(get);
            Logs.d("getBodyStrWithRedirect", "getStatusLine = " + response.getStatusLine().toString());
            HttpEntity entity = response.getEntity();
            reader = new BufferedReader(new InputStreamReader(entity.getContent()), 1024);
            String inputLine = "";
            while ((inputLine = reader.readLine()) != null) {
                responseString.append(inputLine);
                responseString.append("\r\n");
            }
            redirectURL = WmlUtil.getWmlRedirectURL(responseString.toString(), response, encodeUrlStr);
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } catch (IllegalStateException e) {
        } catch (Exception e) {
        } finally {
            if (response != null) {
                _httpStatusCode = _responseCode = response.getStatusLine().getStatusCode();
            } else {
                _responseCode = ERR_NO_RESPONSE;
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Logs.d("getBodyStrWithRedirect", responseString.toString());
        // This branch needs a response: when none arrived, _responseCode is ERR_NO_RESPONSE (-2),
        // which matches none of these codes, so response.getHeaders below is only reached with a
        // non-null response.
        if (_responseCode == HttpStatus.SC_MOVED_PERMANENTLY
                || _responseCode == HttpStatus.SC_MOVED_TEMPORARILY
                || _responseCode == HttpStatus.SC_SEE_OTHER
                || _responseCode == HttpStatus.SC_TEMPORARY_REDIRECT) {
            // With several Location headers, the loop leaves the last one in the redirectUrl
            // field.
            for (Header header : response.getHeaders(HEADER_LOCATION)) {
                redirectUrl = header.getValue();
                Logs.d("getBodyStrWithRedirect", "redirectUrl = " + redirectUrl);
            }
            // The client is shut down before the recursive call because the branch returns and
            // skips the shutdown further down.
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
            return getBodyStrWithRedirect(redirectUrl,
                    new HashMap<String, String>());
        }
        if (httpClient != null) {
            httpClient.getConnectionManager().shutdown();
        }
        // A WML redirect in the body is followed only after no HTTP redirect was found, since the
        // HTTP redirect branch has already returned.
        if (redirectURL != null && redirectURL.length() > 0) {
            return getBodyStrWithRedirect(redirectURL,
                    new HashMap<String, String>());
        }
        return responseString.toString();
    }

    /**
     * Sends a HEAD request and returns the raw response, or null when none arrived. The client's
     * connection manager is shut down before returning, so callers should use only the status line
     * and headers.
     */
    public HttpResponse getResponseByHead(String url) {
        // Unlike the GET methods it does not return here; the request is still attempted, and the
        // finally block overwrites this code with ERR_NO_RESPONSE or the status.
        if (!APNUtil.isNetworkAvailable(_context)) {
            // 没有网络不访问
            _responseCode = ERR_NO_NEWORK;
        }
        if (url != null) {
            // Gives https URLs without a port an explicit :443; other URLs pass through unchanged.
            url = rectifyHttpsUrl(url);
        }

        StringBuilder responseString = new StringBuilder();
        Logs.d("getResponseByHead", url);

        HttpResponse response = null;
        HttpClient httpClient = null;
        try {
            httpClient = buildDefalutHttpClient(_context, userAgent);
            HttpParams params = httpClient.getParams();

            if (proxy != null) {
                params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                Logs.d("getResponseByHead", proxy.getHostName() + "," + proxy.getPort());
            } else {
                Logs.d("getResponseByHead", "proxy is null");
            }
            if (userAgent.length() > 0) {
                params.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
                Logs.d("getResponseByHead", "User-agent :" + userAgent);
            } else {
                Logs.d("getResponseByHead", "User-agent null");
            }
            HttpHead get = new HttpHead(url);
            get.setHeader(HEADER_ACCEPT_ENCODING, CONTENT_TYPE_X_WWW_FORM_URLENCODED);
            response = httpClient.execute(get);
        } catch (ClientProtocolException e) {
            // Each catch and the finally block set the same codes, so the value left after the
            // finally block is the one callers see.
            if (response != null) {
                _httpStatusCode = _responseCode = response.getStatusLine().getStatusCode();
            } else {
                _responseCode = ERR_NO_RESPONSE;
            }
        } catch (IOException e) {
            if (response != null) {
                _httpStatusCode = _responseCode = response.getStatusLine().getStatusCode();
            } else {
                _responseCode = ERR_NO_RESPONSE;
            }
        } catch (IllegalStateException e) {
            if (response != null) {
                _httpStatusCode = _responseCode = response.getStatusLine().getStatusCode();
            } else {
                _responseCode = ERR_NO_RESPONSE;
            }
        } catch (Exception e) {
            if (response != null) {
                _httpStatusCode = _responseCode = response.getStatusLine().getStatusCode();
            } else {
                _responseCode = ERR_NO_RESPONSE;
            }
        } finally {
            if (response != null) {
                _httpStatusCode = _responseCode = response.getStatusLine().getStatusCode();
            } else {
                _responseCode = ERR_NO_RESPONSE;
            }
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
        Logs.d("getResponseByHead", responseString.toString());
        return response;
    }

    /**
     * Reports true only when the active network exists and is in the CONNECTED state; no active
     * network gives false.
     */
    public boolean isConnect() {
        ConnectivityManager connectivityManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

        if (activeNetInfo != null && activeNetInfo.getState() == NetworkInfo.State.CONNECTED)
            return true;

        return false;
    }

    /**
     * Chooses the POST transport by API level: 9 and above always use HttpsURLConnection; below 9
     * an APN proxy forces the Apache client; 7 and below also use the Apache client; level 8
     * without a proxy uses HttpsURLConnection. Example: level 8 with needSetProxy true goes to
     * getBodyStrByPostHttpClient. The connection path receives the map turned into a query-style
     * string by ParameterUtil, as bytes in the platform default charset.
     */
    public byte[] getBodyStrByPost(String url,
                                   Map<String, String> postParams) throws ClientProtocolException, IOException {
        if (Integer.parseInt(Build.VERSION.SDK) >= 9) {
            return getBodyStrByPostHttpUrlConnection(url,
                    ParameterUtil.mapToUrl(postParams).getBytes());
        } else if (APNUtil.needSetProxy(_context)) {
                return getBodyStrByPostHttpClient(url, postParams);
        }
        else if (Integer.parseInt(Build.VERSION.SDK) <= 7) {
            return getBodyStrByPostHttpClient(url, postParams);
        } else {
            return getBodyStrByPostHttpUrlConnection(url,
                    ParameterUtil.mapToUrl(postParams).getBytes());
        }

    }

    /**
     * Posts the parameters through the Apache client and logs analytics start and result lines,
     * except when the URL is Prefs.LOG_SERVER. Before sending, the parameters serialized as JSON
     * are passed to NativeApi.signData; a null result returns null without any request, and the
     * form body sent is postParams itself. A null or empty reply also returns null.
     */
    public byte[] getBodyByHttpClientPost(String url,
                                          Map<String, String> postParams) throws IllegalBlockSizeException, ClientProtocolException, IOException {
        JSONObject obj = new JSONObject(postParams);
        long startTime = System.currentTimeMillis();
        if (!(Prefs.LOG_SERVER.equals(url))) {
            Logs.a("HttpConnection", "network", "rs=start&service=" + postParams.get("service") + "&url=" + URLEncoder.encode(url, CHARSET_UTF8));
        }
        // Random session id in the range 0 to 10000000 inclusive, because nextInt's bound is
        // exclusive.
        int sessionId = new Random().nextInt(10000001);
        Logs.d("HttpConnection", "obj.toString = " + obj.toString());
        byte[] signed_data = NativeApi.signData(sessionId, obj.toString().getBytes(CHARSET_UTF8), 0);
        if (signed_data != null) {
            Logs.d("HttpConnection", "signed_data = " + signed_data);
            byte[] returnString = getBodyStrByPostHttpClient(url, postParams);
            if (returnString != null && returnString.length > 0) {
                if (!(Prefs.LOG_SERVER.equals(url))) {
                    // Duration in milliseconds runs from before signing to after the reply, so it
                    // includes the signing time.
                    long duration = System.currentTimeMillis() - startTime;
                    // Always true here, because the enclosing check already required a non-empty
                    // reply, so only the succ line is ever logged.
                    if (returnString.length > 0) {
                        Logs.a("HttpConnection", "network", "rs=succ&service=" + postParams.get("service") + "&url=" + URLEncoder.encode(url, CHARSET_UTF8) + "&code=" + _responseCode + "&duration=" + duration);
                    } else {
                        Logs.a("HttpConnection", "network", "rs=fail&service=" + postParams.get("service") + "&url=" + URLEncoder.encode(url, CHARSET_UTF8) + "&code=" + _responseCode + "&duration=" + duration);
                    }
                }
                return returnString;
            }
        }
        return null;
    }
    
    /**
     * Sends postParams as a UTF-8 form body over HTTP/1.0 and returns the raw response bytes, or
     * null. The client is stored in _httpClient so cancel can shut it down mid-request. Failures
     * while cancelled become ERR_CANCEL; other protocol and I/O errors are rethrown after the
     * finally block has reset the shared state.
     */
    private byte[] getBodyStrByPostHttpClient(String url, Map<String, String> postParams) throws ClientProtocolException, IOException {
    	HttpResponse response = null;
        byte[] result = null;
        try {
        	// The return runs the finally block, which finds no response and sets ERR_NO_RESPONSE,
        	// so callers see -2 here rather than ERR_NO_NEWORK.
        	if(!APNUtil.isNetworkAvailable(_context)){//没有网络不访问 
        		_responseCode = ERR_NO_NEWORK;
        		return result;
        	}

            // 定义HttpClient
            _httpClient = buildDefalutHttpClient(_context, userAgent);
            // 实例化HTTP方法
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader(HEADER_ACCEPT_ENCODING,CONTENT_TYPE_X_WWW_FORM_URLENCODED);
            // The request is forced to HTTP/1.0.
            HttpProtocolParams.setVersion(httpPost.getParams(), HttpVersion.HTTP_1_0);
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            // A null map sends an empty form body; each key becomes one name=value pair, in the
            // map's iteration order.
            if (postParams != null) {
                Set<String> keys = postParams.keySet();
                for (String key : keys) {
                    nvps.add(new BasicNameValuePair(key, postParams.get(key)));
                }
            }
            httpPost.setEntity(new UrlEncodedFormEntity(nvps, CHARSET_UTF8));
            // Checked once after the body is built, so a cancel that arrives earlier skips the
            // network call entirely; a later cancel is handled by shutting down the client.
            if(_isCancel) {
                return result;
            }
            response = _httpClient.execute(httpPost);
            // Reads the whole entity into memory; a gzip reply has already been wrapped by the
            // response interceptor, so these bytes are decompressed.
            result = EntityUtils.toByteArray(response.getEntity());
            _httpClient.getConnectionManager().shutdown();
        } catch (ClientProtocolException e) {
        	if(_isCancel) {// 主动断开网络
        		Logs.d("getBodyStrByPostHttpClient", "主动断开HTTP连接");
    			_responseCode = ERR_CANCEL;
    		} else {
    			throw e;
    		}
        } catch (IOException e) {
        	if(_isCancel) {// 主动断开网络
        		Logs.d("getBodyStrByPostHttpClient", "主动断开HTTP连接");
    			_responseCode = ERR_CANCEL;
    		} else {
    			throw e;
    		}
        } finally {
            // Order matters: the status or ERR_NO_RESPONSE is set first and ERR_CANCEL then
            // overrides it, so a cancelled call reports -4 even if a response arrived.
            if (response != null) {
                _httpStatusCode = _responseCode = response.getStatusLine().getStatusCode();
            } else {
                _responseCode = ERR_NO_RESPONSE;
            }
            if(_isCancel) {// 主动取消
    			_responseCode = ERR_CANCEL;
    		}
            // Resetting the flag and nulling both fields here keeps a cancel from one request from
            // affecting the next request on this instance.
            _isCancel = false;
            _httpUrlConnection = null;
            if (_httpClient != null) {
                _httpClient.getConnectionManager().shutdown();
            }
            _httpClient = null;
        }
        return result;
    }

    /**
     * Builds a fresh client with HTTP on port 80 and, if TLS setup succeeds, HTTPS on 443 through
     * MySSLSocketFactory and the filtered hostnameVerifier. Connect and socket timeouts come from
     * getTIMEOUT, and the APN proxy is applied when needed. Two interceptors add gzip support:
     * requests without Accept-Encoding get "gzip", and gzip-encoded responses are wrapped so their
     * content is inflated on read.
     */
    protected static DefaultHttpClient buildDefalutHttpClient(Context context, String userAgent) {
    	
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore
                    .getDefaultType());
            // Loading with null arguments initializes an empty key store, which the base
            // SSLSocketFactory constructor requires.
            trustStore.load(null, null);

            SSLSocketFactory factory = new MySSLSocketFactory(trustStore);
            factory.setHostnameVerifier(hostnameVerifier);
            schemeRegistry.register(new Scheme("https", factory, 443));
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpParams params = new BasicHttpParams();
        // ThreadSafeClientConnManager lets cancel shut the manager down from another thread while
        // a request on it is blocked.
        ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
        if (userAgent.length() > 0) {
            params.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
        }
        HttpConnectionParams.setConnectionTimeout(params, getTIMEOUT(context));
        HttpConnectionParams.setSoTimeout(params, getTIMEOUT(context));
        DefaultHttpClient client = new DefaultHttpClient(cm, params);
        // Sets the default proxy only when the APN needs one and its IP is known; otherwise the
        // client connects directly unless a caller sets a proxy later.
        checkAndSettingProxy(client, context);
        client.addRequestInterceptor(new HttpRequestInterceptor() {

            @Override
            public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
                // Add header to accept gzip content
                if (!request.containsHeader(HEADER_ACCEPT_ENCODING)) {
                    request.addHeader(HEADER_ACCEPT_ENCODING,ACCEPT_ENCODING_GZIP);
                }
            }
        });
        client.addResponseInterceptor(new HttpResponseInterceptor() {

            @Override
            public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {
                // Inflate any responses compressed with gzip
                final HttpEntity entity = response.getEntity();
                if (entity != null) {
                    final Header encoding = entity.getContentEncoding();
                    if (encoding != null) {
                        for (HeaderElement element : encoding.getElements()) {
                            // Header elements are compared without case, so "GZIP" also triggers
                            // decompression; the loop stops at the first gzip element.
                            if (element.getName().equalsIgnoreCase(ACCEPT_ENCODING_GZIP)) {
                                response.setEntity(new GzipDecompressingEntity(response.getEntity()));
                                break;
                            }
                        }
                    }
                }
            }
        });
        return client;
    }

    /**
     * Posts param bytes as a form body through HttpsURLConnection and returns the response bytes,
     * or null. The connection is stored in _httpUrlConnection so cancel can disconnect it;
     * cancelled failures become ERR_CANCEL and other I/O errors are rethrown after cleanup. TLS
     * setup errors are only printed, and the method then returns null.
     */
    private byte[] getBodyStrByPostHttpUrlConnection(String urlStr, byte[] param) throws ClientProtocolException, IOException {
        byte[] returnString = null;
        if (!APNUtil.isNetworkAvailable(_context)) {// 没有网络不访问
            _responseCode = ERR_NO_NEWORK;
            return null;
        }
        try {
            URL url = new URL(urlStr);

            // The cast requires an https URL, because only https URLs open an HttpsURLConnection;
            // a plain http URL throws ClassCastException, which no catch here handles, though the
            // finally block still resets the shared state.
            _httpUrlConnection = (HttpsURLConnection) url.openConnection();
            _httpUrlConnection.setConnectTimeout(getTIMEOUT(_context));
            _httpUrlConnection.setReadTimeout(getTIMEOUT(_context));
            _httpUrlConnection.setDoOutput(true);
            _httpUrlConnection.setDoInput(true);
            _httpUrlConnection.setRequestMethod("POST");
            _httpUrlConnection.setUseCaches(false);
            _httpUrlConnection.setInstanceFollowRedirects(true);
            _httpUrlConnection.setRequestProperty("Content-Type", CONTENT_TYPE_X_WWW_FORM_URLENCODED);
            // These are JVM-wide system properties, so keep-alive and the proxy host and port set
            // here also affect other URL connections in the process.
            System.setProperty("http.keepAlive", "false");
            // 设置代理
            if (APNUtil.needSetProxy(_context)) {
                String ip = APNUtil.getApnProxyIP(_context);
                if (ip != null) {
                    System.setProperty("http.proxyHost", ip);
                    System.setProperty("http.proxyPort", String.valueOf(APNUtil.getApnPortInt(_context)));
                } else {
                    System.clearProperty("http.proxyHost");
                    System.clearProperty("http.proxyPort");
                }
            } else {
                System.clearProperty("http.proxyHost");
                System.clearProperty("http.proxyPort");
            }
            // A fresh TLS context per request with default key and trust managers; the connection
            // then checks hosts through the filtered hostnameVerifier.
            SSLContext sslcontext = genSc();
            _httpUrlConnection.setSSLSocketFactory(sslcontext.getSocketFactory());
            _httpUrlConnection.setHostnameVerifier(hostnameVerifier);
            _httpUrlConnection.connect();
            if(_isCancel) {
                return returnString;
            }
            DataOutputStream dataOutputStream = new DataOutputStream(
                    _httpUrlConnection.getOutputStream());
            dataOutputStream.write(param);
            dataOutputStream.flush();
            // The status is read before getInputStream, so for an error status the code is already
            // recorded when getInputStream throws IOException and the error is rethrown.
            _httpStatusCode = _responseCode = _httpUrlConnection.getResponseCode();
            dataOutputStream.close();
            InputStream inputStream = null;
            inputStream = _httpUrlConnection.getInputStream();
            returnString = InputStreamTOByte(inputStream);
            inputStream.close();
            _httpUrlConnection.disconnect();
        } catch (ClientProtocolException e) {
        	if(_isCancel) {// 主动断开网络
        		Logs.d("getBodyStrByPostHttpUrlConnection", "主动断开HTTP连接");
    			_responseCode = ERR_CANCEL;
    		} else {
    			throw e;
    		}
        } catch (KeyManagementException e) {
            // TLS context failures are only printed; returnString stays null and _responseCode
            // keeps whatever it held before this call.
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
        	if(_isCancel) {// 主动断开网络
        		Logs.d("getBodyStrByPostHttpUrlConnection", "主动断开HTTP连接");
    			_responseCode = ERR_CANCEL;
    		} else {
    			throw e;
    		}
        } finally {
        	// A cancel during or after the request overrides any recorded status with ERR_CANCEL,
        	// matching the HttpClient path.
        	if(_isCancel) {// 主动断开网络
    			_responseCode = ERR_CANCEL;
    		}
            _isCancel = false;
            if (_httpUrlConnection != null) {
                _httpUrlConnection.disconnect();
            }
            _httpUrlConnection = null;
            _httpClient = null;
        }
        return returnString;
    }

    /**
     * Creates an "SSL" context with null key and trust managers, which selects the platform
     * defaults, seeded from a new SecureRandom.
     */
    public static SSLContext genSc() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext sc = SSLContext.getInstance("SSL");
        // 使用系统默认的证书校验
        sc.init(null, null, new SecureRandom());
        return sc;

    }

    /**
     * Reads the stream to its end in 1024-byte chunks and returns all bytes; an empty stream
     * yields a zero-length array. The caller closes the stream.
     */
    private static byte[] InputStreamTOByte(InputStream in) throws IOException {

        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int count = -1;
        while ((count = in.read(data, 0, 1024)) != -1)
            outStream.write(data, 0, count);

        data = null;
        return outStream.toByteArray();
    }

    // query参数都需要编码
    public String encodeUrlWithParams(String urlStr, HashMap<String, String> params) {
    	urlStr = rectifyHttpsUrl(urlStr);
        StringBuilder strParam = new StringBuilder("");
        String tempStr = "";
        if (params != null && params.size() > 0) {
            for (Entry<String, String> entry : params.entrySet()) {
                try {
                    strParam.append(entry.getKey()).append("=");
                    tempStr = entry.getValue();

                    if (entry.getValue() == null) {
                        tempStr = "";
                    }
                    strParam.append(URLEncoder.encode(tempStr, CHARSET_UTF8));
                    strParam.append("&");
                } catch (UnsupportedEncodingException e) {
                    Log.w("encodeUrlWithParams", e.getMessage());
                } catch (Exception e) {
                    Log.w("encodeUrlWithParams", e.getMessage());
                }
            }
            // Drops the trailing "&" left by the loop; strParam and tempStr have the same length
            // at this point, so either works as the bound.
            tempStr = strParam.toString();
            if (tempStr.length() > 0) {
                tempStr = tempStr.substring(0, strParam.length() - 1);
            }
            urlStr = urlStr + "?" + tempStr;
        }
        return urlStr;
    }

    public String rectifyHttpsUrl(String urlStr) {
        if (URLUtil.isHttpsUrl(urlStr)) {
            try {
                URL url = new URL(urlStr);
                // 没有端口时补上443
                if (url.getPort() == -1) {
                    String result = url.getProtocol() + "://" + url.getHost() + ":443" + url.getPath();
                    if (url.getQuery() != null) {
                        return result + "?" + url.getQuery();
                    }
                    return result;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return urlStr;
    }
    
    /**
     * The proxy is applied only when the APN needs one and its IP is known; the port comes from
     * the APN settings.
     */
    private static void checkAndSettingProxy(DefaultHttpClient httpClient, Context context) {
        if (APNUtil.needSetProxy(context)) {
            String ip = APNUtil.getApnProxyIP(context);
            if (ip != null) {
                HttpHost proxy = new HttpHost(ip, APNUtil.getApnPortInt(context));
                httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            }
        }
    }

    /**
     * Reads the WebView cookie jar for the URL, so GET requests share cookies with pages loaded in
     * the app's WebViews.
     */
    private String getCookieString(String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        return cookieManager.getCookie(url);
    }

    // 同步Cookie
    public void synCookies(String url, DefaultHttpClient httpClient) {
        String cookieString = "";
        // createInstance must precede CookieSyncManager.getInstance, which throws
        // IllegalStateException if no instance exists yet.
        CookieSyncManager.createInstance(GlobalVars.context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        List<Cookie> cokiesList = httpClient.getCookieStore().getCookies();
        for (Cookie cookie : cokiesList) {
            cookieString = cookie.getName() + "=" + cookie.getValue();
            if (cookie.getDomain() != null) {
                cookieString += "; Domain=" + cookie.getDomain();
            }
            if (cookie.getPath() != null) {
                cookieString += "; Path=" + cookie.getPath();
            }
            if (cookie.getExpiryDate() != null) {
                cookieString += "; Expires" + "=" + cookie.getExpiryDate().toGMTString();
            }
            // The ";" added here is removed again on the next step, so the string set below ends
            // without a trailing semicolon.
            cookieString += ";";
            if (cookieString.length() > 0) {
                cookieString = cookieString.substring(0, cookieString.length() - 1);
            }
            cookieManager.setCookie(url, cookieString);
            cookieManager.removeExpiredCookie();
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Wraps a gzip-encoded entity so reads return inflated bytes; each getContent call wraps a new
     * GZIPInputStream around the underlying stream.
     */
    public static class GzipDecompressingEntity extends HttpEntityWrapper {
        public GzipDecompressingEntity(final HttpEntity entity) {
            super(entity);
        }

        @Override
        public InputStream getContent() throws IOException, IllegalStateException {
            InputStream wrappedin = wrappedEntity.getContent();
            return new GZIPInputStream(wrappedin);
        }

        @Override
        public long getContentLength() {
            return -1;
        }
    }

    /**
     * Apache socket factory whose sockets come from its own TLS context, initialized with the
     * platform default key and trust managers, instead of the empty trust store passed to the base
     * class.
     */
    private static class MySSLSocketFactory extends SSLSocketFactory {
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            // 使用系统默认的证书校验
            sslContext.init(null, null, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port,
                                   boolean autoClose) throws IOException, UnknownHostException {
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host,
                    port, autoClose);
            // Checks the host through the SSLSocket overload, which delegates straight to the
            // browser-compatible verifier; an IOException from it fails socket creation.
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }

        @Override
        public Socket createSocket() throws IOException {
            // Unconnected sockets for the Apache client come straight from the inner TLS context,
            // and the host is checked later in the layered createSocket above.
            return sslContext.getSocketFactory().createSocket();
        }
    }
    
    /**
     * Marks the running POST as cancelled and closes its transport, so a blocked call fails with
     * an I/O error that the POST method maps to ERR_CANCEL. Each field is copied to a local first,
     * because the request thread may set it to null in its finally block between the check and the
     * use.
     */
    public void cancel() {
    	_isCancel = true;
    	HttpsURLConnection connection = _httpUrlConnection;
		if(connection != null) {
			connection.disconnect();
		}
		HttpClient client = _httpClient;
		if(client != null) {
			client.getConnectionManager().shutdown();
		}
    }

}
