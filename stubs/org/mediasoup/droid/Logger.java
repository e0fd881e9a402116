// Stand-in for the mediasoup Android client (org.mediasoup.droid.Logger): where the client's log lines go.
package org.mediasoup.droid;

public class Logger {

    public enum LogLevel {
        LOG_NONE, LOG_ERROR, LOG_WARN, LOG_DEBUG, LOG_TRACE
    }

    public interface LogHandlerInterface {
        void OnLog(LogLevel level, String tag, String message);
    }

    private static LogLevel logLevel = LogLevel.LOG_NONE;
    private static LogHandlerInterface handler;

    public static void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    public static void setHandler(LogHandlerInterface logHandler) {
        handler = logHandler;
    }
}
