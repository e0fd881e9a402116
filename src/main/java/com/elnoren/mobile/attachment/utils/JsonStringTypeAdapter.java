/*
 * A Gson TypeAdapter that treats a String field as raw JSON text. Writing embeds the text as-is,
 * and reading accepts any JSON value and keeps its serialized text.
 */
package com.elnoren.mobile.attachment.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class JsonStringTypeAdapter extends TypeAdapter<String> {

    @Override
    public void write(JsonWriter out, String value) throws IOException {
        // jsonValue emits the text verbatim, with no quoting or escaping. For example, the value
        // {"k":1} is written as an object, not as a string.
        out.jsonValue(value);
    }

    @Override
    public String read(JsonReader in) throws IOException {
        JsonElement parse = new JsonParser().parse(in);
        // A JSON string token comes back with its quotes. For instance, "hi" is read as the four
        // characters "hi", and an object is read as its compact JSON text.
        return parse.toString();
    }
}
