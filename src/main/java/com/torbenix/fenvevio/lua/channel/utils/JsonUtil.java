/*
 * Converts between org.json types and plain Java collections. toMap and toList turn JSONObjects
 * into Maps and JSONArrays into Lists at every nesting level. listToArray and mapToJson go the
 * other way, with convertObj handling nested maps, lists and arrays of any element type.
 * getValueFromArray reads one element as a requested type, and jsonArrayToList filters an array
 * down to the elements of one exact class.
 */
package com.torbenix.fenvevio.lua.channel.utils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    public static Map<Object, Object> toMap(JSONObject object) {
        Map<Object, Object> map = new HashMap<>();

        // opt returns JSONObject.NULL for null members, and getValue passes that through
        // unchanged.
        Iterator keys = object.keys();
        while (keys.hasNext()) {
            // Loop through all the keys of this JSONObject
            String key = (String) keys.next();
            Object value = object.opt(key);
            map.put(key, getValue(value));
        }

        return map;
    }

    public static List<Object> toList(JSONArray array) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Loop through each value in the JSONArray
            Object value = array.opt(i);
            list.add(getValue(value));
        }
        return list;
    }

    /**
     * toList and toMap call back into this method, so every nested level is converted, not just
     * the top one.
     */
    private static Object getValue(Object value) {
        Object nextValue = value;
        if (value instanceof JSONArray) {
            // If the value is another JSONArray
            // convert to a List
            nextValue = toList((JSONArray) value);
        } else if (value instanceof JSONObject) {
            // If the value is another JSONObject
            // convert to a Map
            nextValue = toMap((JSONObject) value);
        }

        return nextValue;
    }

    public static Object getValueFromArray(JSONArray value, int index, Class returnType) {
        // A null array or an out-of-range index gives null. The opt accessors fall back to
        // defaults such as 0, false or an empty string instead of throwing when the element cannot
        // be read as that type. Types not listed here return the raw element.
        if (value != null && index >= 0 && index < value.length()) {
            if (String.class.equals(returnType)) {

                return value.optString(index);
            }

            if (boolean.class.equals(returnType) || Boolean.class.equals(returnType)) {
                return value.optBoolean(index);
            }
            if (int.class.equals(returnType) || Integer.class.equals(returnType)) {
                return value.optInt(index);
            }
            if (long.class.equals(returnType) || Long.class.equals(returnType)) {
                return value.optLong(index);
            }
            if (double.class.equals(returnType) || Double.class.equals(returnType)) {
                return value.optDouble(index);
            }
            if (JSONArray.class.equals(returnType)) {
                return value.optJSONArray(index);
            }
            if (JSONObject.class.equals(returnType)) {
                return value.optJSONObject(index);
            }

            return value.opt(index);
        }
        return null;
    }


    /**
     * Copies an Object[] into a list without converting elements; listToArray converts each one
     * through convertObj as it puts it.
     */
    private static List convertArray(Object[] params) {
        List list = new ArrayList(params.length);
        for (Object param : params) {
            list.add(param);
        }

        return list;
    }

    /**
     * Works for primitive arrays because Array.get boxes each element: int[]{1, 2} gives a list of
     * the Integers 1 and 2.
     */
    private static List primitiveArrayToList(Object array) {
        int length = Array.getLength(array);
        List list = new ArrayList(length);
        for (int i = 0; i < length; i++) {
            list.add(Array.get(array, i));
        }

        return list;
    }

    private static Object convertObj(Object obj) throws JSONException {
        if (obj instanceof Map) {
            return mapToJson((Map) obj);
        }
        if (obj != null && obj.getClass().isArray()) {
            // Object[] and primitive arrays need different copying, since a primitive array cannot
            // be cast to Object[].
            return listToArray(obj instanceof Object[] ? convertArray((Object[]) obj) : primitiveArrayToList(obj));
        }
        if (obj instanceof List) {
            return listToArray((List) obj);
        }

        return obj;
    }

    public static JSONArray listToArray(List list) throws JSONException {
        JSONArray jsonArray = new JSONArray();

        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            Object v = iterator.next();
            jsonArray.put(convertObj(v));
        }


        return jsonArray;
    }

    /**
     * A null map gives an empty object. Entries with non-String keys are skipped; a raw map passed
     * in from convertObj may hold such keys.
     */
    public static JSONObject mapToJson(Map<String, Object> param) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        if (param != null) {
            for (Map.Entry<String, Object> entry : param.entrySet()) {
                Object key = entry.getKey();
                Object v = entry.getValue();
                if (key instanceof String) {
                    jsonObject.put((String) key, convertObj(v));
                }
            }
        }

        return jsonObject;
    }

    /**
     * Keeps only elements whose runtime class is exactly returnClazz, so subclasses and other
     * types are dropped. An exception while reading stops the loop, and the elements collected so
     * far are returned.
     */
    public static <T> List<T> jsonArrayToList(JSONArray array, Class<T> returnClazz) {
        ArrayList<T> list = new ArrayList<>();
        if (array != null) {
            try {
                for (int i = 0; i < array.length(); i++) {
                    Object v = array.get(i);
                    if (v.getClass() == returnClazz) {
                        list.add((T) v);
                    }
                }
            } catch (Exception ignored) {

            }
        }
        return list;
    }
}
