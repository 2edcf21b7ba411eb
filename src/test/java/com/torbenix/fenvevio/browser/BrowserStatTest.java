package com.torbenix.fenvevio.browser;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.util.Base64;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.melbenex.sdk.crypto.BodyEncryptor;
import cn.melbenex.sdk.crypto.EncryptSpec;
import cn.melbenex.sdk.crypto.PayloadMode;

import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.TestSdk;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Browser statistics go through JFUtil and the XData engine to the XData server. */
@RunWith(RobolectricTestRunner.class)
public class BrowserStatTest {
    private static final String URL = "https://example.org/page";
    private final List<String> uploaded = new CopyOnWriteArrayList<String>();
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        TestSdk.start();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    JSONObject body = new JSONObject(request.getBody().readUtf8());
                    EncryptSpec spec = new EncryptSpec(Base64.decode(body.getString("k"), Base64.NO_WRAP), PayloadMode.RA);
                    BodyEncryptor encryptor = new BodyEncryptor();
                    byte[] plain = encryptor.decrypt(Base64.decode(body.getString("d"), Base64.NO_WRAP), spec);
                    JSONArray events = new JSONObject(new String(plain, StandardCharsets.UTF_8)).getJSONArray("events");
                    for (int i = 0; i < events.length(); i++) {
                        uploaded.add(events.getJSONObject(i).toString());
                    }
                    byte[] reply = encryptor.encrypt("{\"state\":{\"code\":2000000},\"data\":{}}".getBytes(StandardCharsets.UTF_8), spec);
                    return new MockResponse().setBody("{\"c\":1,\"d\":\"" + Base64.encodeToString(reply, Base64.NO_WRAP) + "\"}");
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
        server.start();
        LuaCall.invoke("UNISDK_CAST", "{\"channel\":\"JF\",\"type\":\"CAST_INIT_JF\",\"api_server\":\"" + server.url("/") + "\",\"upload_time\":1000}", null);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void awaitUploaded(final String event, final String action) {
        TestSdk.await(event + " " + action + " uploaded", new Callable<Boolean>() {
            public Boolean call() {
                for (String e : uploaded) {
                    if (e.contains("\"" + event + "\"") && e.contains(action)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private WebView open() throws Exception {
        LuaCall.invoke("WEBVIEW_OPEN", "{\"url\":\"" + URL + "\",\"injection\":{},\"option\":{\"use_fragment\":true}}", null);
        shadowOf(Looper.getMainLooper()).idle();
        return BrowserDialogFragment.getShowingInstance().getWebView();
    }

    @Test
    public void loadedPageReportsItsCostToTheXDataServer() throws Exception {
        WebView webView = open();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, URL, null);
        client.onPageFinished(webView, URL);
        awaitUploaded("sdk.lua.stat", BrowserStat.ACTION_WEBVIEW_COST);
    }

    @Test
    public void renderCrashIsUploadedAtOnce() throws Exception {
        WebView webView = open();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, URL, null);
        client.onRenderProcessGone(webView, new RenderProcessGoneDetail() {
            public boolean didCrash() {
                return true;
            }

            public int rendererPriorityAtExit() {
                return 0;
            }
        });
        awaitUploaded("sdk.lua.action", "ejoy_webview_render_crash");
    }
}
