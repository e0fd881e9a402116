/*
 * A Gson TypeAdapter for fields typed as List<String> in which each string holds raw JSON rather
 * than plain text. When writing, each string is parsed and embedded as a real JSON value inside an
 * array. When reading, each array element is turned back into its JSON text, so the JSON
 * round-trips without extra quoting.
 */
package com.elnoren.mobile.attachment.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class JsonStringListTypeAdapter extends TypeAdapter<List<String>> {

    @Override
    public void write(JsonWriter out, List<String> value) throws IOException {
        // Each element must itself be valid JSON, because it is parsed before being added. For
        // example, the list of the two texts {"a":1} and 5 is written as [{"a":1},5].
        JsonArray array = new JsonArray();
        for (String s : value) {
            array.add(new JsonParser().parse(s));
        }
        out.jsonValue(array.toString());
    }

    @Override
    public List<String> read(JsonReader in) throws IOException {
        JsonElement parse = new JsonParser().parse(in);
        if (parse.isJsonArray()) {
            JsonArray array = parse.getAsJsonArray();
            List<String> result = new ArrayList<>();
            for (int i = 0; i < array.size(); i++) {
                // toString gives the element's JSON text. A string element "x" becomes the five
                // characters "x" including the quotes, and an object becomes its serialized form.
                result.add(array.get(i).toString());
            }
            return result;
        } else {
            // Any top-level value that is not an array, such as an object, a primitive or JSON
            // null, yields null and not an empty list.
            return null;
        }
    }
}
