/*
 * Reflection helpers: loading a class with null returned instead of an exception, calling public
 * methods by name, and a dynamic proxy. The proxy turns any interface shaped like AsyncCallback
 * into a Runnable plus an AsyncFailListener. It matches methods by name only, and any other method
 * returns a type default from proxyMethodDefaultValue.
 */
package com.torbenix.shadow.lib;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 反射与动态代理相关的轻量工具。
 */
public final class ReflectUtil {

    private ReflectUtil() {
    }

    /**
     * 按名称加载类；不存在或名称为 null/空时返回 null。
     */
    public static Class<?> loadClassOrNull(String className) {
        if (className == null || className.isEmpty()) {
            return null;
        }
        try {
            // Class.forName also initializes the class. Only ClassNotFoundException is caught, so
            // an error in a static initializer or a linkage error still propagates.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static boolean isClassAvailable(String className) {
        // Loads and initializes the class as a side effect of the check.
        return loadClassOrNull(className) != null;
    }

    /**
     * 调用指定类上的 public static 方法。
     */
    public static Object invokeStatic(Class<?> clazz, String methodName, Class<?>[] params, Object... args)
            throws ReflectiveOperationException {
        if (clazz == null) {
            throw new IllegalArgumentException("clazz == null");
        }
        // getMethod needs exact parameter types and a public method, inherited ones included. With
        // a null receiver, an instance method throws NullPointerException. Exceptions from the
        // target arrive wrapped in InvocationTargetException.
        Method m = clazz.getMethod(methodName, params);
        return m.invoke(null, args);
    }

    /**
     * 在实例对象上调用 public 方法（取 {@code instance.getClass()} 的 getMethod）。
     */
    public static Object invokeInstance(Object instance, String methodName, Class<?>[] params, Object... args)
            throws ReflectiveOperationException {
        if (instance == null) {
            throw new IllegalArgumentException("instance == null");
        }
        // The lookup uses the runtime class, so a public method declared only on a subclass is
        // found as well.
        Method m = instance.getClass().getMethod(methodName, params);
        return m.invoke(instance, args);
    }

    /**
     * 失败回调：{@link java.lang.reflect.InvocationHandler} 内部转发用。
     */
    public interface AsyncFailListener {
        void onFail(int code, String msg);
    }

    /**
     * 为 {@code AsyncCallback} 形状的接口生成动态代理。
     *
     * @param asyncCallbackIface 带 {@code onSuccess} / {@code onFail(int, String)} 的接口
     * @param onSuccess          {@code onSuccess} 回调，可为 null
     * @param onFail             {@code onFail(int, String)} 回调，可为 null
     */
    public static Object newAsyncCallbackProxy(Class<?> asyncCallbackIface, final Runnable onSuccess,
                                               final AsyncFailListener onFail) {
        // Proxy.newProxyInstance accepts interfaces only, so a class argument is rejected up
        // front.
        if (asyncCallbackIface == null || !asyncCallbackIface.isInterface()) {
            throw new IllegalArgumentException("asyncCallbackIface must be non-null interface");
        }
        // The proxy is defined in the interface's own class loader, where that interface is
        // visible.
        return Proxy.newProxyInstance(
                asyncCallbackIface.getClassLoader(),
                new Class[]{asyncCallbackIface},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        String name = method.getName();
                        // Matching is by name alone: any overload named onSuccess runs the
                        // Runnable, and its arguments are discarded.
                        if ("onSuccess".equals(name)) {
                            if (onSuccess != null) {
                                onSuccess.run();
                            }
                            return null;
                        }
                        if ("onFail".equals(name)) {
                            // Defaults apply when arguments are absent or of another type; for
                            // example, fewer than two args gives code 310 and msg "".
                            int code = Constants.CODE_PLUGIN_PRELOAD_FAILED;
                            String msg = "";
                            if (args != null && args.length >= 2) {
                                Object c = args[0];
                                if (c instanceof Integer) {
                                    code = (Integer) c;
                                }
                                Object m = args[1];
                                if (m instanceof String) {
                                    msg = (String) m;
                                }
                            }
                            if (onFail != null) {
                                onFail.onFail(code, msg);
                            }
                            return null;
                        }
                        // Object methods also land here: hashCode returns 0, equals returns false,
                        // and toString returns null.
                        return proxyMethodDefaultValue(method.getReturnType());
                    }
                });
    }

    /**
     * Only boolean, int and long get non-null defaults. A method with another primitive return
     * type, such as double, receives null, and the proxy then throws NullPointerException when
     * unboxing it.
     */
    public static Object proxyMethodDefaultValue(Class<?> ret) {
        if (ret == boolean.class) {
            return false;
        }
        if (ret == int.class) {
            return 0;
        }
        if (ret == long.class) {
            return 0L;
        }
        if (ret == void.class || void.class.equals(ret)) {
            return null;
        }
        return null;
    }

    /**
     * 简短错误描述：类名加 message。
     */
    public static String throwableSummary(Throwable t) {
        // Uses the same format as PluginCall.safeMessage; for example, an IOException with a null
        // message gives "IOException:".
        if (t == null) {
            return "unknown";
        }
        String m = t.getMessage();
        return t.getClass().getSimpleName() + ":" + (m == null ? "" : m);
    }

    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            // Only IOException is swallowed; a RuntimeException from close still propagates.
            c.close();
        } catch (IOException ignored) {
        }
    }
}
