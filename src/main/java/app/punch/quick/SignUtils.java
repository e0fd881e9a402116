package app.punch.quick;

import android.os.Build;
import android.support.annotation.RequiresApi;

import app.image3.CollectionUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 签名工具
 */

public class SignUtils {
    /**
     * Wraps each item as "[item]" and signs the joined text, so ["a=1","b=2"] signs "[a=1][b=2]".
     * Returns null for an empty list or when signing throws.
     */
    public static String signList(List<String> list) {
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (String str : list) {
            builder.append("[");
            builder.append(str);
            builder.append("]");
        }
        String result;
        try {
            result = app.book.util.SignUtils.sign(builder.toString());
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * Same as signList with caller-chosen delimiters. With start "<" and end ">", ["a","b"] signs
     * "<a><b>".
     */
    public static String signWithSeparators(String start, String end, List<String> list) {
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (String str : list) {
            builder.append(start);
            builder.append(str);
            builder.append(end);
        }
        String result;
        try {
            result = app.book.util.SignUtils.sign(builder.toString());
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public static String signMap(HashMap<String, Object> params) {
        List<String> list = params.entrySet().stream().sorted(Map.Entry.comparingByKey())
                .map(entry -> entry.getKey() + "=" + entry.getValue())
                .collect(Collectors.toList());
        list.add(WifiUtils.MD5_KEY);
        return signList(list);
    }
}
