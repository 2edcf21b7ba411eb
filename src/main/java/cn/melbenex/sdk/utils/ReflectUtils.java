package cn.melbenex.sdk.utils;

import java.lang.reflect.Field;

public class ReflectUtils {
    /** Value of a static field of cls, or null when it cannot be read. */
    public static Object getFieldValue(Class<?> cls, Field field) {
        try {
            field.setAccessible(true);
            return field.get(cls);
        } catch (Exception e) {
            return null;
        }
    }
}
