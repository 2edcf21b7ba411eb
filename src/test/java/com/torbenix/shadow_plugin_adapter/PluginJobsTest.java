package com.torbenix.shadow_plugin_adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.LuaCallbackHandler;
import com.torbenix.fenvevio.TestSdk;
import com.torbenix.shadow.lib.AsyncCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Plug-in preload from the Lua host's FenveVio.init, and call dispatch to a plug-in's PluginHandler. */
@RunWith(RobolectricTestRunner.class)
public class PluginJobsTest {

    @Test
    public void hostInitPreloadsPluginsWithoutHostManager() throws Exception {
        Field phase = PluginPreloaderImpl.class.getDeclaredField("sZipPreloadPhase");
        phase.setAccessible(true);
        ((AtomicInteger) phase.get(null)).set(PluginPreloaderImpl.PHASE_IDLE);
        TestSdk.prepare();
        FenveVio.getInstance().init(TestSdk.activity, new LuaCallbackHandler() {
            @Override
            public void post(Runnable runnable) {
                runnable.run();
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PluginAdapter.isZipPreloadSuccess());
    }

    @Test
    public void callReachesPluginHandlerAndUnknownActionFails() throws Exception {
        TestSdk.prepare();
        final List<String> out = new ArrayList<String>();
        AsyncCallback<JSONObject> cb = new AsyncCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                out.add("ok " + result.optString("msg"));
            }

            @Override
            public void onFail(int code, String msg) {
                out.add("fail " + code);
            }
        };
        PluginAdapter.call(TestSdk.activity, "androidx_feature1", "feature1_demo", new JSONObject(), cb);
        PluginAdapter.call(TestSdk.activity, "androidx_feature1", "other", cb);
        PluginAdapter.call(TestSdk.activity, "no_such_plugin", "feature1_demo", cb);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[ok feature1_demo ok, fail 308, fail 309]", out.toString());
        assertEquals("Hello featrue1", ShadowToast.getTextOfLatestToast());
    }
}
