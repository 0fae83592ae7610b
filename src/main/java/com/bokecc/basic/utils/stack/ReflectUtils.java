package com.bokecc.basic.utils.stack;

import java.lang.reflect.Field;

/**
 * Reads a field by name from an object, looking through its superclasses; private fields too.
 */
public class ReflectUtils {

    public static Object getFieldValue(Object target, String name) throws NoSuchFieldException, IllegalAccessException {
        Class<?> c = target.getClass();
        while (c != null) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }
}
