/*
 * Reads a field by name, including private and inherited ones, from an ApplicationInfo instance
 * via reflection.
 */
package app.security;

import android.content.pm.ApplicationInfo;

import java.lang.reflect.Field;

public abstract class ReflectUtils {

    public static Object getFieldValue(ApplicationInfo obj, String fieldName) throws IllegalAccessException, NoSuchFieldException {
        if (obj == null) {
            return null;
        }
        Class clazz = obj.getClass();
        Class c = clazz;
        // Searches the runtime class, then each superclass up to Object; the first declaration
        // found wins. A null object returns null, and a name found nowhere throws
        // NoSuchFieldException.
        while (c != null) {
            try {
                Field field = c.getDeclaredField(fieldName);
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                field.setAccessible(true);
                return field.get(obj);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
        throw new NoSuchFieldException(com.gamesec.StringDecoder.decode("") + fieldName + com.gamesec.StringDecoder.decode("") + clazz);
    }
}
