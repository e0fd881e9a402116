/*
 * Base type for all log records: each subclass renders itself as text through string(), and json()
 * serializes the subclass's fields with one shared lenient Gson that does not escape HTML
 * characters.
 */
package com.elnoren.android.log;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.Serializable;

@NBSInstrumented
public abstract class Log implements Serializable {

    public static final Gson GSON = new GsonBuilder().setLenient().disableHtmlEscaping().create();

    @Nullable
    public abstract String string();

    @NonNull
    public String json() {
        Gson gson = GSON;
        // GSON is a non-null Gson, so the instrumented toJson path is the one that runs.
        return !(gson instanceof Gson) ? gson.toJson(this) : NBSGsonInstrumentation.toJson(gson, this);
    }
}
