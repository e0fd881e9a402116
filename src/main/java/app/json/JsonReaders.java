/*
 * Provides forgiving helpers for Gson's streaming JsonReader. The scalar readers accept numbers
 * and strings interchangeably, and they return null on JSON null, on a wrong token or on text that
 * will not parse. readJsonObject and readJsonArray recursively copy a subtree into org.json
 * objects, and the scalar and list readers use them for nested values. Numbers are read as literal
 * text into BigDecimal, and IntegerChecker decides whether each one is stored as a long or a
 * double. On normal paths each reader consumes exactly one value, skipping any it rejects, so the
 * caller can go on to the next field.
 */
package app.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.net.http.IntegerChecker;

import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class JsonReaders {
    /**
     * A null collection is written as JSON null, not as an empty array.
     */
    public static void writeStringList(JsonWriter jsonWriter, Collection<String> collection) throws IOException {
        if (collection == null) {
            jsonWriter.nullValue();
            return;
        }
        jsonWriter.beginArray();
        Iterator<String> it = collection.iterator();
        while (it.hasNext()) {
            jsonWriter.value(it.next());
        }
        jsonWriter.endArray();
    }

    /**
     * Null members are dropped and other unsupported tokens are skipped, so those keys are absent
     * from the result. Any exception is logged, and the object built up to that point is returned.
     */
    public static JSONObject readJsonObject(JsonReader jsonReader) {
        JSONObject result = new JSONObject();
        try {
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                JsonToken token = jsonReader.peek();
                if (token == JsonToken.NULL) {
                    // The null is consumed so the reader moves past it, but no key is stored.
                    jsonReader.nextNull();
                } else {
                    if (token == JsonToken.NUMBER) {
                        // nextString returns the number's literal text, so BigDecimal keeps full
                        // precision, and toPlainString turns 1e3 into "1000" before the integer
                        // check.
                        BigDecimal number = new BigDecimal(jsonReader.nextString());
                        // Whole numbers are stored as long, others as double
                        if (IntegerChecker.isInteger(number.toPlainString())) {
                            try {
                                // BigDecimal.longValue keeps only the low 64 bits, so a whole
                                // number beyond the long range wraps.
                                result.put(name, number.longValue());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                result.put(name, number.doubleValue());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (token == JsonToken.STRING) {
                        result.put(name, jsonReader.nextString());
                    } else if (token == JsonToken.BOOLEAN) {
                        result.put(name, jsonReader.nextBoolean());
                    } else if (token == JsonToken.BEGIN_OBJECT) {
                        JSONObject childObject = readJsonObject(jsonReader);
                        if (childObject != null) {
                            result.put(name, childObject);
                        }
                    } else if (token == JsonToken.BEGIN_ARRAY) {
                        JSONArray childArray = readJsonArray(jsonReader);
                        if (childArray != null) {
                            result.put(name, childArray);
                        }
                    } else {
                        jsonReader.skipValue();
                    }
                }
            }
            jsonReader.endObject();
        } catch (Exception e) {
            // Reached on malformed input; the reader may then be left inside the object.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Any token other than boolean, null, string or number, such as an object or array, is skipped
     * whole and gives null.
     */
    public static Boolean readBoolean(JsonReader jsonReader) throws IOException {
        JsonToken token = jsonReader.peek();
        if (token == JsonToken.BOOLEAN) {
            return Boolean.valueOf(jsonReader.nextBoolean());
        }
        if (token == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        if (token != JsonToken.STRING && token != JsonToken.NUMBER) {
            jsonReader.skipValue();
            return null;
        }
        try {
            String value = jsonReader.nextString();
            // Only "true" in any case, or "1", gives TRUE after trimming; any other string or
            // number gives null, never FALSE. For example " TRUE " gives TRUE, and "false" or "0"
            // gives null.
            return (value == null || value.trim().equals("")) ? null : (value.trim().equalsIgnoreCase("true") || value.trim().equals("1")) ? Boolean.TRUE : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Trims a string or number and parses it through BigDecimal, so " 2.5 " gives 2.5.
     */
    public static Number readDouble(JsonReader jsonReader) throws IOException {
        JsonToken token = jsonReader.peek();
        if (token == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        if (token != JsonToken.NUMBER && token != JsonToken.STRING) {
            jsonReader.skipValue();
            return null;
        }
        try {
            String value = jsonReader.nextString();
            // For "abc" the parse throws and null comes back, but the string has already been
            // consumed, so the reader still advances.
            return (value == null || value.trim().equals("")) ? null : Double.valueOf(new BigDecimal(value.trim()).doubleValue());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Works like readDouble but narrows with BigDecimal.floatValue, which gives Infinity for
     * magnitudes beyond the float range.
     */
    public static Number readFloat(JsonReader jsonReader) throws IOException {
        JsonToken token = jsonReader.peek();
        if (token == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        if (token != JsonToken.NUMBER && token != JsonToken.STRING) {
            jsonReader.skipValue();
            return null;
        }
        try {
            String value = jsonReader.nextString();
            return (value == null || value.trim().equals("")) ? null : Float.valueOf(new BigDecimal(value.trim()).floatValue());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Blank or unparsable text gives null, just as in readDouble.
     */
    public static Number readInt(JsonReader jsonReader) throws IOException {
        JsonToken token = jsonReader.peek();
        if (token == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        if (token != JsonToken.NUMBER && token != JsonToken.STRING) {
            jsonReader.skipValue();
            return null;
        }
        try {
            String value = jsonReader.nextString();
            // intValue drops the fraction and keeps the low 32 bits: "2.9" gives 2, and
            // "3000000000" gives -1294967296.
            return (value == null || value.trim().equals("")) ? null : Integer.valueOf(new BigDecimal(value.trim()).intValue());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Blank or unparsable text gives null, just as in readDouble.
     */
    public static Number readLong(JsonReader jsonReader) throws IOException {
        JsonToken token = jsonReader.peek();
        if (token == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        if (token != JsonToken.NUMBER && token != JsonToken.STRING) {
            jsonReader.skipValue();
            return null;
        }
        try {
            String value = jsonReader.nextString();
            // longValue drops the fraction, so "-7.8" gives -7.
            return (value == null || value.trim().equals("")) ? null : Long.valueOf(new BigDecimal(value.trim()).longValue());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Turns any value into text. Whole numbers lose exponent form (1e2 gives "100"), other numbers
     * go through double (1.50 gives "1.5"), booleans give "true" or "false", and objects and
     * arrays give their JSON text.
     */
    public static String readString(JsonReader jsonReader) throws IOException {
        JsonToken token = jsonReader.peek();
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        if (token == JsonToken.STRING) {
            return jsonReader.nextString();
        }
        if (token == JsonToken.NUMBER) {
            // Same long-or-double choice as readJsonObject, so string output and stored numbers
            // agree.
            BigDecimal number = new BigDecimal(jsonReader.nextString());
            if (IntegerChecker.isInteger(number.toPlainString())) {
                try {
                    return "" + number.longValue();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            try {
                return "" + number.doubleValue();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        if (token == JsonToken.BOOLEAN) {
            return "" + jsonReader.nextBoolean();
        }
        if (token == JsonToken.BEGIN_OBJECT) {
            JSONObject jsonObject = readJsonObject(jsonReader);
            // The nested object is rebuilt through readJsonObject and serialized again, so its
            // nulls are dropped and its numbers normalized.
            return jsonObject != null ? !(jsonObject instanceof JSONObject) ? jsonObject.toString() : NBSJSONObjectInstrumentation.toString(jsonObject) : null;
        }
        if (token != JsonToken.BEGIN_ARRAY) {
            jsonReader.skipValue();
            return null;
        }
        JSONArray jsonArray = readJsonArray(jsonReader);
        return jsonArray != null ? !(jsonArray instanceof JSONArray) ? jsonArray.toString() : NBSJSONArrayInstrumentation.toString(jsonArray) : null;
    }

    /**
     * Nulls are dropped rather than kept, so indexes shift: [1,null,2] gives [1,2]. Any exception
     * returns the elements read so far.
     */
    public static JSONArray readJsonArray(JsonReader jsonReader) {
        JSONArray result = new JSONArray();
        try {
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                JsonToken token = jsonReader.peek();
                if (token == JsonToken.BEGIN_OBJECT) {
                    JSONObject childObject = readJsonObject(jsonReader);
                    if (childObject != null) {
                        result.put(childObject);
                    }
                } else {
                    if (token == JsonToken.BEGIN_ARRAY) {
                        JSONArray childArray = readJsonArray(jsonReader);
                        if (childArray != null) {
                            result.put(childArray);
                        }
                    } else if (token == JsonToken.NULL) {
                        // The null is consumed but not stored.
                        jsonReader.nextNull();
                    } else if (token == JsonToken.NUMBER) {
                        BigDecimal number = new BigDecimal(jsonReader.nextString());
                        if (IntegerChecker.isInteger(number.toPlainString())) {
                            try {
                                result.put(number.longValue());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                result.put(number.doubleValue());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (token == JsonToken.STRING) {
                        result.put(jsonReader.nextString());
                    } else if (token == JsonToken.BOOLEAN) {
                        result.put(jsonReader.nextBoolean());
                    } else {
                        jsonReader.skipValue();
                    }
                }
            }
            jsonReader.endArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Accepts either a JSON array of strings or a string holding such an array; any other token is
     * skipped and gives null.
     */
    public static LinkedList<String> readLinkedList(JsonReader jsonReader, Gson gson) throws IOException {
        LinkedList<String> linkedList;
        if (jsonReader.peek() == JsonToken.BEGIN_ARRAY) {
            linkedList = new LinkedList<>();
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                // Non-string elements are skipped, so ["a",1,"b"] gives [a, b].
                if (jsonReader.peek() == JsonToken.STRING) {
                    linkedList.add(jsonReader.nextString());
                } else {
                    jsonReader.skipValue();
                }
            }
            jsonReader.endArray();
        } else if (jsonReader.peek() == JsonToken.STRING) {
            // The list may also arrive as a JSON-encoded string
            String json = jsonReader.nextString();
            // The anonymous TypeToken subclass carries the generic type LinkedList<String> at
            // runtime, so Gson builds that exact collection type.
            Type type = new TypeToken<LinkedList<String>>() {
            }.getType();
            if (!(gson instanceof Gson)) {
                linkedList = (LinkedList) gson.fromJson(json, type);
            } else {
                linkedList = (LinkedList) NBSGsonInstrumentation.fromJson(gson, json, type);
            }
        } else {
            // Covers JSON null too, since skipValue consumes it.
            linkedList = null;
            jsonReader.skipValue();
        }
        return linkedList;
    }

    /**
     * Same rules as readLinkedList, collected into an ArrayList.
     */
    public static ArrayList<String> readArrayList(JsonReader jsonReader, Gson gson) throws IOException {
        ArrayList<String> arrayList;
        if (jsonReader.peek() == JsonToken.BEGIN_ARRAY) {
            arrayList = new ArrayList<>();
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                if (jsonReader.peek() == JsonToken.STRING) {
                    arrayList.add(jsonReader.nextString());
                } else {
                    jsonReader.skipValue();
                }
            }
            jsonReader.endArray();
        } else if (jsonReader.peek() == JsonToken.STRING) {
            // The list may also arrive as a JSON-encoded string
            String json = jsonReader.nextString();
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            if (!(gson instanceof Gson)) {
                arrayList = (ArrayList) gson.fromJson(json, type);
            } else {
                arrayList = (ArrayList) NBSGsonInstrumentation.fromJson(gson, json, type);
            }
        } else {
            arrayList = null;
            jsonReader.skipValue();
        }
        return arrayList;
    }
}
