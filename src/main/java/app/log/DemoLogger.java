/*
 * Appends timestamped text lines to a daily log file, named demo_ plus the date, in a demolog
 * directory. The level methods go through logWithCaller, which prefixes the caller's method name
 * and line, while log goes through writeLog with the level's name. Both end in writeLine and the
 * synchronized writeBytes, which opens the file lazily, reopens it when the day changes or the
 * file disappears, and locks the file for each write. setContext must be called first; with no
 * context nothing is written. All state is static and shared by every caller.
 */
package app.log;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class DemoLogger {
    public static final String TAG = "a";

    /**
     * When false, writeBytes drops every line, including errors that logWithCaller lets through.
     */
    public static boolean enabled = true;

    public static final int LOG_VERSION = 1;

    public static final String FILE_PREFIX = "demo_";
    public static FileOutputStream fileStream;

    public static String filePath;
    public static String fileName;
    public static boolean fileReady;

    /**
     * Maps android.util.Log level constants to the labels writeLog prints; a level missing from
     * the map prints as null.
     */
    public static final HashMap<Integer, String> LEVEL_NAMES = new HashMap<Integer, String>();

    static {
        LEVEL_NAMES.put(Log.VERBOSE, "VERBOSE");
        LEVEL_NAMES.put(Log.DEBUG, "DEBUG");
        LEVEL_NAMES.put(Log.INFO, "INFO");
        LEVEL_NAMES.put(Log.WARN, "WARN");
        LEVEL_NAMES.put(Log.ERROR, "ERROR");
        LEVEL_NAMES.put(Log.ASSERT, "ASSERT");
    }


    public static Context context;
    public static int writeCount = 0;

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance.
     */
    public static ThreadLocal<DateFormat> timeFormat = new ThreadLocal<DateFormat>() {
        @Override
        public DateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        }
    };

    public static ThreadLocal<DateFormat> dateFormat = new ThreadLocal<DateFormat>() {
        @Override
        public DateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        }
    };

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void setContext(Context context) {
        DemoLogger.context = context;
    }


    public static void info(String tag, String msg) {
        logWithCaller(Log.INFO, tag, msg, null);
    }

    /**
     * Every line written this way carries the DEBUG label, whatever level the caller used.
     */
    public static void printDebug(String tag, String msg) {
        writeLine(String.format("[%s] DEBUG (%s): %s\n", timeFormat.get().format(new Date()), tag, msg));
    }

    public static void verbose(String tag, String msg) {
        logWithCaller(Log.VERBOSE, tag, msg, null);
    }

    public static void warn(String tag, String msg) {
        logWithCaller(Log.WARN, tag, msg, null);
    }

    public static void debug(String tag, String msg) {
        logWithCaller(Log.DEBUG, tag, msg, null);
    }

    public static void error(String tag, String msg) {
        logWithCaller(Log.ERROR, tag, msg, null);
    }

    /**
     * Old logs are pruned only when the directory already exists. If the directory or file cannot
     * be created, the method returns with fileReady still false, so writeBytes finds no stream and
     * drops the line.
     */
    public static void openLogFile() throws IOException {
        String logFileDirPath = getLogDir(context);
        File logFileDir = new File(logFileDirPath);
        if (enabled) {
            String pathLog = "log dir path = " + logFileDir.getAbsolutePath();
        }
        if (!logFileDir.exists()) {
            boolean canCreateDir = logFileDir.mkdirs();
            if (!canCreateDir) { // 不能创建目录
                return;
            }
        } else {
            deleteOldLogs(logFileDir);
        }
        String fileName = FILE_PREFIX + dateFormat.get().format(System.currentTimeMillis());
        File logFile = new File(String.format(Locale.US, "%s/%s.log", logFileDir.getAbsolutePath(), fileName));
        if (enabled) {
            String pathLog = "log file path = " + logFile.getAbsolutePath();
        }
        if (!logFile.exists()) {
            boolean canCreateFile = logFile.createNewFile();
            if (!canCreateFile) { // 不能创建文件
                return;
            }
        }
        filePath = logFile.getAbsolutePath();
        DemoLogger.fileName = fileName;
        // The file is opened in append mode, so reopening on the same day continues the existing
        // file.
        fileStream = new FileOutputStream(logFile, true);
        fileReady = true;
    }

    public static void errorWithThrowable(String tag, String msg, Throwable thr) {
        logWithCaller(Log.ERROR, tag, msg, thr);
    }

    public static void warnWithThrowable(String tag, String msg, Throwable thr) {
        logWithCaller(Log.WARN, tag, msg, thr);
    }

    public static void log(int level, String tag, String msg) {
        writeLog(level, tag, msg, null);
    }

    /**
     * Levels other than ERROR return early when logging is disabled. The level only decides this
     * check, since printDebug labels the line DEBUG.
     */
    public static void logWithCaller(int level, String tag, String msg, Throwable thr) {
        if (Log.ERROR != level) {
            if (!enabled) {
                return;
            }
        }
        String tagMsg = callerTag();
        tagMsg += " : ";
        tagMsg += msg;
        if (thr != null) {
            // When a throwable is given, its stack trace is written after the message.
            printDebug(tag, tagMsg + String.format("\n%s", stackTraceOf(thr)));
        } else {
            printDebug(tag, tagMsg);
        }

    }

    public static void writeLog(int level, String tag, String msg, Throwable thr) {
        if (thr != null) {
            msg += String.format("\n%s", stackTraceOf(thr));
        }
        String line = String.format("[%s] %s (%s): %s\n", timeFormat.get().format(new Date()), LEVEL_NAMES.get(level), tag, msg);
        writeLine(line);
    }

    /**
     * Returns empty if any throwable in the cause chain is an UnknownHostException, so such
     * failures log only the message.
     */
    public static String stackTraceOf(Throwable thr) {
        if (thr == null) {
            return "";
        }
        Throwable t = thr;
        while (t != null) {
            if (t instanceof UnknownHostException) {
                return "";
            }
            t = t.getCause();
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        thr.printStackTrace(pw);
        pw.flush();

        return sw.toString();
    }


    public static void closeFile() {
        // fileReady is cleared before closing so the next write reopens the file, and the stream
        // reference is dropped even if close fails.
        fileReady = false;
        FileOutputStream output = DemoLogger.fileStream;
        if (output != null) {
            try {
                output.close();
            } catch (IOException ex) {
                ex.getMessage();
                ex.printStackTrace();
            }
        }
        DemoLogger.fileStream = null;
    }

    public static void writeLine(String line) {
        try {
            byte[] bytes = line.getBytes("UTF-8");
            writeBytes(bytes);
        } catch (UnsupportedEncodingException ex) {
            ex.getMessage();
            ex.printStackTrace();
        }
    }

    /**
     * Synchronized so that opening, rollover and counter updates happen one thread at a time; the
     * FileLock also locks the file itself during each write.
     */
    public static synchronized void writeBytes(byte[] bytes) {
        if (enabled) {
            if (context == null) {
                return;
            }
            if (!fileReady) {
                try {
                    openLogFile();
                } catch (Exception ex) {
                    ex.getMessage();
                    ex.printStackTrace();
                }
            }
            FileOutputStream output = fileStream;
            if (output == null) {
                fileReady = false;
                return;
            }
            String curFilename = FILE_PREFIX + dateFormat.get().format(System.currentTimeMillis());
            // The stream is used only while its name matches today's date and the file still
            // exists. Otherwise it is closed and the call recurses with fileReady false, which
            // opens today's file.
            boolean isSame = fileName.equals(curFilename);
            if (isSame && new File(filePath).exists()) {
                FileLock lock = null;
                try {
                    writeCount++;
                    FileChannel channel = output.getChannel();
                    lock = channel.lock();
                    output.write(bytes);
                    // Flushes on every fifth write attempt: attempts one to four only write, and
                    // the fifth also flushes and resets the counter to zero.
                    if (writeCount % 5 == 0) {
                        writeCount = 0;
                        output.flush();
                    }
                } catch (Exception ex) {
                    ex.getMessage();
                    ex.printStackTrace();
                    // A failed write closes the file so the next call reopens it.
                    closeFile();
                } finally {
                    if (lock != null) {
                        try {
                            lock.release();
                        } catch (IOException ex) {
                            ex.getMessage();
                            ex.printStackTrace();
                        }
                    }
                }
            } else {
                closeFile();
                writeBytes(bytes);
            }
        }

    }

    public static String getLogDir(Context context) {
        String logFileDirPath;
        // Uses the app's external files directory when external storage is mounted or is not
        // removable, and internal files otherwise; either way a demolog subdirectory is appended.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) { // 外部存储可用，或是外部存储不可移除
            logFileDirPath = context.getExternalFilesDir(null).getPath();
        } else {
            logFileDirPath = context.getFilesDir().getPath();
        }
        logFileDirPath += "/demolog/";
        return logFileDirPath;
    }

    public static void deleteOldLogs(File logFileDir) {
        File[] files = logFileDir.listFiles();
        // Deletes every plain file whose name sorts, ignoring case, at or before the log name for
        // yesterday. Yesterday's and earlier demo_ files are deleted, and today's sorts after and
        // stays. Names are compared as text, so any other file that sorts earlier is removed too.
        if (files == null || files.length <= 0) return;
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1); // 前一天
        String oldFileName = String.format("%s%s.log", FILE_PREFIX, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime()));
        for (File file : files) {
            if (file.isFile()) {
                int compareResult = file.getName().compareToIgnoreCase(oldFileName);
                if (compareResult <= 0) { // 删除截止到 oldFileName 的日志文件
                    file.delete();
                }
            }
        }
    }

    public static String callerTag() {
        // Takes the method name and line of the frame at index 4 of the current stack, so the
        // result depends on the exact call depth from the logging method to here. Adding or
        // removing a wrapper call shifts which frame is named.
        return Thread.currentThread().getStackTrace()[4].getMethodName() + "[" + Thread.currentThread().getStackTrace()[4].getLineNumber() + "]";
    }
}
