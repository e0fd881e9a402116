package app.core.feature.group.parser;

import com.google.gson.reflect.TypeToken;

import app.json.GsonFactory;

import java.util.List;

/**
 * Reads the JSON answer of the text recognition service into the given bean type.
 */
public class OcrApi {

    public static <T> T parseResult(String json, Class<T> clazz) {
        return GsonFactory.fromJson(json, clazz);
    }

    /** A JSON array read into a list of the given type. */
    public static <T> List<T> parseList(String json, Class<T> clazz) {
        return GsonFactory.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
    }
}
