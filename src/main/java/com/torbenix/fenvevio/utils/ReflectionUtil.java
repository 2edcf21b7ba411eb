package com.torbenix.fenvevio.utils;

import java.lang.reflect.Method;

public class ReflectionUtil {
    // the method declared by clazz or its nearest superclass, or null
    public static Method getDeclaredMethodRecursive(Class<?> clazz, String name, Class<?>[] parameterTypes) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(name, parameterTypes);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        return null;
    }
}
