package app.swipeback;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * Looks up resources by type and name, for code shared by several apps whose R classes differ.
 * A name that has no resource gives 0.
 */
public class ResourceUtils {

    public static int getResId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getIdentifier(Context context, String type, String name) {
        return getResId(context, type, name);
    }

    public static int getResourceId(Context context, String type, String name) {
        return getResId(context, type, name);
    }

    public static int getId(Context context, String name) {
        return getResId(context, "id", name);
    }

    public static int getLayoutId(Context context, String name) {
        return getResId(context, "layout", name);
    }

    public static int getDrawableId(Context context, String name) {
        return getResId(context, "drawable", name);
    }

    /**
     * A drawable icon by name, e.g. the icon name of a share option.
     */
    public static int getIconResId(Context context, String name) {
        return getDrawableId(context, name);
    }

    public static int getStringId(Context context, String name) {
        return getResId(context, "string", name);
    }

    public static int getColorId(Context context, String name) {
        return getResId(context, "color", name);
    }

    public static int getDimenId(Context context, String name) {
        return getResId(context, "dimen", name);
    }

    public static int getAnimId(Context context, String name) {
        return getResId(context, "anim", name);
    }

    public static int getRawId(Context context, String name) {
        return getResId(context, "raw", name);
    }

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    /**
     * The attribute array R.styleable.name of the app, read from its R class; null when missing.
     */
    public static int[] getStyleableArray(Context context, String name) {
        Object value = getStyleableField(context, name);
        return value instanceof int[] ? (int[]) value : null;
    }

    /**
     * The index R.styleable.name (e.g. "View_background") of the app; 0 when missing.
     */
    public static int getStyleableIndex(Context context, String name) {
        Object value = getStyleableField(context, name);
        return value instanceof Integer ? (Integer) value : 0;
    }

    private static Object getStyleableField(Context context, String name) {
        try {
            Class<?> styleable = Class.forName(context.getPackageName() + ".R$styleable");
            Field field = styleable.getField(name);
            return field.get(null);
        } catch (Exception e) {
            return null;
        }
    }
}
