/*
 * Log entry pairing a type label with a message; string() joins them as "type: log", and a null
 * field prints as the word null.
 */
package com.elnoren.android.log;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 带类型的日志
 */

public class TypedLog extends Log {

    public final String type;
    public final String log;

    public TypedLog(@NonNull String type, @NonNull String log) {
        this.type = type;
        this.log = log;
    }

    @Nullable
    @Override
    public String string() {
        return type + ": " + log;
    }
}
