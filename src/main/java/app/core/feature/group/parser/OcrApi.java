package app.core.feature.group.parser;

import app.json.GsonFactory;

/**
 * Reads the JSON answer of the text recognition service into the given bean type.
 */
public class OcrApi {

    public static <T> T parseResult(String json, Class<T> clazz) {
        return GsonFactory.fromJson(json, clazz);
    }
}
