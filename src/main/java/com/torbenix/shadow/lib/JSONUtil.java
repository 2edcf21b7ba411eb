/*
 * Null-tolerant helpers around org.json. Every put helper funnels into putObject, which skips a
 * null object or an empty key and swallows JSONException, so a failed put just leaves the key
 * absent. The opt helpers return the caller's default when the object itself is null. The parse
 * helpers return null instead of throwing. putFromBundleValue maps one Bundle value into JSON by
 * its runtime type, turning boolean-like and object-like strings into real JSON values.
 */
package com.torbenix.shadow.lib;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JSONUtil {

    private JSONUtil() {
    }

    public static void putObject(JSONObject json, String key, Object value) {
        // A null object or a null/empty key writes nothing, and the caller gets no signal that the
        // put was skipped.
        if (json == null || TextUtils.isEmpty(key)) {
            return;
        }
        try {
            // JSONObject.put rejects NaN or infinite doubles with JSONException; that exception is
            // swallowed here, so such a value leaves the key missing.
            json.put(key, value);
        } catch (JSONException ignore) {
        }
    }

    public static void putString(JSONObject json, String key, String value) {
        // A null string is stored as "" rather than passed through, since putting a null value
        // into a JSONObject removes the key instead of setting it.
        putObject(json, key, value == null ? "" : value);
    }

    public static void putInt(JSONObject json, String key, int value) {
        putObject(json, key, value);
    }

    public static void putLong(JSONObject json, String key, long value) {
        putObject(json, key, value);
    }

    public static void putBoolean(JSONObject json, String key, boolean value) {
        putObject(json, key, value);
    }

    public static void putDouble(JSONObject json, String key, double value) {
        // NaN or infinity is silently dropped by putObject.
        putObject(json, key, value);
    }

    public static void putJSONObject(JSONObject json, String key, JSONObject value) {
        // A null value becomes an empty object, so the key is always present after this call.
        putObject(json, key, value == null ? new JSONObject() : value);
    }

    public static void putJSONArray(JSONObject json, String key, JSONArray value) {
        // As with putJSONObject, a null value becomes an empty array so the key is still written.
        putObject(json, key, value == null ? new JSONArray() : value);
    }

    public static String optString(JSONObject json, String key, String defaultValue) {
        if (json == null) {
            return defaultValue;
        }
        // optString converts non-string values to their string form, e.g. a stored 5 comes back as
        // "5".
        return json.optString(key, defaultValue);
    }

    public static int optInt(JSONObject json, String key, int defaultValue) {
        if (json == null) {
            return defaultValue;
        }
        // optInt also coerces numeric strings, e.g. "42" gives 42. An unparsable value gives
        // defaultValue.
        return json.optInt(key, defaultValue);
    }

    public static long optLong(JSONObject json, String key, long defaultValue) {
        if (json == null) {
            return defaultValue;
        }
        return json.optLong(key, defaultValue);
    }

    public static double optDouble(JSONObject json, String key, double defaultValue) {
        if (json == null) {
            return defaultValue;
        }
        return json.optDouble(key, defaultValue);
    }

    public static boolean optBoolean(JSONObject json, String key, boolean defaultValue) {
        if (json == null) {
            return defaultValue;
        }
        return json.optBoolean(key, defaultValue);
    }

    public static JSONObject optJSONObject(JSONObject json, String key, JSONObject defaultValue) {
        if (json == null) {
            return defaultValue;
        }
        // A value of another type, such as a string holding JSON text, is not parsed and yields
        // defaultValue.
        JSONObject value = json.optJSONObject(key);
        return value == null ? defaultValue : value;
    }

    public static JSONArray optJSONArray(JSONObject json, String key, JSONArray defaultValue) {
        if (json == null) {
            return defaultValue;
        }
        JSONArray value = json.optJSONArray(key);
        return value == null ? defaultValue : value;
    }

    public static JSONObject parseObject(String jsonStr) {
        // Null or "" returns null without parsing, the same result as malformed text, so callers
        // cannot tell empty input from invalid input.
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        try {
            // Only text whose top-level value is an object succeeds; text such as "[1]" throws and
            // yields null.
            return new JSONObject(jsonStr);
        } catch (JSONException ignore) {
            return null;
        }
    }

    public static JSONArray parseArray(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        try {
            // Here it is the reverse: only a top-level array parses, and object text yields null.
            return new JSONArray(jsonStr);
        } catch (JSONException ignore) {
            return null;
        }
    }

    /**
     * 判断当前值是否为 null 或 JSON null（即 JSONObject.NULL）。
     */
    public static boolean isNullValue(Object value) {
        // JSONObject.NULL is the sentinel org.json uses for an explicit JSON null, distinct from a
        // missing key.
        return value == null || value == JSONObject.NULL;
    }

    /**
     * 将 Bundle 值写入 JSONObject。
     *
     * - null：写入 JSONObject.NULL
     * - 基础类型/Boolean：原样写入
     * - String："true"/"false"（忽略大小写）写为 Boolean；能解析为 JSON 对象则写为 JSONObject；否则按 String 写入
     * - 其它类型：转成 String 写入
     */
    public static void putFromBundleValue(JSONObject jsonObject, String key, Object value) {
        if (jsonObject == null || TextUtils.isEmpty(key)) {
            return;
        }
        if (value == null) {
            // JSONObject.NULL is stored rather than null because putting a plain null would remove
            // the key.
            JSONUtil.putObject(jsonObject, key, JSONObject.NULL);
            return;
        }

        // Short, Byte, arrays and other types are not listed here, so they reach the
        // String.valueOf fallback; for example, a Short 7 is stored as the string "7".
        if (value instanceof Boolean
                || value instanceof Integer
                || value instanceof Long
                || value instanceof Double
                || value instanceof Float) {
            JSONUtil.putObject(jsonObject, key, value);
            return;
        }

        if (value instanceof String) {
            String str = (String) value;
            // Boolean-like strings
            if ("true".equalsIgnoreCase(str) || "false".equalsIgnoreCase(str)) {
                // Only a case-insensitive match on true/false converts: "TRUE" is stored as true,
                // while "yes" or "1" stays a string.
                JSONUtil.putObject(jsonObject, key, Boolean.parseBoolean(str));
                return;
            }
            // Try parse as JSONObject
            JSONObject child = JSONUtil.parseObject(str);
            // For example, "{\"a\":1}" is stored as a nested object; "[1,2]" or "123" are not
            // objects and are kept as strings.
            if (child != null) {
                JSONUtil.putObject(jsonObject, key, child);
                return;
            }
            // Keep as String
            JSONUtil.putString(jsonObject, key, str);
            return;
        }

        // Fallback: best-effort string
        JSONUtil.putString(jsonObject, key, String.valueOf(value));
    }
}
