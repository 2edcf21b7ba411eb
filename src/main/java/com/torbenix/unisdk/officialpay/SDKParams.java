/*
 * A mutable, string-keyed bag of arbitrary values backed by a HashMap. It offers chainable put and
 * putAll, typed reads with defaults, and an entry iterator that PayHandler.fillParams uses to copy
 * values into a Bundle as strings.
 */
package com.torbenix.unisdk.officialpay;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SDKParams implements Serializable {
    private Map<String, Object> mContainer = new HashMap<>();

    /**
     * Copies the entries of params into this map. The value objects themselves are shared, not
     * cloned.
     */
    public SDKParams(SDKParams params) {
        if (params != null && !params.isEmpty()) {
            mContainer.putAll(params.mContainer);
        }
    }

    public SDKParams(String key, Object value) {
        mContainer.put(key, value);
    }

    public SDKParams() {

    }

    public boolean isEmpty() {
        return mContainer.isEmpty();
    }

    public boolean contains(String key) {
        return mContainer.containsKey(key);
    }

    public SDKParams put(String key, Object value) {
        mContainer.put(key, value);
        return this;
    }

    public SDKParams putAll(Map<String, Object> container) {
        mContainer.putAll(container);
        return this;
    }

    public Iterator<Map.Entry<String, Object>> iterator() {
        if (mContainer != null) {
            return mContainer.entrySet().iterator();
        } else {
            return null;
        }
    }

    /**
     * Unchecked cast: a stored value of another type surfaces as a ClassCastException where the
     * result is assigned. A missing key or a null value yields defValue.
     */
    public <T> T get(String key, T defValue) {
        Object value = mContainer.get(key);
        if (value == null) {
            return defValue;
        } else {
            return (T) value;
        }
    }

    public Object getObject(String key) {
        return mContainer.get(key);
    }

    @Override
    public String toString() {
        return mContainer.toString();
    }

    /**
     * Static variant that also returns defValue when params itself is null.
     */
    public static <T>T get(SDKParams params, String key, T defValue) {
        if (params == null) {
            return defValue;
        } else {
            return params.get(key, defValue);
        }
    }

    public void remove(String key){
        mContainer.remove(key);
    }
}
