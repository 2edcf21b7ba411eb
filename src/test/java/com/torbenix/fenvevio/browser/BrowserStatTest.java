package com.torbenix.fenvevio.browser;

import cn.melbenex.sdk.core.XDataEventServer;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;


import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.TestSdk;

import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Browser statistics go through JFUtil and the XData engine to the XData server. */
@RunWith(RobolectricTestRunner.class)
public class BrowserStatTest {
    private final XDataEventServer xdata = new XDataEventServer();
    private static final String URL = "https://example.org/page";
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        TestSdk.start();
        server = new MockWebServer();
        server.setDispatcher(xdata);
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
                for (String e : xdata.events) {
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

    @Test
    public void pagePerformanceAndFailedResourceAreReported() throws Exception {
        WebView webView = open();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onLoadResource(webView, "https://example.org/a.png");
        client.onReceivedError(webView, -2, "host lookup", "https://example.org/a.png");
        awaitUploaded("sdk.lua.stat", BrowserStat.ACTION_WEBVIEW_INFO);
        shadowOf(webView).getWebChromeClient().onConsoleMessage(new ConsoleMessage(BrowserStat.STAT_CALLBACK_PREFIX
                + "{\"url\":\"" + URL + "\",\"start_time\":1700000000000,\"ts\":1000,\"ts0\":1250}",
                "", 1, ConsoleMessage.MessageLevel.LOG));
        awaitUploaded("sdk.lua.stat", "t0=250");
    }
}
