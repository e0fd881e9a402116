/*
 * Log entry holding one free-text string, which string() returns unchanged, null included.
 */
package com.elnoren.android.log;

import android.support.annotation.Nullable;

/**
 * 某个时间发生了这样的事
 */

public class TextLog extends Log {

    public final String text;

    public TextLog(@Nullable String text) {
        this.text = text;
    }

    @Nullable
    @Override
    public String string() {
        return text;
    }
}
