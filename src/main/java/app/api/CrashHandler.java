package app.api;

import android.content.Context;

import com.elnoren.mobile.CrashLog;

import app.cache.store.Logger2;

/**
 * Writes every uncaught Java exception as a CrashLog to the file log, then hands the exception
 * on to the handler that was installed before, so the process still ends as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG = "CrashHandler";
    public static final String CRASH_FILE_PREFIX = "crash";

    public static CrashHandler instance;

    public final Context context;
    public final Thread.UncaughtExceptionHandler previousHandler;

    public CrashHandler(Context context, Thread.UncaughtExceptionHandler previousHandler) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.previousHandler = previousHandler;
    }

    /**
     * Installs the handler once per process; a second call keeps the first one.
     */
    public static synchronized CrashHandler install(Context context) {
        if (instance == null) {
            instance = new CrashHandler(context, Thread.getDefaultUncaughtExceptionHandler());
            Thread.setDefaultUncaughtExceptionHandler(instance);
        }
        return instance;
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * Builds the crash report for the given thread and throwable.
     */
    public CrashLog buildCrashLog(Thread thread, Throwable throwable) {
        return new CrashLog.Builder(context)
                .setCrashType(CrashLog.JAVA)
                .setThreadName(thread)
                .setStackTraceFromThrowable(throwable)
                .build();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            CrashLog crashLog = buildCrashLog(thread, throwable);
            Logger2.createFileLogBuilder()
                    .setPrefix(CRASH_FILE_PREFIX)
                    .setTag(TAG)
                    .setLog(crashLog)
                    .write();
        } catch (Throwable e) {
            // Writing the report must never hide the original crash.
            e.printStackTrace();
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
