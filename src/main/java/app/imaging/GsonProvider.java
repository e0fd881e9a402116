package app.imaging;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The one shared Gson of the app. Gson is thread-safe, so every caller uses the same instance.
 */
public class GsonProvider {

    private static volatile Gson gson;

    public static Gson getGson() {
        if (gson == null) {
            synchronized (GsonProvider.class) {
                if (gson == null) {
                    gson = new GsonBuilder().disableHtmlEscaping().create();
                }
            }
        }
        return gson;
    }

    public static Gson get() {
        return getGson();
    }

    public static Gson gson() {
        return getGson();
    }

    public static Gson create() {
        return getGson();
    }
}
