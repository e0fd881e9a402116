package app.lib.common.util;

import android.content.Context;
import android.support.annotation.NonNull;

import app.cache.store.Logger2;

/**
 * Application log settings. build() keeps the settings for the whole process and installs the
 * matching config in the file logger (app.cache.store.Logger2).
 */
public class LogSettings {
    public static LogSettings current;

    public final String tag;
    public final boolean threadInfoEnabled;
    public final boolean logToConsole;
    public final boolean logToFile;
    public final boolean stackTraceEnabled;

    public LogSettings(Builder builder) {
        this.tag = builder.tag;
        this.threadInfoEnabled = builder.threadInfoEnabled;
        this.logToConsole = builder.logToConsole;
        this.logToFile = builder.logToFile;
        this.stackTraceEnabled = builder.stackTraceEnabled;
    }

    public static Builder createConfigBuilder(@NonNull Context context) {
        return new Builder(context);
    }

    public static LogSettings getCurrent() {
        return current;
    }

    public static class Builder {
        public Context context;
        public String tag = Logger2.tag;
        public boolean threadInfoEnabled = true;
        public boolean logToConsole = true;
        public boolean logToFile = true;
        public boolean stackTraceEnabled = true;

        public Builder(@NonNull Context context) {
            // Only the application context is kept, so a passed Activity is not held.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder setThreadInfoEnabled(boolean threadInfoEnabled) {
            this.threadInfoEnabled = threadInfoEnabled;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setLogToConsole(boolean logToConsole) {
            this.logToConsole = logToConsole;
            return this;
        }

        public Builder setLogToFile(boolean logToFile) {
            this.logToFile = logToFile;
            return this;
        }

        public Builder setStackTraceEnabled(boolean stackTraceEnabled) {
            this.stackTraceEnabled = stackTraceEnabled;
            return this;
        }

        /**
         * Installs the settings: the file logger is enabled when either output is on, and writes
         * files only when logToFile is set.
         */
        public LogSettings build() {
            LogSettings settings = new LogSettings(this);
            Logger2.createConfigBuilder(context)
                    .setTag(tag)
                    .setFileLogging(logToFile)
                    .setEnabled(logToConsole || logToFile)
                    .setVerbose(stackTraceEnabled)
                    .apply();
            current = settings;
            return settings;
        }
    }
}
