/*
 * Builds and caches one shared Gson that reads numbers, booleans and strings through shared custom
 * adapters and reads every List type through one shared deserializer. Each new builder runs the
 * registered configurators in order, and adding a configurator clears the cache so that the next
 * getGson builds again with it. The fromJson and toJson helpers go through the NBS instrumentation
 * wrapper around that shared instance. DefaultGsonHolder keeps a separate instance built once,
 * from whatever configurators exist when it is first touched.
 */
package app.json;

import com.elnoren.library.gson.BooleanTypeAdapter;
import com.elnoren.library.gson.DoubleTypeAdapter;
import com.elnoren.library.gson.FloatTypeAdapter;
import com.elnoren.library.gson.IntegerTypeAdapter;
import com.elnoren.library.gson.LongTypeAdapter;
import com.elnoren.library.gson.StringTypeAdapter;
import com.elnoren.mobile.json.ListDeserializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@NBSInstrumented
public class GsonFactory {
    /**
     * Copy-on-write, so configureBuilder can iterate while another thread adds a configurator.
     */
    public static final CopyOnWriteArrayList<GsonConfigurator> configurators = new CopyOnWriteArrayList<>();
    /**
     * One instance of each adapter is shared by every builder, and each is registered for both the
     * primitive and the boxed type.
     */
    public static final IntegerTypeAdapter intAdapter = new IntegerTypeAdapter();
    public static final LongTypeAdapter longAdapter = new LongTypeAdapter();
    public static final FloatTypeAdapter floatAdapter = new FloatTypeAdapter();
    public static final DoubleTypeAdapter doubleAdapter = new DoubleTypeAdapter();
    public static final BooleanTypeAdapter booleanAdapter = new BooleanTypeAdapter();
    public static final StringTypeAdapter stringAdapter = new StringTypeAdapter();
    public static final ListDeserializer listDeserializer = new ListDeserializer();
    /**
     * Null means the next getGson builds a fresh instance.
     */
    public static volatile Gson gson;

    public static void addConfigurator(GsonConfigurator gsonConfigurator) {
        // Duplicates are detected with equals; adding the same configurator again neither appends
        // it nor clears the cache.
        if (!configurators.contains(gsonConfigurator)) {
            configurators.add(gsonConfigurator);
            // Force the shared instance to be rebuilt with the new configurator
            gson = null;
        }
    }

    public static Gson getGson() {
        // Double-checked locking: the volatile field lets the lock be skipped once an instance
        // exists.
        if (gson == null) {
            synchronized (GsonFactory.class) {
                if (gson == null) {
                    gson = createGson();
                }
            }
        }
        return gson;
    }

    public static GsonBuilder configureBuilder() {
        GsonBuilder builder = createBuilder();
        Iterator<GsonConfigurator> it = configurators.iterator();
        while (it.hasNext()) {
            try {
                it.next().configure(builder);
            } catch (Throwable t) {
                // A failing configurator is logged and skipped, and the remaining configurators
                // still run on the same builder.
                t.printStackTrace();
            }
        }
        return builder;
    }

    public static Gson createGson() {
        return configureBuilder().create();
    }

    public static GsonBuilder createBuilder() {
        // Registered as a hierarchy adapter, so it also handles ArrayList, LinkedList and any
        // other List subtype.
        return createPrimitiveBuilder().registerTypeHierarchyAdapter(List.class, listDeserializer);
    }

    public static GsonBuilder createPrimitiveBuilder() {
        // Lenient mode accepts JSON that is not strictly well formed, and disabling HTML escaping
        // writes characters such as < and & literally. Int and Integer fields share one adapter
        // instance, and so do the other primitive and boxed pairs.
        return new GsonBuilder().setLenient().disableHtmlEscaping().registerTypeAdapter((Type) Integer.TYPE, (Object) intAdapter).registerTypeAdapter((Type) Integer.class, (Object) intAdapter).registerTypeAdapter((Type) Long.TYPE, (Object) longAdapter).registerTypeAdapter((Type) Long.class, (Object) longAdapter).registerTypeAdapter((Type) Float.TYPE, (Object) floatAdapter).registerTypeAdapter((Type) Float.class, (Object) floatAdapter).registerTypeAdapter((Type) Double.TYPE, (Object) doubleAdapter).registerTypeAdapter((Type) Double.class, (Object) doubleAdapter).registerTypeAdapter((Type) Boolean.TYPE, (Object) booleanAdapter).registerTypeAdapter((Type) Boolean.class, (Object) booleanAdapter).registerTypeAdapter((Type) String.class, (Object) stringAdapter);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        Gson current = getGson();
        // The instanceof test holds for any non-null Gson, so the call goes through
        // NBSGsonInstrumentation.
        return !(current instanceof Gson) ? (T) current.fromJson(json, (Class) clazz) : NBSGsonInstrumentation.fromJson(current, json, clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        Gson current = getGson();
        return !(current instanceof Gson) ? (T) current.fromJson(json, type) : (T) NBSGsonInstrumentation.fromJson(current, json, type);
    }

    public static String toJson(Object src) {
        Gson current = getGson();
        return !(current instanceof Gson) ? current.toJson(src) : NBSGsonInstrumentation.toJson(current, src);
    }

    public static class DefaultGsonHolder {
        /**
         * Built when the holder class is first used, with the configurators registered at that
         * moment; it is not rebuilt by a later addConfigurator.
         */
        public static final Gson defaultGson = GsonFactory.createGson();
    }
}
