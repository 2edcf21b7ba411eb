/*
 * Sends calls from Java to Lua and routes Lua's replies back to Java callbacks. innerInvoke
 * converts arguments to MessagePack values and packs them into a module/function/params map. A
 * request with a callback also carries a _func_id, and the callback is cached under that id before
 * the message goes to FenveVio.onJSMessage. sendToJS later takes a JSON reply, finds the callback
 * by id, decodes params if they came as a Base64 MessagePack string, and delivers a LuaResponse.
 * syncInvoke blocks on a latch until that callback fires, except on the Lua thread.
 */
package com.torbenix.fenvevio.lua.channel;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.lua.ILuaCallback;
import com.torbenix.fenvevio.lua.LuaResponse;
import com.torbenix.fenvevio.lua.channel.callback.InvokeCallback;
import com.torbenix.fenvevio.lua.channel.utils.JsonUtil;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;
import org.msgpack.core.MessagePacker;
import org.msgpack.core.MessageUnpacker;
import org.msgpack.value.ArrayValue;
import org.msgpack.value.IntegerValue;
import org.msgpack.value.Value;
import org.msgpack.value.ValueFactory;

/**
 * Bridges calls to Lua: each request is packed as a MessagePack map, Base64-encoded and passed to
 * FenveVio.onJSMessage. Replies come back through sendToJS and are routed to cached callbacks by
 * _func_id.
 */
public class JavaChannel extends Channel {

    private static final String TAG = "Channel";
    /**
     * Source of callback ids, counting up from 1, so the -1 used for a missing or null id is not
     * handed out.
     */
    private final AtomicInteger counter = new AtomicInteger(1);
    /**
     * Callbacks by _func_id. cacheCallback fills it on calling threads and sendToJS reads and
     * removes entries, hence a concurrent map. An entry stays until a successful reply reaches a
     * non-retained callback.
     */
    private final Map<Integer, ILuaCallback> callbackCache = new ConcurrentHashMap<>();
    /**
     * Name prefix of the thread that runs Lua. syncCall tests the current thread with startsWith,
     * so with the prefix main a thread named main-2 also counts as the Lua thread.
     */
    private final String runningThreadName;


    public JavaChannel() {
        this(null);
    }

    /**
     * Takes the Lua thread name from the ejoy_lua_thread_name config entry. With no config or no
     * such key it uses the name of the Android main thread.
     */
    public JavaChannel(HashMap<String, String> config) {
        if (config != null && config.containsKey("ejoy_lua_thread_name")) {
            runningThreadName = config.get("ejoy_lua_thread_name");
        } else {
            runningThreadName = Looper.getMainLooper().getThread().getName();
        }
    }

    /**
     * 同步调用,在Lua运行线程之外的线程中阻塞等待结果
     */
    @Override
    public <T> T syncInvoke(String module, String function, Class<T> returnClazz,
                            Object... params) {
        // Returns null unless the reply has code 200 and its data, or the first element of an
        // array reply, is an instance of returnClazz. Example: returnClazz Integer and data [5]
        // goes through getValueFromArray and returns 5.
        LuaResponse luaResp = syncCall(module, function, buildParamsList(params));
        if (luaResp != null && luaResp.code == 200) {
            Object obj =  luaResp.data;
            //如果返回的值list的话把只取出来返回
            if (luaResp.data instanceof JSONArray) {
                obj = JsonUtil.getValueFromArray(((JSONArray) luaResp.data), 0, returnClazz);
            }
            // A null returnClazz or null data, such as a nil reply, also ends in null.
            if (returnClazz != null && obj != null && returnClazz.isAssignableFrom(obj.getClass())) {
                return (T) obj;
            }
        }
        return null;
    }

    /**
     * 异步调用
     */
    @Override
    public boolean invoke(String module, String function, Object... params) {
        // No callback means no _func_id is packed, so a reply to this call matches nothing in
        // callbackCache.
        return this.innerInvoke(module, function, buildParamsList(params), null);
    }

