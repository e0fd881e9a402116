/*
 * Holds a stack trace as text, taken either from a Throwable or given directly, and string()
 * returns it as is.
 */
package com.elnoren.android.log;

import android.support.annotation.Nullable;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

public class ExceptionLog extends Log {

    public final String stackTrace;

    public ExceptionLog(@Nullable Throwable e) {
        this.stackTrace = printStackTrace(e);
    }

    public ExceptionLog(@Nullable String stackTrace) {
        this.stackTrace = stackTrace;
    }

    @Nullable
    public static String printStackTrace(@Nullable Throwable e) {
        // A null Throwable yields an empty string.
        if (e == null) {
            return "";
        }
        Throwable exception = e;
        // Walks the whole cause chain; an UnknownHostException anywhere in it suppresses the trace
        // and gives an empty string.
        while (exception != null) {
            if (exception instanceof UnknownHostException) {
                return "";
            }
            exception = exception.getCause();
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // Prints the full trace, including any "Caused by" sections, into the in-memory writer.
        e.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    @Nullable
    @Override
    public String string() {
        return stackTrace;
    }
}
