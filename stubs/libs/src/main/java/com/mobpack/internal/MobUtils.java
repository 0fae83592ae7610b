// Stand-in for the Baidu mobads "mobpack" loader, which no registry serves: the remote ad code is never
// there to load (and its string table is never decoded), so every load fails and no ad is shown.
package com.mobpack.internal;

import android.content.Context;
import java.lang.reflect.Field;

/**
 * The remote code's names are kept encoded; this stand-in never decodes them, so {@link #decode} hands the
 * text back unchanged (no remote class is ever found under it). Also field and method access on remote objects.
 */
public final class MobUtils {
    private MobUtils() {}

    public static String decode(String encoded) { return encoded; }

    /** The value of the named field of target (its own or inherited), or null. */
    public static Object getFieldValue(Object target, String name) {
        if (target == null) return null;
        for (Class<?> k = target.getClass(); k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (Exception ignored) {
                // look further up
            }
        }
        return null;
    }

    public static Object invokeMethod(Object target, String method, Class<?>[] types, Object[] args) {
        return ReflectHelper.invoke(target, method, types, args);
    }

    /** Reports that loading the remote code timed out, dropping what it left behind (nothing was loaded). */
    public static void reportLoaderTimeout(Context context, Object[] args) {
        RemoteLoader.classLoader = null;
    }
}
