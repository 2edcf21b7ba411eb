/*
 * Hands out one shared Service per class, creating it on first request through a constructor that
 * takes an ISDK and caching it under the class name.
 */
package com.torbenix.fenvevio.export;

import com.torbenix.fenvevio.export.services.Service;
import com.torbenix.fenvevio.lua.export.ISDK;

import java.util.HashMap;

public class ServiceManager {

    private HashMap servicesHolder = new HashMap();

    private ServiceManager() {
    }

    private static final class Holder {
        private static ServiceManager instance = new ServiceManager();
    }

    public static ServiceManager instance() {
        return Holder.instance;
    }

    /**
     * Synchronized, so concurrent first requests build a single instance; later calls ignore sdk
     * and return the cached object.
     */
    @SuppressWarnings("unchecked")
    public synchronized  <T extends Service> T getService(Class<T> cls, ISDK sdk) {
        String key = cls.getName();
        if (servicesHolder.containsKey(key)) {
            return (T) servicesHolder.get(key);
        } else {
            try {
                T service = cls.getConstructor(ISDK.class).newInstance(sdk);
                servicesHolder.put(key, service);
                return service;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Failed construction caches nothing and yields null, so the next call for that class
            // tries again.
            return null;
        }
    }
}
