package com.torbenix.fenvevio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.torbenix.fenvevio.export.EjoySDKAPI;
import com.torbenix.fenvevio.export.InitParamsBuilder;
import com.torbenix.fenvevio.export.SDKCallbackHandler;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Starts the SDK as the app does (EjoySDKAPI.sdkInit from an activity) on a fresh VM stand-in, and
 * records what reaches the game's SDKCallbackHandler.
 */
public final class TestSdk {
    public static final List<String> events = new CopyOnWriteArrayList<String>();
    public static StubLuaVm vm;
    public static Activity activity;

    public static final SDKCallbackHandler HANDLER = new SDKCallbackHandler() {
        public void onInitFailed(int ret, String errMsg) { events.add("initFailed " + ret + " " + errMsg); }
        public void onInitSuccess() { events.add("initSuccess"); }
        public void onLoginFailed(int ret, String errMsg, JSONObject extra) { events.add("loginFailed " + ret + " " + errMsg); }
        public void onLoginSuccess(JSONObject data) { events.add("loginSuccess " + data); }
        public void onEnterGameFail(int ret, String errMsg, JSONObject extra) { events.add("enterGameFail " + ret + " " + errMsg); }
        public void onEnterGameSuccess(JSONObject data) { events.add("enterGameSuccess " + data); }
        public void onLogoutFailed(int ret, String errMsg) { events.add("logoutFailed " + ret); }
        public void onLogoutSuccess() { events.add("logoutSuccess"); }
        public void onPayFail(int ret, String errMsg, String cpOrder, JSONObject product) { events.add("payFail " + ret + " " + errMsg + " " + cpOrder); }
        public void onPaySuccess(String orderID, JSONObject extra) { events.add("paySuccess " + orderID); }
        public void onExitFail(int ret, String errMsg) { events.add("exitFail " + ret); }
        public void onExitSuccess() { events.add("exitSuccess"); }
        public void onQueueUpdate(String inQueue, int position) { events.add("queue " + inQueue + " " + position); }
    };

    /** A fresh VM stand-in and activity; EjoySDKAPI back to IDLE. The caller sets replies, then calls init. */
    public static StubLuaVm prepare() throws Exception {
        events.clear();
        vm = new StubLuaVm();
        FenveVio.getInstance().setFenvevioJniHandler(vm);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Field state = EjoySDKAPI.class.getDeclaredField("mInitState");
        state.setAccessible(true);
        state.set(EjoySDKAPI.instance(), Enum.valueOf((Class) state.getType(), "IDLE"));
        return vm;
    }

    public static void init() {
        EjoySDKAPI.instance().sdkInit(activity, new InitParamsBuilder().build(), HANDLER);
    }

    /** prepare() and init() with Lua answering native.core.init with [true], until onInitSuccess. */
    public static StubLuaVm start() throws Exception {
        prepare();
        vm.setReply("native.core.init", "init", "2", "[true]");
        init();
        awaitEvent("initSuccess");
        return vm;
    }

    public static void awaitEvent(final String prefix) {
        await(prefix, new Callable<Boolean>() {
            public Boolean call() {
                for (String e : events) {
                    if (e.startsWith(prefix)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** Runs the main looper and waits for the Lua worker until cond holds (5 s at most). */
    public static void await(String what, Callable<Boolean> cond) {
        long end = System.currentTimeMillis() + 5000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (cond.call()) {
                    return;
                }
                Thread.sleep(5);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out waiting for " + what + "; events " + events + "; Lua got " + vm.callbacks());
    }

    /** Waits for a Java-to-Lua callback of this type and cbid and returns its message. */
    public static JSONObject awaitCallback(final String type, final int cbid) throws Exception {
        final JSONObject[] found = new JSONObject[1];
        await(type + " " + cbid, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                for (StubLuaVm.Callback c : vm.callbacks()) {
                    if (c.type.equals(type) && c.cbid == cbid) {
                        found[0] = new JSONObject(c.msg);
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** Waits for the channel request to module.function. */
    public static StubLuaVm.Request awaitRequest(final String module, final String function) {
        await(module + "." + function, new Callable<Boolean>() {
            public Boolean call() {
                return vm.lastRequest(module, function) != null;
            }
        });
        return vm.lastRequest(module, function);
    }
}
