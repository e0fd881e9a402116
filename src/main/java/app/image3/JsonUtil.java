/*
 * Reads single fields out of JSON text by plain string search, and hands full conversion in either
 * direction to a shared Gson instance.
 */
package app.image3;

import android.text.TextUtils;

import com.google.gson.Gson;

import app.imaging.GsonProvider;

public class JsonUtil {
    // 获取json字符串中int型的某个字段
    public static int getIntField(String json, String filed) {
        String value = getJsonValue(json, filed);
        try {
            // A missing field makes value null, and parseInt of null also throws
            // NumberFormatException, so absent and non-numeric fields both give 0.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // 获取json中某个字段的值，后一个逗号或者一个}是它的结束。如果没找到，返回null
    public static String getJsonValue(String json, String filed) {
        // The key must be followed directly by a colon. For {"a":"12","b":3} and field a, the raw
        // value is "12" with its quotes, which the quote removal below strips to 12. A space after
        // the colon stays in the value.
        String searchKey = "\"" + filed + "\":";
        int i = json.indexOf(searchKey);
        if (i < 0)
            return null;
        i += searchKey.length();
        int comma = json.indexOf(",", i);
        int rr = json.indexOf("}", i);
        int end;
        if (comma >= 0 && comma <= rr)
            end = comma;
        else if (rr >= 0)
            end = rr;
        else
            return null;

        String value = json.substring(i, end);
        if (TextUtils.isEmpty(value)) {
            return null;
        } else {
            if (value.contains("\""))
                value = value.replaceAll("\"", "");
            return value;
        }
    }

    // 解析json用的Gson(全局共用的一个实例)
    public static Gson getGson() {
        return GsonProvider.getGson();
    }

    public static String toJson(Object src) {
        return getGson().toJson(src);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return getGson().fromJson(json, cls);
    }
}