    private LuaResponse syncCall(String module, String function, final List params) {
        // The one-slot array and the latch let the anonymous callback hand its result back to this
        // frame; the first reply releases the wait.
        final CountDownLatch latch = new CountDownLatch(1);
        final LuaResponse[] response = new LuaResponse[1];
        this.innerInvoke(module, function, params, new InvokeCallback<LuaResponse>() {
            @Override
            public void onResp(LuaResponse luaResponse) {
                response[0] = luaResponse;
                latch.countDown();
            }
        });
        // On the Lua thread the wait is skipped, so the result is only what the callback stored
        // before this point, otherwise null.
        if (!Thread.currentThread().getName().startsWith(this.runningThreadName)) {
            try {
                // An interrupt ends the wait and keeps the thread's interrupt flag set; the result
                // may then be null.
                latch.await();
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        }
        return response[0];
    }

    private boolean innerInvoke(String module, String function, List params,
                                InvokeCallback luaCallback) {
        // Returns false without sending when packing throws IOException. Otherwise it returns true
        // once the message is handed over, which says nothing about Lua's reply.
        MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
        try {
            Value paramsValue;
            //容错
            if (params == null || params.size() <= 0) {
                paramsValue = ValueFactory.newArray(new ArrayList<Value>(0));
            } else {
                ArrayList<Value> params_list = new ArrayList<Value>(params.size());

                for (Object param : params) {
                    Value value = convertValue(param);
                    if (value == null) {
                        Log.w(TAG,"参数类型不支持");
                        return false;
                    }
                    params_list.add(value);
                }
                paramsValue = ValueFactory.newArray(params_list);
            }
            // The header count must equal the number of key/value pairs that follow: three fixed
            // keys, plus _func_id when a callback is given.
            MessagePacker messagePack = packer.packMapHeader(luaCallback == null ? 3 : 4)
                    .packString("module").packString(module)
                    .packString("function").packString(function)
                    .packString("params").packValue(paramsValue);
            if (luaCallback != null) {
                // The callback is stored before the message is sent, so a reply that arrives at
                // once can already find it.
                messagePack.packString("_func_id").packInt(cacheCallback(luaCallback));
            }
            // NO_WRAP keeps the Base64 text on one line, matching the NO_WRAP decode in unpacker.
            String messageBase64 = Base64.encodeToString(packer.toByteArray(), Base64.NO_WRAP);
            FenveVio.getInstance().onJSMessage(messageBase64);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Keys go through convertValue as well, so a key of an unlisted type becomes nil, and keys
     * that convert to equal Values overwrite each other.
     */
    private Map<Value, Value> convertMap(Map<Object, Object> params) {
        Map<Value, Value> params_map = new HashMap<>();
        for (Map.Entry<Object, Object> entry : params.entrySet()) {
            params_map.put(convertValue(entry.getKey()), convertValue(entry.getValue()));
        }
        return params_map;
    }

    private List<Value> convertList(List params) {
        return (convertArray(params.toArray()));
    }

    /**
     * Unlisted element types become nil rather than being skipped, which keeps element positions
     * unchanged.
     */
    private List<Value> convertArray(Object[] params) {
        List<Value> list = new ArrayList<Value>(params.length);
        for (Object param : params) {

            list.add(convertValue(param));
        }
        return list;
    }
    //可能还需要类型转换
    private Value convertValue(Object param) {

        // Checks run in this order. byte[] must come before the general array branch so byte
        // arrays become MessagePack binary, not an array of integers. Integer and Long both become
        // integers, and Float and Double both become floats.
        if (param instanceof String) {
            return ValueFactory.newString((String) param);
        }
        if (param instanceof Integer) {
            return ValueFactory.newInteger((Integer) param);
        }
        if (param instanceof Boolean) {
            return ValueFactory.newBoolean((Boolean) param);
        }
        if (param instanceof Float) {
            return ValueFactory.newFloat((Float) param);
        }
        if (param instanceof Double) {
            return ValueFactory.newFloat((Double) param);
        }
        if (param instanceof Long) {
            return ValueFactory.newInteger((Long) param);
        }
        if (param instanceof byte[]) {
            return ValueFactory.newBinary((byte[]) param);
        }
        // Other arrays, primitive ones such as int[] included, are read element by element through
        // reflection and converted recursively.
        if (param != null && param.getClass().isArray()) {
            int length = Array.getLength(param);
            List<Value> list = new ArrayList<Value>(length);
            for (int i = 0; i < length; i++) {
                list.add(convertValue(Array.get(param, i)));
            }
            return ValueFactory.newArray(list);
        }
        if (param instanceof List) {
            return ValueFactory.newArray(convertList((List) param));
        }
        if (param instanceof JSONArray) {
            // The JSONArray is first turned into a list by jsonArrayToList with String.class, and
            // each entry is then converted.
            return ValueFactory.newArray(convertList(JsonUtil.jsonArrayToList(((JSONArray) param), String.class)));
        }
        if (param instanceof JSONObject) {
            // JSONObjects are first flattened to plain maps, so nested JSON arrays and objects
            // arrive as Lists and Maps and take those branches.
            return ValueFactory.newMap(convertMap(JsonUtil.toMap((JSONObject) param)));
        }
        if (param instanceof Map) {
            return ValueFactory.newMap(convertMap((Map) param));
        }
        // A callback argument is cached and sent as a one-entry map {_func_id: id}, and sendToJS
        // routes replies carrying that id back to it.
        if (param != null && ILuaCallback.class.isAssignableFrom(param.getClass())) {
            return ValueFactory.newMap(ValueFactory.newString("_func_id"), ValueFactory.newInteger(cacheCallback((ILuaCallback) param)));
        }
        // null and any unlisted type become nil.
        return ValueFactory.newNil();
    }

    /**
     * Maps reply values to org.json types. MAP is rendered by MessagePack as JSON text and parsed
     * again. ARRAY is rebuilt element by element, so nested integers and binary keep their Java
     * types. NIL and EXTENSION give null.
     */
    private Object convertObject(Value value) throws JSONException {
        if (value == null) {
            return null;
        }
        Object obj = null;
        switch (value.getValueType()) {
            case MAP:
                JSONObject jsonObject = new JSONObject(value.toJson());
                obj = jsonObject;
                break;
            case NIL:
                break;
            case ARRAY:
                ArrayValue array = value.asArrayValue();
                JSONArray jsonArray = new JSONArray();
                Iterator<Value> iterator = array.iterator();
                while (iterator.hasNext()) {
                    Value v = iterator.next();
                    jsonArray.put(convertObject(v));
                }
                obj = jsonArray;
                break;
            case BOOLEAN:
                obj = value.asBooleanValue().getBoolean();
                break;
            case FLOAT:
                // FLOAT values are narrowed to float, so a double from Lua loses precision here.
                obj = value.asFloatValue().toFloat();
                break;
            case STRING:
                obj = value.asStringValue().asString();
                break;
            case INTEGER:
                IntegerValue integerValue = value.asIntegerValue();
                // Picks the narrowest Java type: 5 gives Integer, 2^40 gives Long, and values
                // beyond the long range give BigInteger.
                if (integerValue.isInIntRange()) {
                    obj = integerValue.toInt();
                } else if (integerValue.isInLongRange()) {
                    obj = integerValue.toLong();
                } else {
                    obj = integerValue.toBigInteger();
                }
                break;

            case BINARY:
                obj = value.asBinaryValue().asByteArray();
                break;
            case EXTENSION:
                break;
        }
        return obj;
    }

    private Object unpacker(String base64) throws Exception {
        // Only the first value in the decoded buffer is read; an empty buffer returns null.
        MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(Base64.decode(base64, Base64.NO_WRAP));
        if (unpacker.hasNext()) {
            Value value = unpacker.unpackValue();
            return this.convertObject(value);
        }
        return null;
    }

    @Override
    public void sendToJS(String message) {
        // The reply is a JSON object with _func_id and params, where params is either JSON or a
        // Base64 MessagePack string. Empty messages are ignored, and parse or unpack failures are
        // only printed.
        if (!TextUtils.isEmpty(message)) {
            try {
                JSONObject resp = new JSONObject(message);
                // A missing _func_id gives -1, which cacheCallback returns only for a null
                // callback and never stores.
                int funcId = resp.optInt("_func_id", -1);
                ILuaCallback bodyCallback = callbackCache.get(funcId);

                if (bodyCallback != null) {
                    // get throws if params is absent; the catch below swallows it and the callback
                    // is not invoked.
                    Object body = resp.get("params");
                    if (body instanceof String) {
                        body = this.unpacker((String) body);
                    }
                    boolean isFormatted = false;
                    // Example: params [{"type":"formatted", ...}] makes that first object the body
                    // with isFormatted true, while [1, 2] or [{"a":1}] keeps the whole array as
                    // body with isFormatted false. An empty array is passed on unchanged.
                    if (body instanceof JSONArray) {
                        JSONArray paramsArray = (JSONArray) body;
                        if (paramsArray != null && paramsArray.length() > 0) {
                            body = paramsArray.opt(0);
                            if (body != null && body instanceof JSONObject) {
                                isFormatted = "formatted".equals(((JSONObject) body).optString("type"));
                            }
                            if (!isFormatted) {
                                body = paramsArray;
                            }
                        }
                    }

                    LuaResponse msgResp = new LuaResponse(isFormatted, body);
                    bodyCallback.onResp(msgResp);
                    // After a failed reply, or when the callback is retained, it stays cached, so
                    // later replies with the same id reach it again.
                    if (msgResp.succ && !bodyCallback.isRetained()) {
                        callbackCache.remove(funcId);
                    }
                }

            } catch (JSONException ex) {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized so the put and the increment pair up and the stored id is the returned id.
     * Example: the first callback is stored under 1, 1 is returned, and the counter then reads 2.
     */
    private synchronized int cacheCallback(ILuaCallback luaCallback) {
        if (luaCallback != null) {
            callbackCache.put(counter.get(), luaCallback);
            return counter.getAndIncrement();
        }

        return -1;
    }

    /**
     * A null varargs array, as in invoke(m, f, (Object[]) null), becomes an empty list. A null
     * element is kept and later packed as nil.
     */
    private List buildParamsList(Object[] params) {
        if (params != null) {
            List list = new ArrayList<>(params.length);
            for (Object param : params) {
                list.add(param);
            }

            return list;
        }
        return new ArrayList<>(0);

    }
}
