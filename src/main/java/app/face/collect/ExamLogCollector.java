package app.face.collect;

import app.cache.store.FileLogger;
import app.component.ComponentManager;
import app.assistant.LogStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * Appends timestamped lines to "<key>.log" under exam_collect_log.
 */
public class ExamLogCollector {

    public static ExamLogCollector instance;

    public static ExamLogCollector getInstance() {
        if (instance == null) {
            synchronized (ExamLogCollector.class) {
                if (instance == null) instance = new ExamLogCollector();
            }
        }
        return instance;
    }

    public String logKey;
    /**
     * logDir is resolved once, when the instance is created.
     */
    public File logDir = ComponentManager.find(LogStore.class).getStorage().getDir("exam_collect_log");

    public void log(String key, String msg) {
        this.logKey = key;
        // logKey was just set to key, so this check always passes.
        if (!Objects.equals(logKey, key)) return;
        String fileName = key + ".log";
        // After reset, logDir is null and writes are skipped. Nothing restores it.
        if (logDir != null) {
            FileLogger.createDirectoryLogBuilder(logDir)
                    .setFileName(fileName)
                    .setMaxBytes(0L)
                    .setTextLog(msg)
                    .setSuffix("\n")
                    .setEncrypted(false)
                    .setPrefix(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ", Locale.getDefault()).format(new Date()))
                    .enableAsync()
                    .setEnabled(true)
                    .write();
        }
    }

    public String getLogKey() {
        return logKey;
    }

    public void reset() {
        logKey = "";
        logDir = null;
    }
}
