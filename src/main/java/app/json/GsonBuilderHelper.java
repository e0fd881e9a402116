package app.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Builds a Gson of its own: with the defaults it starts from the app's builder (lenient primitive
 * adapters, the List deserializer and every registered configurator, see GsonFactory); without
 * them it is a plain GsonBuilder.
 */
public class GsonBuilderHelper {

    public GsonBuilder builder = new GsonBuilder();

    public GsonBuilderHelper withDefaults() {
        builder = GsonFactory.configureBuilder();
        return this;
    }

    public GsonBuilder getBuilder() {
        return builder;
    }

    public Gson create() {
        return builder.create();
    }
}
