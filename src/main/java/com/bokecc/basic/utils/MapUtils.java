/*
 * Prunes a map in place, dropping each entry whose value is null, an empty string, or an empty
 * Collection, Map or object array.
 */
package com.bokecc.basic.utils;

import android.text.TextUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class MapUtils {
    public static void removeEmptyValues(Map map) {
        Iterator iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            Object value = map.get(iterator.next());
            // Removal goes through the key-set iterator, which removes the mapping without
            // ConcurrentModificationException; the map must support it. Example: {a="", b=[],
            // c=null, d=0} keeps only d.
            removeIfEmpty(value, iterator);
        }
    }

    private static void removeIfEmpty(Object value, Iterator iterator) {
        if (value instanceof String) {
            String strVal = (String) value;
            if (TextUtils.isEmpty(strVal)) {
                iterator.remove();
            }
        } else if (value instanceof Collection) {
            Collection collection = (Collection) value;
            if (collection == null || collection.isEmpty()) {
                iterator.remove();
            }
        } else if (value instanceof Map) {
            Map<?, ?> map = (Map) value;
            if (map == null || map.isEmpty()) {
                iterator.remove();
            }
        } else if (value instanceof Object[]) {
            Object[] array = (Object[]) value;
            if (array == null || array.length <= 0) {
                iterator.remove();
            }
        } else if (value == null) {
            iterator.remove();
        }
    }
}
