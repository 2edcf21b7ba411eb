/*
 * String-keyed HashMap whose put returns the map itself so calls chain, with typed lookups that
 * fall back to a default when a key is missing or mapped to null.
 */
package com.torbenix.fenvevio.export;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SDKParams extends HashMap<String, Object> {
    public SDKParams() {
        super();
    }

    public SDKParams(String sdkName, Object data) {
        super();
        put(sdkName, data);
    }

    public SDKParams(SDKParams sdkParams) {
        // Null or empty input leaves the new map empty.
        if (null != sdkParams && !sdkParams.isEmpty())
            put(sdkParams);
    }

    @Override
    public SDKParams put(String key, Object value){
        super.put(key, value);
        return this;
    }

    public SDKParams put(Map<String, Object> params) {
        super.putAll(params);
        return this;
    }

    public Iterator<Map.Entry<String, Object>> iterator() {
        return this.entrySet().iterator();
    }

    public <T> T get(String key, T defVal) {
        Object object = this.get(key);
        if (object == null) {
            return defVal;
        } else {
            // Unchecked cast: a value of the wrong type is not caught here and fails with
            // ClassCastException where the caller uses it as T.
            return (T)object;
        }
    }

    public static <T> T get(SDKParams params, String key, T defVal) {
        if (null == params) {
            return defVal;
        }

        return params.get(key, defVal);
    }
}
