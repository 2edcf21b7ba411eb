/*
 * Bridges script-side calls to an APM network-diagnostics library. vendorInit hands the library
 * the application context and keeps the host delegate. jsonAsyncCall then routes ping and
 * traceroute requests by message id. Each request starts one probe per host and answers once
 * through the delegate, as a JSON string {"code":...,"body":...} tagged with the APM channel and
 * the caller's sn. vendorInit must therefore run before any async call. jsonCast only records that
 * the script side finished initializing.
 */
package com.torbenix.unisdk.apm;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.torbenix.fenvevio.utils.LogUtil;
import com.torbenix.unisdk.InitListener;
import com.torbenix.unisdk.SDKDelegate;
import com.torbenix.unisdk.SDKProxyBase;
import com.fenvevio.apm.EjoyAPM;
import com.fenvevio.apm.netanalysis.command.bean.UCommandStatus;
import com.fenvevio.apm.netanalysis.command.net.ping.PingCallback;
import com.fenvevio.apm.netanalysis.command.net.ping.PingResult;
import com.fenvevio.apm.netanalysis.command.net.traceroute.TracerouteCallback;
import com.fenvevio.apm.netanalysis.command.net.traceroute.TracerouteResult;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VendorSDK extends SDKProxyBase {

    private static final String tag = "ejoy apm";

    public static final String CAST_LUA_INIT_FINISH = "CAST_LUA_INIT_FINISH";

    public static final String CAST_NETWORK_PING = "CAST_NETWORK_PING";
    public static final String CAST_NETWORK_TRACEROUTE = "CAST_NETWORK_TRACEROUTE";

    private static final String LUA_KEY_PARAMS = "params";

    /**
     * Set by the CAST_LUA_INIT_FINISH cast; static, so it is shared by every instance.
     */
    private static boolean isLuaInitFinish;

    /**
     * Static and assigned in vendorInit, so every instance replies through the delegate from the
     * latest init; it is null until then.
     */
    private static SDKDelegate delegate;
	private static final String CHANNEL = "APM";

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        activity.getIntent();
        Log.d(tag, "onCreate");
    }

    @Override
    protected void vendorInit(Activity activity, JSONObject config, InitListener listener, SDKDelegate delegate) {
        this.delegate = delegate;
        // Passes the application context rather than the activity, then registers with the
        // library.
        EjoyAPM.getInstance().init(activity.getApplicationContext());
        EjoyAPM.getInstance().register();

        // Success is reported at once, because neither init nor register returns a result here.
        onVendorInitSuccess();
    }

    private void onLuaInitFinish() {
        isLuaInitFinish = true;
    }

    /**
     * Wraps body as {"code":code,"body":body} and sends its string form with the channel and sn;
     * msg_id is not part of the reply. Any exception, including a null delegate before init, is
     * printed and no reply goes out.
     */
    private void onAsyncCallback(String msg_id, int sn, int code, JSONObject body) {
        try {
            JSONObject ret = new JSONObject();
            ret.put("code", code);
            ret.put("body", body);
            delegate.onAsyncCallResult(CHANNEL, sn, ret.toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a body of {"msg":msg} for the same reply shape; e.g. code -1 and msg "x" send
     * {"code":-1,"body":{"msg":"x"}}.
     */
    private void onAsyncCallbackFail(String msg_id, int sn, int code, String msg) {
        try {
            JSONObject body = new JSONObject();
            body.put("msg", msg);
            onAsyncCallback(msg_id, sn, code, body);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void jsonAsyncCall(String msg_id, int sn, String json, byte[] ex) {
        // Ids other than ping and traceroute fall through and get no reply at all.
        switch (msg_id) {
            case CAST_NETWORK_PING:
                startPing(msg_id, sn, json, ex);
                break;
            case CAST_NETWORK_TRACEROUTE:
                startTraceroute(msg_id, sn, json, ex);
                break;
            default:
                break;
        }
    }

    @Override
    public String jsonSyncCall(String msg_id, String json, byte[] ex) {
        // No sync ids are handled, so every call returns null.
        String ret = null;
        switch (msg_id) {
            default:
                break;
        }
        return ret;
    }

    /**
     * Expects json like {"params":["h1","h2"]}. For two hosts it starts two pings; each callback
     * appends {target,status,data,code} to subBodys, and the callback that brings finishCount to 2
     * sends code 0 with {"data":[...]} in completion order. A missing or empty params array
     * replies code -1 with msg "params is null".
     */
    private void startPing(final String msg_id, final int sn, final String json, byte[] ex) {
        try {
            JSONObject jo_param = toJson(json);
            JSONArray ja_ips = jo_param.optJSONArray(LUA_KEY_PARAMS);
            int param_len = 0;
            if (ja_ips != null) {
                param_len = ja_ips.length();
            }
            if (param_len > 0) {
                final int paramsLen = param_len;
                // The counter and the array are shared by all callbacks, which may arrive on other
                // threads; the lock on subBodys keeps the increment, the append and the completion
                // check together.
                final AtomicInteger finishCount = new AtomicInteger(0);
                final JSONArray subBodys = new JSONArray();
                for (int i = 0; i < paramsLen; i++) {
                    final String host = ja_ips.optString(i);
                    if (host != null) {
                        EjoyAPM.getInstance().ping(host, new PingCallback() {

                            public void onPingFinish(PingResult result, UCommandStatus status) {
                                synchronized (subBodys) {
                                    try {
                                        finishCount.addAndGet(1);
                                        JSONObject item = new JSONObject();
                                        item.put("target", host);
                                        item.put("status", status.name());
                                        item.put("data", result == null ? "" : result.toString());
                                        // code is the status enum's ordinal, so its value changes
                                        // if the enum's constants are reordered.
                                        item.put("code", status.ordinal());
                                        subBodys.put(item);
                                        if (paramsLen == finishCount.get()) {
                                            {
                                                JSONObject callbackData = new JSONObject();
                                                callbackData.put("data", subBodys);
                                                onAsyncCallback(msg_id, sn, 0, callbackData);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                }
            } else {
                JSONObject body = new JSONObject();
                body.put("msg", "params is null");
                onAsyncCallback(msg_id, sn, -1, body);
            }
        } catch (Exception e) {
            // Exceptions from parsing or from starting pings are only printed; the caller then
            // gets no reply for this sn.
            e.printStackTrace();
        }
    }

    /**
     * Same request and reply format as startPing, but runs one traceroute per host.
     */
    private void startTraceroute(final String msg_id, final int sn, final String json, byte[] ex) {
        try {
            JSONObject jo_param = toJson(json);
            JSONArray ja_ips = jo_param.optJSONArray(LUA_KEY_PARAMS);
            int param_len = 0;
            if (ja_ips != null) {
                param_len = ja_ips.length();
            }
            if (param_len > 0) {
                final int paramsLen = param_len;
                final AtomicInteger finishCount = new AtomicInteger(0);
                final JSONArray subBodys = new JSONArray();
                for (int i = 0; i < paramsLen; i++) {
                    final String host = ja_ips.optString(i);
                    // A null entry is counted as finished at once, because no callback is started
                    // for it and the total must still reach paramsLen.
                    if (host == null) {
                        finishCount.addAndGet(1);
                        continue;
                    }
                    EjoyAPM.getInstance().traceroute(host, new TracerouteCallback() {

                        @Override
                        public void onTracerouteFinish(TracerouteResult result, UCommandStatus status) {
                            synchronized (subBodys) {
                                try {
                                    finishCount.addAndGet(1);
                                    JSONObject item = new JSONObject();
                                    item.put("target", host);
                                    item.put("status", status.name());
                                    item.put("code", status.ordinal());
                                    item.put("data", result == null ? "" : result.toString());
                                    subBodys.put(item);
                                    if (paramsLen == finishCount.get()) {
                                        //完成
                                        JSONObject callbackData = new JSONObject();
                                        callbackData.put("data", subBodys);
                                        onAsyncCallback(msg_id, sn, 0, callbackData);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            } else {
                JSONObject body = new JSONObject();
                body.put("msg", "params is null");
                onAsyncCallback(msg_id, sn, -1, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Never returns null: null, empty or malformed input yields an empty object, which the callers
     * then treat as having no params.
     */
    private static JSONObject toJson(String json) {
        JSONObject jObj = new JSONObject();
        if (TextUtils.isEmpty(json)) {
            return jObj;
        }
        try {
            jObj = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObj;
    }

    @Override
    public void jsonCast(String msg_id, String json, byte[] ex) {
        LogUtil.i(tag, "jsonCast callType=" + msg_id);

        // Only the Lua-init cast is acted on; every id is logged first.
        switch (msg_id) {
            case CAST_LUA_INIT_FINISH:
                onLuaInitFinish();
                break;
            default:
                break;
        }
    }

    @Override
    public String getSDKName() {
        return "APM";
    }

    @Override
    public String getSDKVersionName() {
        return "1.0.1";
    }
}
