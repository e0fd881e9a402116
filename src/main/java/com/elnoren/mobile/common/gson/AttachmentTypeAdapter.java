/*
 * Builds an Attachment from JSON by matching each key of a JSON object to an Attachment field of
 * the same name and writing the value into that field through reflection. A JSON string is first
 * parsed as JSON text, so an attachment stored as an escaped string still decodes. Input that is
 * not an object after that step yields null.
 */
package com.elnoren.mobile.common.gson;

import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AttachmentTypeAdapter implements JsonDeserializer<Attachment> {

    @Override
    public Attachment deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Set<Map.Entry<String, JsonElement>> jsonEntrys;
        // The primitive's text is parsed again as JSON, e.g. the string "{\"id\":1}" becomes an
        // object with key id.
        if (json.isJsonPrimitive()) {
            String value = json.getAsString();
            json = new JsonParser().parse(value);
            if (json == null) {
                return null;
            }
        }
        if (json.isJsonObject()) {
            jsonEntrys = json.getAsJsonObject().entrySet();
        } else {
            return null;
        }

        Attachment attachment = new Attachment();

        // getDeclaredFields returns only fields declared in Attachment itself, not inherited ones;
        // copying them into an ArrayList lets matched fields be removed.
        final Field[] fields = Attachment.class.getDeclaredFields();
        final List<Field> fieldList = new ArrayList<>(Arrays.asList(fields));

        for (Map.Entry<String,JsonElement> jsonEntry : jsonEntrys) {
            // A key with no field of the same name is skipped, and that field keeps its value from
            // the Attachment constructor.
            for (int i = 0; i < fieldList.size(); i++) {
                Field field = fieldList.get(i);
                if (TextUtils.equals(jsonEntry.getKey(), field.getName())) {
                    JsonElement element = jsonEntry.getValue();
                    if (element == null) {
                        break;
                    }
                    // The context converts the value to the field's declared class using the
                    // adapters registered with the calling Gson instance.
                    Object obj = context.deserialize(element, field.getType());
                    // setAccessible is needed so that private fields can be written.
                    field.setAccessible(true);
                    try {
                        field.set(attachment, obj);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    // Removing the matched field shortens later scans; the break right after it
                    // means the shifted indices are never read.
                    fieldList.remove(i);
                    break;
                }
            }
        }

        return attachment;
    }

}
