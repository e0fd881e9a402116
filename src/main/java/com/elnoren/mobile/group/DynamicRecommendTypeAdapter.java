/*
 * Gson deserializer that builds a DynamicRecommend from a JSON object, filling six scalar fields
 * and using 0 or an empty string when a key is missing or null. It then reads "attachment" as a
 * string that itself holds JSON. Based on the numeric type, it parses that text into one payload
 * class through a fresh Gson instance passed to the NBS instrumentation helper. Type values with
 * no matching branch get only the scalar fields.
 */
package com.elnoren.mobile.group;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.Type;

@NBSInstrumented
public class DynamicRecommendTypeAdapter implements JsonDeserializer<DynamicRecommend> {
    @Override
    public DynamicRecommend deserialize(JsonElement json,
                                        Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        if (json == null) return null;
        DynamicRecommend recommend = new DynamicRecommend();
        // Gson's getAsJsonObject throws IllegalStateException when the element is an array or a
        // primitive, so the input must be a JSON object.
        JsonObject temJsonObject = json.getAsJsonObject();

        JsonElement element = temJsonObject.get("type");
        int type = 0;
        // Each field treats a missing key (get returns null) and an explicit JSON null alike and
        // keeps the default; a numeric string such as "5" is also accepted, because
        // JsonPrimitive.getAsInt parses strings.
        if (element != null && !element.isJsonNull()) {
            type = element.getAsInt();
        }

        element = temJsonObject.get("puid");
        int puid = 0;
        if (element != null && !element.isJsonNull()) {
            puid = element.getAsInt();
        }

        element = temJsonObject.get("uname");
        String uname = "";
        if (element != null && !element.isJsonNull()) {
            uname = element.getAsString();
        }

        element = temJsonObject.get("title");
        String title = "";
        if (element != null && !element.isJsonNull()) {
            title = element.getAsString();
        }

        element = temJsonObject.get("content");
        String content = "";
        if (element != null && !element.isJsonNull()) {
            content = element.getAsString();
        }
        element = temJsonObject.get("relationId");
        String relationId = "";
        if (element != null && !element.isJsonNull()) {
            relationId = element.getAsString();
        }

        recommend.setType(type);
        recommend.setContent(content);
        recommend.setPuid(puid);
        recommend.setUname(uname);
        recommend.setTitle(title);
        recommend.setRelationId(relationId);

        // A JSON null gives null directly. A missing key also ends as null, because get returns
        // null, which is not a JsonNull instance, and getAsJsonPrimitive then casts null. The
        // value must otherwise be a primitive, since an object here fails the cast.
        JsonPrimitive attachment = temJsonObject.get("attachment") instanceof JsonNull
                ? null : temJsonObject.getAsJsonPrimitive("attachment");
        if (attachment != null) {
            if (type == 1) {
                // The attachment is JSON text inside a string: for {"attachment":"{\"id\":3}"},
                // getAsString yields {"id":3}, which is parsed as the payload. Gson's fromJson
                // returns null for empty text, so the null check leaves the payload unset.
                DynamicTopic dynamicTopic = NBSGsonInstrumentation.fromJson(new Gson(), attachment.getAsString(), DynamicTopic.class);
                if (dynamicTopic != null) {
                    recommend.setDynamicTopic(dynamicTopic);
                }
            } else if (type == 4) {
                DynamicNote dynamicNote = NBSGsonInstrumentation.fromJson(new Gson(), attachment.getAsString(), DynamicNote.class);
                if (dynamicNote != null) {
                    recommend.setDynamicNote(dynamicNote);
                }
            } else if (type == 5) {
                DynamicGroup dynamicGroup = NBSGsonInstrumentation.fromJson(new Gson(), attachment.getAsString(), DynamicGroup.class);
                if (dynamicGroup != null) {
                    recommend.setDynamicGroup(dynamicGroup);
                }
            } else if (type == 100000001 || type == 100000006) {
                DynamicSubject dynamicSubject = NBSGsonInstrumentation.fromJson(new Gson(), attachment.getAsString(), DynamicSubject.class);
                if (dynamicSubject != null) {
                    recommend.setDynamicSubject(dynamicSubject);
                }
            } else if (type == 200000001) {
                DynamicPersonInfo personInfo = NBSGsonInstrumentation.fromJson(new Gson(), attachment.getAsString(), DynamicPersonInfo.class);
                if (personInfo != null) {
                    recommend.setDynamicPersonInfo(personInfo);
                }
            }
        }
        return recommend;
    }
}
