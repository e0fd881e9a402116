/*
 * Static file logger: when enabled and given a context, it formats each message at or above the
 * current level with a timestamp, a level name and a tag. The line is appended as UTF-8 text to a
 * numbered daily file in the app's log directory. writeBytes opens that file lazily through
 * openLogFile, which prunes old and tiny logs and picks today's next file number. A date change or
 * a vanished file closes the stream and reopens a new one. All state is static and shared; writes
 * are serialized by the synchronized writeBytes and an exclusive file lock. The logCaller helpers
 * prefix the caller's method and line and label every line DEBUG.
 */
package app.logging;

import android.content.Context;
import android.util.Log;

import app.device.SystemInfoUtils;
import app.device.ValidationUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.nio.channels.FileLock;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class Logger2 {

    /**
     * ThreadLocal gives each thread its own SimpleDateFormat, since one instance must not be
     * shared across threads.
     */
    public static ThreadLocal<DateFormat> TIMESTAMP_FORMAT = new ThreadLocal<DateFormat>() {
        @Override
        public DateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        }
    };
    /**
     * Nothing is written until setEnabled(true); the log entry points and writeBytes all check
     * this.
     */
    public static boolean enabled = false;
    public static Context context;
    /**
     * Minimum priority written. The default Log.DEBUG (3) drops VERBOSE messages.
     */
    public static int level = Log.DEBUG;
    public static boolean fileOpened = false;
    public static final int VERBOSE_LEVEL = 2;

    public static final String TAG = "a";
    public static final String FILE_PREFIX = "sdk_";
    public static final HashMap<Integer, String> LEVEL_NAMES = new
            HashMap<Integer, String>();
    public static String filePath;
    public static String fileName;
    /**
     * Counts writes since the last flush and returns to 0 on every fifth write.
     */
    public static int writeCount = 0;
    public static FileOutputStream outputStream;

    public static ThreadLocal<DateFormat> DATE_FORMAT = new ThreadLocal<DateFormat>() {
        @Override
        public DateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        }
    };

    static {
        LEVEL_NAMES.put(Log.VERBOSE, "VERBOSE");
        LEVEL_NAMES.put(Log.DEBUG, "DEBUG");
        LEVEL_NAMES.put(Log.INFO, "INFO");
        LEVEL_NAMES.put(Log.WARN, "WARN");
        LEVEL_NAMES.put(Log.ERROR, "ERROR");
        LEVEL_NAMES.put(Log.ASSERT, "ASSERT");
    }

    /**
     * Any value outside 2..7, the VERBOSE to ASSERT range, leaves the level at 3; for example,
     * setLevel(9) gives DEBUG.
     */
    public static void setLevel(int newLevel) {
        level = 3;
        if (newLevel >= 2 && newLevel <= 7) {
            level = newLevel;
        }

    }

    public static void setEnabled(boolean enabled) {
        Logger2.enabled = enabled;
    }

    public static void log(int priority, String tag, String message) {
        log(priority, tag, message, null);
    }

    public static void debug(String tag, String message) {
        logCaller(Log.DEBUG, tag, message, null);
    }

    public static void verbose(String tag, String message) {
        logCaller(VERBOSE_LEVEL, tag, message, null);
    }

    public static void info(String tag, String message) {
        logCaller(Log.INFO, tag, message, null);
    }

    public static void warn(String tag, String message) {
        logCaller(Log.WARN, tag, message, null);
    }

    public static void error(String tag, String message) {
        logCaller(Log.ERROR, tag, message, null);
    }

    public static void error(String tag, String message, Throwable exc) {
        logCaller(Log.ERROR, tag, message, exc);
    }

    public static void warn(String tag, String message, Throwable exc) {
        logCaller(Log.WARN, tag, message, exc);
    }

    public static void log(int priority, String tag, String message, Throwable exc) {
        // Filtering happens before any formatting, so a dropped message costs no string building.
        if (!enabled || priority < level) {
            return;
        }

        String fullMsg = null;
        if (exc != null) {
            fullMsg = message + String.format("\n%s", stackTraceToString(exc));
        } else {
            fullMsg = message;
        }

        // The level name comes from LEVEL_NAMES, so a priority outside 2..7 prints "null" in place
        // of a name.
        writeLine(String.format("[%s] %s (%s): %s\n",
                TIMESTAMP_FORMAT.get().format(new Date()), LEVEL_NAMES.get(priority), tag,
                fullMsg));
    }

    public static void logCaller(int priority, String tag, String message, Throwable exc) {
        if (!enabled || priority < level) {
            return;
        }
        // getCallerLocation reads a fixed stack frame, so it relies on being called from here
        // through one public wrapper.
        String fullMsg = String.format("%s : %s", getCallerLocation(), message);
        if (exc != null) {
            fullMsg = fullMsg + String.format("\n%s", stackTraceToString(exc));
        }

        // printDebug always labels the line DEBUG, so error(...) or warn(...) output is tagged
        // DEBUG as well.
        printDebug(tag, fullMsg);

    }

    public static void printDebug(String tag, String message) {

        writeLine(String.format("[%s] DEBUG (%s): %s\n",
                TIMESTAMP_FORMAT.get().format(new Date()), tag, message));

    }

    /**
     * 打开写入文件
     *
     * @throws IOException
     */
    public static void openLogFile() throws IOException {
        // writeBytes calls this only after checking that context is non-null.
        context.getPackageName();
        String logPath = SystemInfoUtils.getLogDir(context);
        File logDir = new File(logPath);
        if (!logDir.exists()) {
            if (!logDir.mkdirs()) {
                return;
            }
        } else {
            // Only an existing directory is pruned; a freshly created one has nothing old in it.
            deleteOldLogs(logDir);
        }

        // 清理不超过1000字节的日志文件
        String[] files = logDir.list();
        for (String file : files) {
            File tmp = new File(String.format("%s/%s", logDir.getAbsolutePath(), file));
            if (tmp.isFile() && tmp.length() <= 1000) {
                tmp.delete();
            }
        }

        // Today's prefix is "sdk_" followed by the date, so every file for the current day
        // contains it.
        String filePrefix = String.format("%s%s", FILE_PREFIX, DATE_FORMAT.get().format(System.currentTimeMillis()));

        int fileIndex = 0;
        File[] logFiles = logDir.listFiles();
        for (File file : logFiles) {
            if (file.isDirectory()) {
                continue;
            }
            String fileName = file.getName();
            if (fileName.contains(filePrefix)) {
                // The index is the text between the last "_" and the last "."; for a name ending
                // in "_3.log" it is "3", and non-numeric parts are skipped.
                String fileRealIndex = fileName.substring(fileName.lastIndexOf("_") + 1,
                        fileName.lastIndexOf("."));
                if (ValidationUtils.isNumeric(fileRealIndex)) {
                    int fileRealIndexInt = Integer.valueOf(fileRealIndex);
                    if (fileRealIndexInt > fileIndex) {
                        fileIndex = fileRealIndexInt;
                    }
                }
            }
        }
        // The new file is one past the highest index found: with _1 and _3 present it becomes _4,
        // and with none it becomes _1. Small files deleted above can have their numbers reused.
        fileIndex++;
        String innerFileName = String.format("%s_%d", filePrefix, fileIndex);
        File file = new File(String.format(Locale.US, "%s/%s.log", logDir.getAbsolutePath(),
                innerFileName));
        if (!file.exists()) {
            if (!file.createNewFile()) {
                return;
            }
        }

        filePath = file.getAbsolutePath();
        fileName = innerFileName;
        // Opened in append mode, so reopening an existing file keeps its contents.
        outputStream = new FileOutputStream(file, true);
        fileOpened = true;
        if (enabled) {
            String info = "intialize--log file path = " + file.getAbsolutePath();
        }

    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static void closeFile() {
        // The flag is cleared first, so the next writeBytes tries to reopen even if close throws.
        fileOpened = false;
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.getMessage();
                e.printStackTrace();
            }

        }
        outputStream = null;
    }

    /**
     * exception转string
     */
    public static String stackTraceToString(Throwable exc) {
        if (exc == null) {
            return "";
        }

        // If any exception in the cause chain is an UnknownHostException, the trace is left out
        // entirely and only the message is logged.
        Throwable throwable = exc;
        do {
            if (throwable instanceof UnknownHostException) {
                return "";
            }
            throwable = throwable.getCause();
        } while (throwable != null);

        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        exc.printStackTrace(printWriter);
        printWriter.flush();
        return stringWriter.toString();
    }

    /**
     * file io
     */
    public static void writeLine(String line) {
        try {
            writeBytes(line.getBytes("UTF-8"));
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
        }
    }

    /**
     * file io
     */
    public static synchronized void writeBytes(byte[] bytes) {
        // Without a context no log directory can be resolved, so the line is dropped.
        if (!enabled || context == null) {
            return;
        }
        if (!fileOpened) {
            try {
                openLogFile();
            } catch (Exception e) {
                e.getMessage();
                e.printStackTrace();
            }
        }
        // openLogFile returns early without a stream when mkdirs or createNewFile fails. Resetting
        // the flag makes the next call try again.
        if (outputStream == null) {
            fileOpened = false;
            return;
        }
        String filePrefix = FILE_PREFIX + DATE_FORMAT.get().format(System.currentTimeMillis());
        // This catches the day changing or the file being deleted: close, then recurse once so
        // openLogFile creates today's file. If that open fails, outputStream is null and the
        // recursion stops at the check above.
        if (!fileName.contains(filePrefix) || !new File(filePath).exists()) {
            closeFile();
            writeBytes(bytes);
            return;
        }

        FileLock fileLock = null;
        try {
            writeCount++;
            // lock() blocks until it holds an exclusive lock on the whole file, serializing with
            // other processes; the synchronized method already serializes threads here.
            fileLock = outputStream.getChannel().lock();
            outputStream.write(bytes);
            if (writeCount % 5 == 0) {
                writeCount = 0;
                outputStream.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // After a failed write, the stream is closed so the next call opens it afresh.
            closeFile();
        } finally {
            if (fileLock != null) {
                try {
                    fileLock.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void deleteOldLogs(File logDir) {
        File[] files = logDir.listFiles();

        if (files == null || files.length <= 0) {
            return;
        }

        Calendar calendar = Calendar.getInstance();
        // The cutoff is two calendar days before today.
        calendar.add(Calendar.DATE, -2);

        String filePrefix = String.format("%s%s", FILE_PREFIX,
                new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime()));

        for (File file : files) {
            if (file.isFile()) {
                String fileName = file.getName();
                // Names begin with "sdk_yyyy-MM-dd", so text order matches date order and anything
                // dated at or before the cutoff sorts at or below it. A cutoff-day file such as
                // "..._1.log" sorts above the bare prefix, which is why contains is also checked.
                // Today's files sort above and are kept.
                if (fileName.contains(filePrefix) || fileName.compareToIgnoreCase(filePrefix) <= 0) {
                    file.delete();
                }
            }
        }
    }

    public static String getCallerLocation() {
        // The frame index is tied to the call depth through logCaller and one public wrapper;
        // calling logCaller directly or adding another wrapper changes which frame is reported.
        return Thread.currentThread().getStackTrace()[4].getMethodName() + "[" + Thread.currentThread().getStackTrace()[4].getLineNumber() + "]";
    }

}
