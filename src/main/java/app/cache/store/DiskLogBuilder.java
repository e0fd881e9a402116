/*
 * Collects log content and output settings through chained setters, then write() passes the log,
 * wrapped with prefix and suffix in a DiskLog, to FileLogWriter for the file in directory.
 * Encrypted output adds package, app and build information, and runs inline or on the shared
 * single-thread writer when async is set. After each accepted write, a background cleanup is
 * scheduled at most once per directory path; it deletes files older than a day limit once the
 * directory's total size reaches a byte threshold. The static writer and activeDirectories are
 * shared by every instance.
 */
package app.cache.store;

import android.content.Context;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.android.log.DiskLog;
import com.elnoren.android.log.EncryptedLog;
import com.elnoren.android.log.Log;
import com.elnoren.android.log.TextLog;

import java.io.File;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DiskLogBuilder implements LogSink {

    /**
     * Passed to FileLogWriter.setMaxSize unless setMaxBytes overrides it; 200 × 1024 × 1024 bytes.
     */
    public static final long DEFAULT_MAX_BYTES = 200L * 1024 * 1024; // 200M
    /**
     * One thread for all instances, so async encrypted writes run one at a time in submission
     * order.
     */
    public static final ExecutorService writer = Executors.newSingleThreadExecutor();
    /**
     * Absolute paths of directories whose cleanup was already scheduled; this class never removes
     * entries.
     */
    public static Set<String> activeDirectories = new HashSet<>();

    public Context context;
    public File directory;
    public Log log;
    public long maxBytes = DEFAULT_MAX_BYTES;
    public boolean encrypted;
    public boolean enabled;
    public boolean cleanup;
    public boolean async;
    public boolean rotate;
    public boolean releaseOnly;
    public boolean debuggable;

    public String fileName;
    public String name;
    public String key;

    @Nullable
    public String prefix;
    @Nullable
    public String suffix;
    public String tag;
    public String header;

    public DiskLogBuilder (@NonNull Context context, @NonNull File directory) {
        this.context = context;
        this.directory = directory;
    }

    public DiskLogBuilder setName(@NonNull String name) {
        this.name = name;
        return this;
    }

    public DiskLogBuilder setKey(@NonNull String key) {
        this.key = key;
        return this;
    }

    public DiskLogBuilder setHeader(String msg) {
        this.header = msg;
        return this;
    }

    public DiskLogBuilder setFileName(@NonNull String fileName) {
        // A null argument leaves the previous fileName unchanged.
        if (fileName != null) {
            this.fileName = fileName;
        }
        return this;
    }

    /**
     * Replaces any log given to setLog, and a later setLog replaces this one, so the last call
     * wins; null changes nothing.
     */
    public DiskLogBuilder setTextLog(@Nullable String msg) {
        if (msg != null) {
            log = new TextLog(msg);
        }
        return this;
    }

    public DiskLogBuilder setPrefix(@Nullable  String prefix) {
        this.prefix = prefix;
        return this;
    }

    public DiskLogBuilder setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public DiskLogBuilder setSuffix(@Nullable String suffix) {
        this.suffix = suffix;
        return this;
    }

    /**
     * Exceptions are printed and swallowed, so the write() caller never learns that an encrypted
     * write failed. Synchronous is always true on this path, and async is forwarded only as
     * setWriteString.
     */
    private void writeEncrypted() {
        try {
            EncryptedLog log = new EncryptedLog
                    .EncryptedLogBuilder(name, key)
                    .setApplicationId(context.getPackageName())
                    .setApplicationInformation(DeviceInfo2.getAppInfo(context))
                    .setDeviceInformation(DeviceInfo2.getBuildInfo())
                    .setLog(new DiskLog(this.log, prefix, suffix))
                    .build();

            // The object returned by build() is not kept.
            FileLogWriter.newBuilder(new File(directory, fileName), log)
                    .setMaxSize(maxBytes)
                    .setSeparator(tag)
                    .setSuffix(header)
                    .setSynchronous(true)
                    .setWriteString(async)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public DiskLogBuilder setMaxBytes(long maxBytes) {
        this.maxBytes = maxBytes;
        return this;
    }

    public DiskLogBuilder setDebuggable(boolean debuggable) {
        this.debuggable = debuggable;
        return this;
    }

    public DiskLogBuilder setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public DiskLogBuilder enableRotate() {
        rotate = true;
        return this;
    }

    public DiskLogBuilder enableCleanup() {
        cleanup = true;
        return this;
    }

    public DiskLogBuilder enableAsync() {
        async = true;
        return this;
    }

    public DiskLogBuilder setLog(@Nullable Log log) {
        this.log = log;
        return this;
    }

    /**
     * Threshold 10 × 1024 × 1024 bytes, age limit two days.
     */
    public void cleanupOldLogs() {
        scheduleCleanup(10 * 1024 * 1024, 2);
    }

    public DiskLogBuilder enableReleaseOnly() {
        releaseOnly = true;
        return this;
    }

    /**
     * A new thread is started on every call. With maxBytes above zero, only regular files directly
     * in directory are summed. For example, 8 MiB against a 10 MiB threshold returns without
     * deleting anything. Zero or less skips the size check.
     */
    private void removeOldFiles(final long maxBytes, final int maxDays) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (maxBytes > 0) {
                    File[] files = directory.listFiles();

                    long sum = 0;

                    if (files != null) {
                        for (File file : files) {
                            if (file.isFile()) {
                                sum+= file.length();
                            }
                        }
                    }

                    if (sum < maxBytes) {
                        return;
                    }
                }

                // If StatFs fails, freeBytes stays 0 and the five-day override below never
                // applies.
                long freeBytes = 0;
                try {
                  freeBytes = new StatFs(directory.getAbsolutePath()).getAvailableBytes();
                } catch (Exception ignored) { ignored.printStackTrace();  }

                int maxDays1 = maxDays;

                // with plenty of free space keep at most five days of logs
                if (freeBytes >= 10L * 1024 * 1024 * 1024) {
                    // This overrides the argument either way: with 12 GiB free, 2 days becomes 5,
                    // and 0 becomes 5 so deletion still runs.
                    maxDays1 = 5;
                }

                // Zero or negative days turns off age-based deletion.
                if (maxDays1 <=0 ) {
                    return;
                }

                Calendar calendar = Calendar.getInstance();
                // The cutoff is now minus the day count; with 2 days at noon Friday, files last
                // modified before noon Wednesday are deleted.
                calendar.add(Calendar.DATE, -maxDays1);

                File[] files = directory.listFiles();

                if (files != null) {
                    // Every entry is tried, directories included, and the result of delete() is
                    // ignored.
                    for (File file : files) {
                        try {
                            Calendar c = Calendar.getInstance();
                            c.setTimeInMillis(file.lastModified());

                            if (c.before(calendar)) {
                                file.delete();
                            }
                        } catch (Exception ignored) { ignored.printStackTrace(); }
                    }
                }
            }
        }).start();
    }

    public DiskLogBuilder setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
        return this;
    }

    @Override
    public void write() {
        // Nothing is written unless log, prefix or suffix is present, enabled is true and
        // directory is set. enabled starts false, so setEnabled(true) is required.
        if ((log != null || prefix !=null || suffix!= null) && enabled && directory != null) {

            // With releaseOnly set, the write proceeds only when debuggable is true.
            if (releaseOnly && !debuggable) {
                return;
            }

            if (encrypted) {
                if (!async) {
                    writeEncrypted();
                } else  {
                    // The task reads this builder's fields when it runs, so setter calls made
                    // before then change what is written.
                    writer.execute(this::writeEncrypted);
                }

            } else {
                // Setting cleanup here changes the instance, so every later write also passes
                // cleanup as true to setWriteJson.
                if (!rotate && !cleanup) {
                    cleanup = true;
                }

                FileLogWriter.newBuilder(new File(directory, fileName), new DiskLog(log, prefix, suffix))
                        .setMaxSize(maxBytes)
                        .setSeparator(tag)
                        .setSuffix(header)
                        .setSynchronous(rotate)
                        .setWriteJson(cleanup)
                        .setWriteString(async)
                        .build();
            }

            // Runs after every accepted write, even before an async encrypted task has finished;
            // scheduleCleanup lets only the first call per directory act.
            cleanupOldLogs();
        }
    }

    public void scheduleCleanup(long bytes, int days) {
        // The check and the add are keyed by absolute path, so two builders on the same directory
        // share one cleanup.
        if (activeDirectories.contains(directory.getAbsolutePath())) {
            return;
        }

        activeDirectories.add(directory.getAbsolutePath());

        removeOldFiles(bytes, days);
    }
}
