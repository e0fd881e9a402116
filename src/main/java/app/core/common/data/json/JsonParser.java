package app.core.common.data.json;

import com.elnoren.fanya.common.model.BaseGearBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import app.json.GsonFactory;

/**
 * Parses the course server's JSON into beans of one class.
 * A BaseGearBean gets its plain fields (numbers, booleans, strings) from the keys of the same
 * name, keeps the JSON object and parses its nested lists in parseJsonData. Any other class is
 * mapped by Gson.
 */
public class JsonParser<T> {

    private final Class<T> clazz;

    public JsonParser(Class<T> clazz) {
        this.clazz = clazz;
    }

    /**
     * The field list for the server's "fields(...)" parameter: the plain fields of the bean,
     * comma separated, followed by what the bean appends for its nested beans.
     */
    public String getFields() {
        StringBuilder builder = new StringBuilder();
        for (Field field : plainFields(clazz)) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(field.getName());
        }
        if (BaseGearBean.class.isAssignableFrom(clazz)) {
            try {
                builder.append(((BaseGearBean) clazz.newInstance()).appendUrlParms());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }

    /**
     * Parses one object; null when the object is null or cannot be mapped.
     */
    public T parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        try {
            if (!BaseGearBean.class.isAssignableFrom(clazz)) {
                return GsonFactory.getGson().fromJson(jsonObject.toString(), clazz);
            }
            // The course server answers {"data":[bean, ...]}: the bean is the first entry.
            JSONArray answer = jsonObject.has("id") ? null : jsonObject.optJSONArray("data");
            if (answer != null && answer.optJSONObject(0) != null) {
                jsonObject = answer.optJSONObject(0);
            }
            T bean = clazz.newInstance();
            for (Field field : plainFields(clazz)) {
                String name = field.getName();
                if (!jsonObject.has(name) || jsonObject.isNull(name)) {
                    continue;
                }
                Class<?> type = field.getType();
                if (type == String.class) {
                    field.set(bean, jsonObject.optString(name));
                } else if (type == int.class || type == Integer.class) {
                    field.set(bean, jsonObject.optInt(name));
                } else if (type == long.class || type == Long.class) {
                    field.set(bean, jsonObject.optLong(name));
                } else if (type == double.class || type == Double.class) {
                    field.set(bean, jsonObject.optDouble(name));
                } else if (type == float.class || type == Float.class) {
                    field.set(bean, (float) jsonObject.optDouble(name));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(bean, jsonObject.optBoolean(name));
                }
            }
            ((BaseGearBean) bean).setJsonData(jsonObject);
            ((BaseGearBean) bean).parseJsonData();
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses every object of the array, skipping those that cannot be mapped; an absent array
     * gives an empty list.
     */
    public ArrayList<T> parseArray(JSONArray array) {
        ArrayList<T> list = new ArrayList<T>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            T item = parse(array.optJSONObject(i));
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Parses the array under key of jsonObject.
     */
    public ArrayList<T> parseArrayField(JSONObject jsonObject, String key) {
        return parseArray(jsonObject == null ? null : jsonObject.optJSONArray(key));
    }

    /**
     * The public, non-static, non-final, non-transient fields of the class and its superclasses
     * whose type is a number, boolean or string.
     */
    private static ArrayList<Field> plainFields(Class<?> type) {
        ArrayList<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isPublic(modifiers) || Modifier.isStatic(modifiers)
                        || Modifier.isFinal(modifiers) || Modifier.isTransient(modifiers)) {
                    continue;
                }
                Class<?> t = field.getType();
                if (t.isPrimitive() || t == String.class || Number.class.isAssignableFrom(t)
                        || t == Boolean.class) {
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
