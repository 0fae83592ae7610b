// Stand-in for the Baidu mobads "mobpack" loader, which no registry serves: the remote ad code is never
// there to load (and its string table is never decoded), so every load fails and no ad is shown.
package com.mobpack.internal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/** Reflection helpers for calling into the remote ad code; each answers null when the call cannot be made. */
public final class ReflectHelper {
    private ReflectHelper() {}

    public static Object invoke(Object target, String method, Object[] args) {
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) types[i] = args[i] == null ? Object.class : args[i].getClass();
        return invoke(target, method, types, args);
    }

    public static Object invoke(Object target, String method, Class<?>[] types, Object[] args) {
        if (target == null) return null;
        try {
            Method m = findMethod(target.getClass(), method, types);
            m.setAccessible(true);
            return m.invoke(target, args);
        } catch (Exception e) {
            return null;
        }
    }

    public static Object invoke(String className, Object target, ClassLoader loader, String method, Class<?>[] types,
            Object[] args) {
        if (target == null) return null;
        try {
            Method m = findMethod(Class.forName(className, true, loader), method, types);
            m.setAccessible(true);
            return m.invoke(target, args);
        } catch (Exception e) {
            return null;
        }
    }

    public static Object invokeStatic(String className, ClassLoader loader, String method, Class<?>[] types,
            Object[] args) {
        try {
            Method m = findMethod(Class.forName(className, true, loader), method, types);
            m.setAccessible(true);
            return m.invoke(null, args);
        } catch (Exception e) {
            return null;
        }
    }

    public static Object newInstance(String className, ClassLoader loader, Class<?>[] types, Object[] args) {
        try {
            Constructor<?> c = Class.forName(className, true, loader).getDeclaredConstructor(types);
            c.setAccessible(true);
            return c.newInstance(args);
        } catch (Exception e) {
            return null;
        }
    }

    public static Class<?> loadClass(String className, ClassLoader loader) {
        try {
            return Class.forName(className, true, loader);
        } catch (Exception e) {
            return null;
        }
    }

    static Method findMethod(Class<?> c, String name, Class<?>[] types) throws NoSuchMethodException {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                return k.getDeclaredMethod(name, types);
            } catch (NoSuchMethodException ignored) {
                // look further up
            }
        }
        return c.getMethod(name, types);
    }
}
