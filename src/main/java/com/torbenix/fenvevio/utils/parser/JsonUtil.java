package com.torbenix.fenvevio.utils.parser;

import android.util.Log;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps JSON objects onto beans whose fields carry {@link Config.Key}. Nested beans and lists of
 * beans are built first, so their own change events come before the parent's. A bean that is a
 * {@link PropertyChangeListener} hears of every key that was set.
 */
public class JsonUtil {
    private static final String TAG = "JsonUtil";

    public static <T> T jsonToBean(String json, Class<T> clazz) {
        try {
            return jsonToBean(new JSONObject(json), clazz);
        } catch (Exception e) {
            Log.e(TAG, "jsonToBean error: " + e.getMessage());
            return null;
        }
    }

    public static <T> T jsonToBean(JSONObject json, Class<T> clazz) {
        try {
            return updateBean(json, newInstance(clazz));
        } catch (Exception e) {
            Log.e(TAG, "jsonToBean error: " + e.getMessage());
            return null;
        }
    }

    public static <T> T updateBean(String json, T bean) {
        try {
            return updateBean(new JSONObject(json), bean);
        } catch (Exception e) {
            Log.e(TAG, "updateBean error: " + e.getMessage());
            return null;
        }
    }

    /**
     * Sets only the keys present in the JSON; the other fields keep their values. Returns null when
     * the JSON or a value does not fit the bean.
     */
    public static <T> T updateBean(JSONObject json, T bean) {
        if (json == null || bean == null) {
            return null;
        }
        try {
            for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    Config.Key key = field.getAnnotation(Config.Key.class);
                    if (key == null || Modifier.isStatic(field.getModifiers()) || !json.has(key.value())) {
                        continue;
                    }
                    field.setAccessible(true);
                    Object oldValue = field.get(bean);
                    Object newValue = convert(json.get(key.value()), field.getType(), field.getGenericType());
                    field.set(bean, newValue);
                    if (bean instanceof PropertyChangeListener) {
                        ((PropertyChangeListener) bean).propertyChange(new PropertyChangeEvent(bean, key.value(), oldValue, newValue));
                    }
                }
            }
            return bean;
        } catch (Exception e) {
            Log.e(TAG, "updateBean error: " + e.getMessage());
            return null;
        }
    }

    private static Object convert(Object value, Class<?> type, Type genericType) throws Exception {
        if (value == null || value == JSONObject.NULL) {
            if (type.isPrimitive()) {
                throw new JSONException("null for primitive " + type);
            }
            return null;
        }
        if (type == String.class) {
            return value.toString();
        } else if (type == int.class || type == Integer.class) {
            return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
        } else if (type == long.class || type == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
        } else if (type == float.class || type == Float.class) {
            return value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(value.toString());
        } else if (type == double.class || type == Double.class) {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString());
        } else if (type == boolean.class || type == Boolean.class) {
            return value instanceof Boolean ? value : Boolean.parseBoolean(value.toString());
        } else if (type == JSONObject.class || type == JSONArray.class || type == Object.class) {
            if (!type.isInstance(value)) {
                throw new JSONException("not a " + type.getSimpleName());
            }
            return value;
        } else if (List.class.isAssignableFrom(type)) {
            JSONArray array = (JSONArray) value;
            Class<?> itemType = Object.class;
            if (genericType instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) genericType).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    itemType = (Class<?>) arg;
                }
            }
            List<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.get(i), itemType, itemType));
            }
            return list;
        } else if (type.isEnum()) {
            for (Object constant : type.getEnumConstants()) {
                if (((Enum<?>) constant).name().equalsIgnoreCase(value.toString())) {
                    return constant;
                }
            }
            throw new JSONException("no " + type.getSimpleName() + " " + value);
        }
        Object bean = updateBean((JSONObject) value, newInstance(type));
        if (bean == null) {
            throw new JSONException("bad " + type.getSimpleName());
        }
        return bean;
    }

    private static <T> T newInstance(Class<T> clazz) throws Exception {
        Constructor<T> constructor = clazz.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}
