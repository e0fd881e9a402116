package app.image3;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Finds fields and methods of a class or of its superclasses, including non-public ones.
 */
public class ReflectUtils {

    /**
     * The field of that name declared by the class or a superclass, made accessible; null if none.
     */
    public static Field getField(Class<?> type, String name) {
        if (name == null) {
            return null;
        }
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    /**
     * The method of that name and parameter types declared by the class or a superclass, made
     * accessible; null if none.
     */
    public static Method getMethod(Class<?> type, String name, Class<?>[] parameterTypes) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignored) {
            }
        }
        return null;
    }
}
