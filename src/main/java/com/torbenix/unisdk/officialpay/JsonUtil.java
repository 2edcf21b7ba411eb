/*
 * Null-tolerant helpers around org.json. Every put method funnels into pubObject, which skips a
 * null object or empty key and prints JSON errors instead of throwing them. The parsers return an
 * empty object or array instead of null.
 */
package com.torbenix.unisdk.officialpay;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    public static void putString(JSONObject json, String key, String value) {
        pubObject(json, key, value);
    }

    /**
     * 获取字符串值
     * @param object
     * @param key
     * @param defValue
     * @return
     */
    public static String getString(JSONObject object, String key, String defValue){
        // Returns defValue for a null object or an empty key. A missing key throws JSONException
        // inside, which is printed and also answered with defValue.
        if(object == null || TextUtils.isEmpty(key)){
            return  defValue;
        }
        try {
            return object.getString(key);
        } catch (JSONException e){
            e.printStackTrace();
            return defValue;
        }
    }

    public static void putInt(JSONObject json, String key, int value) {
        pubObject(json, key, value);
    }

    public static void putLong(JSONObject json, String key, long value) {
        pubObject(json, key, value);
    }


    public static void putJSONObject(JSONObject json, String key, JSONObject obj) {
        pubObject(json, key, obj);
    }

    /**
     * Json字符串转换成json数组
     *
     * @param str
     * @return json array object, NON-NULL.
     */
    public static JSONArray toJSONArray(String str) {
        // Starts from an empty array, so both empty and malformed input still yield a non-null
        // result. The return inside finally ends the method after a caught exception too.
        JSONArray array = new JSONArray();
        if (TextUtils.isEmpty(str)) {
            return  array;
        }
        try {
            array = new JSONArray(str);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            return array;
        }
    }

    /**
     * Json字符串转换成json对象
     *
     * @param str
     * @return json object, NON-NULL.
     */
    public static JSONObject toJSONObject(String str) {
        // Same pattern as toJSONArray: empty or malformed text gives an empty object.
        JSONObject obj = new JSONObject();
        if (TextUtils.isEmpty(str)) {
            return  obj;
        }
        try {
            obj = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            return obj;
        }
    }

    public static void pubObject(JSONObject json, String key, Object value) {
        if (json == null || TextUtils.isEmpty(key)) {
            return;
        }
        try {
            // On Android's org.json, a null value removes any existing mapping for the key instead
            // of storing null.
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
