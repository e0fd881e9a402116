package common.app.core.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 行为日志：LogWriter.with(目录).fileName(..).content(..).write() 在后台线程把一行追加到文件末尾；
 * getInstance() 只输出到控制台
 */
public class LogWriter {

    private static final String TAG = "LogWriter";
    public static final ExecutorService writeExecutor = Executors.newSingleThreadExecutor();
    public static LogWriter instance;

    public File directory;
    public String fileName = "log.txt";
    public boolean console = true;
    public String content = "";

    public LogWriter(File directory) {
        this.directory = directory;
    }

    public static LogWriter with(File directory) {
        return new LogWriter(directory);
    }

    public static synchronized LogWriter getInstance() {
        if (instance == null) {
            instance = new LogWriter(null);
        }
        return instance;
    }

    public LogWriter fileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public LogWriter setConsole(boolean console) {
        this.console = console;
        return this;
    }

    public LogWriter content(String content) {
        this.content = content;
        return this;
    }

    public void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * 没有目录时只输出到控制台
     */
    public void write() {
        final String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date())
                + " " + content + "\n";
        if (console) {
            Log.i(TAG, content);
        }
        if (directory == null) {
            return;
        }
        final File file = new File(directory, fileName);
        writeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                FileWriter writer = null;
                try {
                    writer = new FileWriter(file, true);
                    writer.write(line);
                } catch (IOException e) {
                    Log.e(TAG, "write log failed", e);
                } finally {
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        });
    }
}
