package app.util;

import app.cache.store.AbstractLogger;
import app.cache.store.Logger2;

/**
 * 日志管理：给出应用的日志输出器（{@link Logger2#getLogger()}）。
 */
public class LogManager {

    private static final LogManager INSTANCE = new LogManager();

    public static LogManager getInstance() {
        return INSTANCE;
    }

    public AbstractLogger getLogger() {
        return Logger2.getLogger();
    }
}
