package com.torbenix.fenvevio.lua;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.StubLuaVm;
import com.torbenix.fenvevio.TestSdk;
import com.torbenix.fenvevio.export.EjoySDKAPI;
import com.torbenix.fenvevio.export.services.Common;
import com.torbenix.fenvevio.export.services.Pay;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/** How Lua answers reach the Java callbacks: envelope, retained callbacks, msgpack params. */
@RunWith(RobolectricTestRunner.class)
public class JavaChannelTest {
    private StubLuaVm vm;
    private final List<String> got = new CopyOnWriteArrayList<String>();

    @Before
    public void setUp() throws Exception {
        vm = TestSdk.start();
    }

    private Pay.GetProductInfosCallback productCallback() {
        return new Pay.GetProductInfosCallback() {
            @Override
            public void onResult(boolean ok, JSONObject result) {
                got.add("ok " + result);
            }

            @Override
            public void onFailure(boolean ok, int code, String msg) {
                got.add("fail " + code);
            }
        };
    }

    /** Lua first answers get_product_list with a failed envelope: the callback stays for a later answer. */
    private int failedProductRequest() throws Exception {
        vm.setReply("fenvevio_gangplank", "get_product_list", "[{\"type\":\"formatted\",\"code\":500,\"data\":\"{}\"}]");
        EjoySDKAPI.instance().getService(Pay.class).getProductInfos("p", productCallback());
        int id = TestSdk.awaitRequest("fenvevio_gangplank", "get_product_list").callbackId(null);
        awaitGot(1);
        assertEquals("fail 0", got.get(0));
        got.clear();
        return id;
    }

    @Test
    public void oneShotCallbackIsKeptAfterFailureAndDroppedAfterSuccess() throws Exception {
        int id = failedProductRequest();
        vm.call(id, new JSONArray("[true, {\"p\": 1}]"));
        vm.call(id, new JSONArray("[true, {\"p\": 2}]"));
        awaitGot(1);
        Thread.sleep(100);
        assertEquals("[ok {\"p\":1}]", got.toString());
    }

    @Test
    public void retainedCallbackGetsEveryAnswer() throws Exception {
        EjoySDKAPI.instance().getService(Common.class).openWebview("https://example.org", new JSONObject(), new JSONObject(),
                new Common.JsCallback() {
                    @Override
                    public void onResult(JSONObject message) {
                        got.add(String.valueOf(message));
                    }
                }, null);
        int id = TestSdk.awaitRequest("fenvevio", "WebView.open").callbackId("3");
        vm.call(id, new JSONArray("[{\"n\": 1}]"));
        vm.call(id, new JSONArray("[{\"n\": 2}]"));
        awaitGot(2);
        assertEquals("[{\"n\":1}, {\"n\":2}]", got.toString());
    }

    @Test
    public void msgpackParamsAreDecoded() throws Exception {
        int id = failedProductRequest();
        MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
        packer.packArrayHeader(2).packBoolean(true).packMapHeader(1).packString("gold").packInt(5);
        String params = Base64.encodeToString(packer.toByteArray(), Base64.NO_WRAP);
        JSONObject message = new JSONObject().put("_func_id", id).put("params", params);
        LuaCall.invoke("LUA_ADAPTER_OUTPUT", new JSONObject().put("message", message.toString()).toString(), null);
        awaitGot(1);
        assertEquals("ok {\"gold\":5}", got.get(0));
    }

    private void awaitGot(final int n) {
        TestSdk.await(n + " answers", new Callable<Boolean>() {
            public Boolean call() {
                return got.size() >= n;
            }
        });
    }
}
