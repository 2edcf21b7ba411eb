package com.torbenix.fenvevio.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.torbenix.fenvevio.EjoyWebViewActivity;
import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.TestSdk;
import com.torbenix.fenvevio.browser.toolbar.config.ActionType;
import com.torbenix.fenvevio.browser.toolbar.view.ItemView;
import com.torbenix.fenvevio.browser.toolbar.view.NavItemView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** WEBVIEW_OPEN in its two forms (own activity, fragment over the game) and the toolbar. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    private static final String URL = "https://example.org/page";

    @Before
    public void setUp() throws Exception {
        TestSdk.start();
    }

    private static boolean isOpened() throws Exception {
        return new JSONObject(LuaCall.sync_call("WEBVIEW_IS_OPENED", "{}", null)).getBoolean("isOpened");
    }

    @Test
    public void defaultOpenShowsTheWebViewInItsOwnActivity() throws Exception {
        LuaCall.invoke("WEBVIEW_OPEN", "{\"url\":\"" + URL + "\",\"injection\":{},\"option\":{}}", null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(TestSdk.activity).getNextStartedActivity();
        assertEquals(EjoyWebViewActivity.class.getName(), intent.getComponent().getClassName());
        EjoyWebViewActivity activity = Robolectric.buildActivity(EjoyWebViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(isOpened());
        assertEquals(URL, shadowOf(BrowserDialogFragment.getShowingInstance().getWebView()).getLastLoadedUrl());

        LuaCall.invoke("WEBVIEW_CLOSE", "{}", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(isOpened());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toolbarCloseItemClosesTheFragment() throws Exception {
        String toolbar = "{\"portrait_config\":{\"top_bar_config\":{\"background_color\":\"#FFFFFF\",\"item_list\":["
                + "{\"type\":\"backward\",\"icon_config\":{\"icon_src\":\"backward\"}},"
                + "{\"type\":\"forward\",\"icon_config\":{\"icon_src\":\"forward\"}},"
                + "{\"type\":\"close\",\"align\":\"right\",\"icon_config\":{\"icon_src\":\"close\"}}]}}}";
        LuaCall.invoke("WEBVIEW_OPEN", "{\"url\":\"" + URL + "\",\"injection\":{},\"option\":{\"use_fragment\":true,\"toolbar\":" + toolbar + "}}", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(isOpened());
        View root = BrowserDialogFragment.getShowingInstance().getDialog().getWindow().getDecorView();
        assertNotNull(find(root, NavItemView.class, null));
        ItemView close = (ItemView) find(root, ItemView.class, ActionType.CLOSE);
        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(isOpened());
    }

    @Test
    public void callJsReachesOnlyTheAddressedWebView() throws Exception {
        LuaCall.invoke("WEBVIEW_OPEN", "{\"url\":\"" + URL + "\",\"injection\":{},\"option\":{\"use_fragment\":true}}", null);
        shadowOf(Looper.getMainLooper()).idle();
        BrowserWebView webView = BrowserDialogFragment.getShowingInstance().getWebView();
        LuaCall.invoke("WEBVIEW_CALL_JS", "{\"script\":\"a=1\",\"ext\":{\"web_hash\":\"1\"}}", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(webView).getLastEvaluatedJavascript());
        LuaCall.invoke("WEBVIEW_CALL_JS", "{\"script\":\"b=2\",\"ext\":{\"web_hash\":\"" + webView.hashCode() + "\"}}", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("b=2", shadowOf(webView).getLastEvaluatedJavascript());
        LuaCall.invoke("WEBVIEW_CLOSE", "{}", null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Page → native: prompt notifyLua reaches Lua as WEBVIEW_EVENT 0; Lua's WEBVIEW_CALLBACK_JS answers that page. */
    @Test
    public void pageNotifiesLuaAndGetsTheAnswer() throws Exception {
        LuaCall.invoke("WEBVIEW_OPEN", "{\"url\":\"" + URL + "\",\"injection\":{\"example.org\":{\"startupData\":{}}},"
                + "\"option\":{\"use_fragment\":true}}", null);
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = BrowserDialogFragment.getShowingInstance().getWebView();
        // JsPromptResult's receiver is a system API: built by reflection, answering nothing
        Class<?> receiver = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object noop = java.lang.reflect.Proxy.newProxyInstance(receiver.getClassLoader(), new Class<?>[]{receiver},
                new java.lang.reflect.InvocationHandler() {
                    public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) {
                        return null;
                    }
                });
        JsPromptResult result = JsPromptResult.class.getConstructor(receiver).newInstance(noop);
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, URL, "jsinterface://",
                "{\"name\":\"notifyLua\",\"args\":{\"a\":1},\"id\":\"7\"}", result);
        JSONObject event = TestSdk.awaitCallback("WEBVIEW_EVENT", 0);
        assertEquals(1, event.getJSONObject("args").getInt("a"));
        assertEquals(URL, event.getString("url"));
        LuaCall.invoke("WEBVIEW_CALLBACK_JS", "{\"cb_id\":\"" + event.getString("cbid") + "\",\"message\":\"done\"}", null);
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("7") && js.contains("done"));
        LuaCall.invoke("WEBVIEW_CLOSE", "{}", null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void hiddenWebViewIsShownAgainFromCache() throws Exception {
        LuaCall.invoke("WEBVIEW_OPEN", "{\"url\":\"" + URL + "\",\"injection\":{},\"option\":{\"use_fragment\":true,\"webview_id\":\"w1\"}}", null);
        shadowOf(Looper.getMainLooper()).idle();
        BrowserDialogFragment first = BrowserDialogFragment.getShowingInstance();
        LuaCall.invoke("WEBVIEW_OPERATOR", "{\"type\":\"hide\",\"data\":{\"webview_id\":\"w1\"}}", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(isOpened());
        LuaCall.invoke("WEBVIEW_OPERATOR", "{\"type\":\"show\",\"data\":{\"webview_id\":\"w1\",\"call_js_script\":\"shown()\"}}", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(isOpened());
        assertTrue(first == BrowserDialogFragment.getShowingInstance());
        assertEquals(URL, shadowOf(first.getWebView()).getLastLoadedUrl());
        LuaCall.invoke("WEBVIEW_OPERATOR", "{\"type\":\"remove_hide_cache\",\"data\":{\"webview_id\":\"w1\"}}", null);
        LuaCall.invoke("WEBVIEW_CLOSE", "{}", null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void callJsReachesWebViewShownAgainFromCache() throws Exception {
        LuaCall.invoke("WEBVIEW_OPEN", "{\"url\":\"" + URL + "\",\"injection\":{},\"option\":{\"use_fragment\":true,\"webview_id\":\"w2\"}}", null);
        shadowOf(Looper.getMainLooper()).idle();
        LuaCall.invoke("WEBVIEW_OPERATOR", "{\"type\":\"hide\",\"data\":{\"webview_id\":\"w2\"}}", null);
        shadowOf(Looper.getMainLooper()).idle();
        LuaCall.invoke("WEBVIEW_OPERATOR", "{\"type\":\"show\",\"data\":{\"webview_id\":\"w2\"}}", null);
        shadowOf(Looper.getMainLooper()).idle();
        BrowserWebView webView = BrowserDialogFragment.getShowingInstance().getWebView();
        LuaCall.invoke("WEBVIEW_CALL_JS", "{\"script\":\"c=3\",\"ext\":{\"web_hash\":\"" + webView.hashCode() + "\"}}", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("c=3", shadowOf(webView).getLastEvaluatedJavascript());
        LuaCall.invoke("WEBVIEW_OPERATOR", "{\"type\":\"remove_hide_cache\",\"data\":{\"webview_id\":\"w2\"}}", null);
        LuaCall.invoke("WEBVIEW_CLOSE", "{}", null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rightAlignedToolbarItemsShowUnderTurkishLocale() throws Exception {
        java.util.Locale old = java.util.Locale.getDefault();
        java.util.Locale.setDefault(new java.util.Locale("tr", "TR"));
        try {
            String toolbar = "{\"portrait_config\":{\"bottom_bar_config\":{\"item_list\":["
                    + "{\"type\":\"reload\",\"align\":\"right\",\"icon_config\":{\"icon_src\":\"reload\"}}]}}}";
            LuaCall.invoke("WEBVIEW_OPEN", "{\"url\":\"" + URL + "\",\"injection\":{},\"option\":{\"use_fragment\":true,\"toolbar\":" + toolbar + "}}", null);
            shadowOf(Looper.getMainLooper()).idle();
            View root = BrowserDialogFragment.getShowingInstance().getDialog().getWindow().getDecorView();
            assertNotNull(find(root, ItemView.class, ActionType.RELOAD));
        } finally {
            java.util.Locale.setDefault(old);
            LuaCall.invoke("WEBVIEW_CLOSE", "{}", null);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static View find(View view, Class<?> type, ActionType action) {
        if (type.isInstance(view) && (action == null || ((ItemView) view).getActionType() == action)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, action);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
