/*
 * Deserializes List types with Gson, accepting either a real JSON array or a JSON string that
 * holds an encoded list. Arrays are converted element by element through the context, using the
 * list's declared element type. A string primitive is re-parsed as a whole with the shared Gson
 * from GsonFactory. Any other JSON shape, or a re-parse that throws, yields null.
 */
package com.elnoren.mobile.json;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.json.GsonFactory;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ListDeserializer implements JsonDeserializer<List<?>> {
   @Override
   public java.util.List<?> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
           throws JsonParseException {
       if (json.isJsonArray()) {
           JsonArray ja = json.getAsJsonArray();
           // Requires typeOfT to be parameterized, as in List<Foo>. A raw List type fails this
           // cast.
           Type type =((ParameterizedType)typeOfT).getActualTypeArguments()[0];

           List list = new ArrayList();
           for (int i = 0; i < ja.size(); i++) {
               // Going through the context lets any adapters registered for the element type apply
               // to each item.
               Object obj = context.deserialize(ja.get(i), type);
               list.add(obj);
           }
           return list;
       } else if (json.isJsonPrimitive()) {
           try {
               // For example, the JSON string "[1,2]" is read as its text and parsed as a list of
               // the declared type.
               String jsonStr = json.getAsString();
               Type type =((ParameterizedType)typeOfT).getActualTypeArguments()[0];
               List list = null;
               Gson gson = GsonFactory.getGson();
               list = (List) NBSGsonInstrumentation.fromJson(gson,jsonStr,typeOfT);
               return list;
           } catch (Throwable t) {
               // Any failure is printed and the method falls through to return null.
               t.printStackTrace();
           }
       }
       return null;
   }
}
