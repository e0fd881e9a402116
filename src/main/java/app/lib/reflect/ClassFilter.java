package app.lib.reflect;

/**
 * Tells which field types a class description leaves out: primitives, and platform classes other
 * than String, which have no fields of the app's own to describe.
 */
public class ClassFilter {

    public static boolean isFiltered(Class<?> type) {
        if (type.isPrimitive()) {
            return true;
        }
        if (type.equals(String.class)) {
            return false;
        }
        String name = type.getName();
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")
                || name.startsWith("dalvik.") || name.startsWith("org.w3c.");
    }
}
