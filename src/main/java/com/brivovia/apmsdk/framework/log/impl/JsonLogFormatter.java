/*
 * Base class that wraps formatted log rows in one JSON payload with base, type, userid, data and
 * cty fields, where base and data are themselves JSON text. format(LogContext, LogEvent) formats a
 * single event through formatMyParams. format(LogContext, JSONArray) first decodes each stored
 * line into a JSONObject and formats them through formatMyJsonParams. Subclasses supply the base
 * parameters and the per-row mapping, and the type passed to the constructor goes into every
 * payload.
 */
package com.brivovia.apmsdk.framework.log.impl;

import com.brivovia.apmsdk.framework.common.CommonVars;
import com.brivovia.apmsdk.framework.log.LogContext;
import com.brivovia.apmsdk.framework.log.LogEvent;
import com.brivovia.apmsdk.framework.log.LogFormatter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonLogFormatter implements LogFormatter {

    /**
     * Written as a string in the type field, so 4 becomes "4".
     */
    private final int mLogType;

    public JsonLogFormatter(final int logType) {
        this.mLogType = logType;
    }

    @Override
    public String format(LogContext context, LogEvent event) {
        JSONObject json = new JSONObject();
        // Catching Throwable means any failure returns the object as filled up to that point, for
        // example only base, instead of throwing.
        try {
            // base is stored as a JSON string inside the payload, not as a nested object, and data
            // is stored the same way.
            json.put("base", formatBaseParams(context.getSystemProxy()).toString());

            List<LogEvent> list = new ArrayList<LogEvent>();
            // A single event is wrapped in a one-element list so subclasses implement only the
            // list form.
            list.add(event);
            // 日志类型参数不可缺少
            JSONArray data = formatMyParams(list);

            json.put("type", "" + this.mLogType);
            json.put("userid", context.getSystemProxy().getUserId());
            json.put("data", data.toString());

            json.put("cty", CommonVars.CTY);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    // 格式化基础参数，如版本号、运行环境等
    protected abstract JSONObject formatBaseParams(LogContext.SystemProxy proxy);

    // 格式化自定义日志参数, 注意:!! 类型参数不可缺失
    protected abstract JSONArray formatMyParams(List<LogEvent> logEntityList);

    // 格式化自定义日志参数的JSONArray, 注意:!! 类型参数不可缺失
    protected abstract JSONArray formatMyJsonParams(List<JSONObject> srcJsonList);

    @Override
    public String format(LogContext context, JSONArray array) throws JSONException {
        // Decoding runs outside the try, so a line that neither decoder can turn into JSON makes
        // this method throw.
        List<JSONObject> list = readLogFile2Json(array);

        JSONObject json = new JSONObject();
        // A null or empty array skips all fields and returns the empty object's text, "{}".
        if (list != null && !list.isEmpty()) {
            try {
                json.put("base", formatBaseParams(context.getSystemProxy()).toString());

                // 日志类型参数不可缺少
                JSONArray data = formatMyJsonParams(list);

                json.put("type", "" + this.mLogType);
                json.put("userid", context.getSystemProxy().getUserId());
                json.put("data", data.toString());

                json.put("cty", CommonVars.CTY);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return json.toString();
    }

    /**
     * Rebuilds LogEvent objects from encoded lines with the same two-step decoding; class is
     * required, other fields default to empty strings or level 0, and duration and runtime are not
     * restored.
     */
    @Deprecated
    private List<LogEvent> readLogFile2LogEvent(JSONArray array) throws JSONException {
        List<LogEvent> list = null;
        if (array != null) {
            list = new ArrayList<LogEvent>();
            JSONObject obj = new JSONObject();
            for (int i = 0; i < array.length(); i++) {
                String tmp = array.getString(i);

                try {
                    tmp = LogContext.M9_LOG_ENCODER.nativeDecodeLog(tmp);
                    obj = new JSONObject(tmp);
                } catch (Throwable e) {
                    tmp = LogContext.M9_LOG_ENCODER.decode(tmp);
                    obj = new JSONObject(tmp);
                }

                LogEvent logEntity = new LogEvent();
                logEntity.setClassName(obj.getString("class"));
                logEntity.setCode(obj.optString("code"));
                logEntity.setLogLevel(obj.optInt("level"));
                logEntity.setLogTime(obj.optString("errtime"));
                logEntity.setDetail(obj.optString("detail"));
                logEntity.setMsg(obj.optString("msg"));
                logEntity.setNetwork(obj.optString("network"));
                logEntity.setGameId(obj.optString("gameid"));
                list.add(logEntity);
            }
        }
        return list;
    }

    /**
     * Returns null for a null array, else one JSONObject per line, in array order.
     */
    private List<JSONObject> readLogFile2Json(JSONArray array) throws JSONException {
        List<JSONObject> list = null;
        if (array != null) {
            list = new ArrayList<JSONObject>();
            JSONObject obj = new JSONObject();

            for (int i = 0; i < array.length(); i++) {

                String tmp = array.getString(i);
                try {
                    // Any Throwable from nativeDecodeLog or from parsing its output falls back to
                    // decode; an exception from that fallback is not caught.
                    obj = new JSONObject(LogContext.M9_LOG_ENCODER.nativeDecodeLog(tmp));
                } catch (Throwable e) {
                    tmp = LogContext.M9_LOG_ENCODER.decode(tmp);
                    obj = new JSONObject(tmp);
                }

                list.add(obj);
            }
        }
        return list;
    }
}
