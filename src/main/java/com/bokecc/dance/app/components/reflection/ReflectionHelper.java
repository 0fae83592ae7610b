package com.bokecc.dance.app.components.reflection;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

public class ReflectionHelper {

    // Looks up a declared field on the object's class or any superclass and makes it accessible.
    public static Field getField(Object object, String fieldName) throws NoSuchFieldException {
        // getDeclaredField sees only fields declared in that exact class, so the loop walks up to
        // Object; the first match wins, so a subclass field hides a same-named superclass field. A
        // null object throws before the search starts.
        Class<?> searchType = object.getClass();
        while (searchType != null) {
            try {
                Field field = searchType.getDeclaredField(fieldName);
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                return field;
            } catch (NoSuchFieldException e) {
                // continue
            }
            searchType = searchType.getSuperclass();
        }
        // Reached only after getSuperclass returned null, meaning no class in the chain declares
        // the name.
        throw new NoSuchFieldException("Field " + fieldName + " not found in " + object.getClass());
    }

    // Looks up a declared method on the object's class or any superclass and makes it accessible.
    public static Method getMethod(Object object, String methodName, Class<?>... parameterTypes) throws NoSuchMethodException {
        Class<?> searchType = object.getClass();
        while (searchType != null) {
            try {
                Method method = searchType.getDeclaredMethod(methodName, parameterTypes);
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                return method;
            } catch (NoSuchMethodException e) {
                // continue
            }
            searchType = searchType.getSuperclass();
        }
        throw new NoSuchMethodException("Method " + methodName + " with parameters " +
                Arrays.asList(parameterTypes) + " not found in " + object.getClass());
    }

}
