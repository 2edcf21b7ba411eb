/*
 * Maps remote object names to provider classes and makes a new provider per lookup.
 * registerAnnotatedClass reads each public field carrying RemoteObjectName, taking the value
 * ReflectUtils reads from it as the name and the annotation's class as the provider.
 */
package cn.melbenex.sdk.request;

import cn.melbenex.sdk.utils.ReflectUtils;

import com.fenvevio.aclog.log.NGLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class RemoteObjectFactory {

    private static NGLog LOG = NGLog.createNGLog(RemoteObjectFactory.class.getName());

    private static RemoteObjectFactory instance = new RemoteObjectFactory();

    private Map<String, Class<? extends RequestProvider>> registry = new HashMap<>();

    public static RemoteObjectFactory getInstance() {
        return instance;
    }

    private void register(String key, Class<? extends RequestProvider> value) {
        // A repeated name replaces the earlier provider class.
        registry.put(key, value);
    }

    public RequestProvider createProvider(String key) {
        Class<? extends RequestProvider> clz = registry.get(key);
        RequestProvider provider = null;
        try {
            // An unknown key gives a null class whose exception is caught, so null means either an
            // unknown name or a provider that could not be instantiated.
            provider = clz.newInstance();
        } catch (Exception e) {
            instance.LOG.w(e);
        }
        return provider;
    }

    public RemoteObjectFactory registerAnnotatedClass(Class<?> cls) {
        for (Field field : cls.getFields()) {
            if (field.isAnnotationPresent(RemoteObjectName.class)) {
                String remoteObjectName = (String) ReflectUtils.getFieldValue(cls, field);
                RemoteObjectName rn = field.getAnnotation(RemoteObjectName.class);
                Class requestProvider = rn.value();
                register(remoteObjectName, requestProvider);
            }
        }
        return this;
    }
}
