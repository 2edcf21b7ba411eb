package com.torbenix.fenvevio;

import android.content.res.AssetManager;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native Lua VM (libfenvevio_bundle_vm and the Lua scripts it carries). No Lua
 * runs here and it holds no SDK logic. Installed with FenveVio.getInstance().setFenvevioJniHandler,
 * as a device loads the .so, it:
 * - hands out state handles, and drains what FenveVio queued before the state existed;
 * - records every Java-to-Lua callback (type, cbid, msg, chunk) and every doString/doBuffer;
 * - decodes channel requests (LUA_CALL_EVENT 2: Base64 msgpack {module, function, params, _func_id});
 * - answers each request that carries a _func_id, its own (syncInvoke) or else the first callback
 *   among its params ({"_func_id": n}), through LuaCall.invoke("LUA_ADAPTER_OUTPUT"): by default
 *   with [{"type":"formatted","code":200,"data":"{}"}], else with the reply set for its module and
 *   function. A set reply may target another callback in the params ("2" = params[2],
 *   "1.acquire_listener" = that key of the map params[1]). Callbacks inside maps (listeners) are
 *   never answered by default; call(funcId, params) sends them what a Lua script would.
 */
public class StubLuaVm implements FenveVio.IFenvevioJniHandler {

    public static class Callback {
        public final String type;
        public final int cbid;
        public final String msg;
        public final byte[] chunk;

        Callback(String type, int cbid, String msg, byte[] chunk) {
            this.type = type;
            this.cbid = cbid;
            this.msg = msg;
            this.chunk = chunk;
        }

        @Override
        public String toString() {
            return type + " " + cbid + " " + msg;
        }
    }

    public static class Request {
        public final String module;
        public final String function;
        public final JSONArray params;
        /** -1 when the request carries no _func_id of its own. */
        public final int funcId;

        Request(String module, String function, JSONArray params, int funcId) {
            this.module = module;
            this.function = function;
            this.params = params;
            this.funcId = funcId;
        }

        /** The _func_id of the callback at target (see the class comment), or -1. */
        public int callbackId(String target) {
            if (target == null) {
                if (funcId >= 0) {
                    return funcId;
                }
                for (int i = 0; i < params.length(); i++) {
                    JSONObject obj = params.optJSONObject(i);
                    if (obj != null && obj.has("_func_id")) {
                        return obj.optInt("_func_id");
                    }
                }
                return -1;
            }
            String[] path = target.split("\\.", 2);
            JSONObject obj = params.optJSONObject(Integer.parseInt(path[0]));
            if (obj != null && path.length > 1) {
                obj = obj.optJSONObject(path[1]);
            }
            return obj == null ? -1 : obj.optInt("_func_id", -1);
        }

        @Override
        public String toString() {
            return module + " " + function + " " + params + (funcId >= 0 ? " _func_id=" + funcId : "");
        }
    }

    private static class Reply {
        final String target;
        final JSONArray params;

        Reply(String target, JSONArray params) {
            this.target = target;
            this.params = params;
        }
    }

    public static final String DEFAULT_REPLY = "[{\"type\":\"formatted\",\"code\":200,\"data\":\"{}\"}]";

    private final AtomicLong nextState = new AtomicLong(1);
    private final List<Callback> callbacks = new ArrayList<Callback>();
    private final List<Request> requests = new ArrayList<Request>();
    private final List<String> chunks = new ArrayList<String>();
    private final Map<String, Reply> replies = new HashMap<String, Reply>();

    /** Sets the answer that the target callback of later requests to module.function gets. */
    public synchronized void setReply(String module, String function, String target, String paramsJson) throws JSONException {
        replies.put(module + "\n" + function, new Reply(target, new JSONArray(paramsJson)));
    }

    public void setReply(String module, String function, String paramsJson) throws JSONException {
        setReply(module, function, null, paramsJson);
    }

    /** Calls a Lua-side callback, as a Lua script does: LUA_ADAPTER_OUTPUT {_func_id, params}. */
    public void call(int funcId, JSONArray params) {
        try {
            JSONObject message = new JSONObject();
            message.put("_func_id", funcId);
            message.put("params", params);
            JSONObject out = new JSONObject();
            out.put("message", message.toString());
            LuaCall.invoke("LUA_ADAPTER_OUTPUT", out.toString(), null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized List<Callback> callbacks() {
        return new ArrayList<Callback>(callbacks);
    }

    public synchronized List<Request> requests() {
        return new ArrayList<Request>(requests);
    }

    /** The code of each doString and the chunk name of each doBuffer, in order. */
    public synchronized List<String> chunks() {
        return new ArrayList<String>(chunks);
    }

    /** The last request sent to module.function, or null. */
    public synchronized Request lastRequest(String module, String function) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            Request req = requests.get(i);
            if (req.module.equals(module) && req.function.equals(function)) {
                return req;
            }
        }
        return null;
    }

    private void answer(Request req) {
        Reply reply;
        synchronized (this) {
            reply = replies.get(req.module + "\n" + req.function);
        }
        try {
            JSONArray params = reply != null ? reply.params : new JSONArray(DEFAULT_REPLY);
            int id = req.callbackId(reply != null ? reply.target : null);
            if (id >= 0) {
                call(id, params);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Request decode(String base64) throws Exception {
        MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(Base64.decode(base64, Base64.NO_WRAP));
        JSONObject map = new JSONObject(unpacker.unpackValue().toJson());
        return new Request(map.optString("module"), map.optString("function"),
                map.optJSONArray("params") != null ? map.optJSONArray("params") : new JSONArray(),
                map.optInt("_func_id", -1));
    }

    @Override
    public long luaNewState() {
        return nextState.getAndIncrement();
    }

    @Override
    public long ejoySDKinit(long luaStatePtr, AssetManager assetMgr) {
        // The VM's main loop delivers what was queued while no state existed.
        FenveVio.getInstance().tick(luaStatePtr, false);
        return luaStatePtr;
    }

    @Override
    public void luaClose(long luaStatePtr) {
    }

    @Override
    public void luaCallback(long luaStatePtr, String cb_type, int cbid, String msg, byte[] chunk) {
        Request req = null;
        synchronized (this) {
            callbacks.add(new Callback(cb_type, cbid, msg, chunk));
            if ("LUA_CALL_EVENT".equals(cb_type) && cbid == 2) {
                try {
                    req = decode(msg);
                } catch (Exception e) {
                    throw new IllegalArgumentException("bad channel message: " + msg, e);
                }
                requests.add(req);
            }
        }
        if (req != null) {
            answer(req);
        }
    }

    @Override
    public synchronized String nativeDoString(long luaStatePtr, String code) {
        chunks.add(code);
        return "";
    }

    @Override
    public synchronized String nativeDoBuffer(long luaStatePtr, byte[] luaBytecode, long chunksize, String name) {
        chunks.add(name);
        return "";
    }

    @Override
    public boolean isImplementJniMethod(String methodName) {
        return true;
    }
}
