package com.cynolio.base.util;

import java.lang.reflect.Field;

public final class ReflectUtils {

    /**
     * Sets the named field, declared by the object's class or a superclass, whatever its access.
     * Returns false when no such field can be set.
     */
    public static boolean setFieldValue(Object target, String name, Object value) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                field.set(target, value);
                return true;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
