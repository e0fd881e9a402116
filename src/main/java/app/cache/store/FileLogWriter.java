/*
 * Appends the text of a Log buffer to a file, once per submitted writer. A builder gathers the
 * target file, the Log, a size cap, separator, suffix and which forms to write; build() then
 * creates the writer and submits it at once, either on the calling thread or on one shared
 * background thread. Every write, in either mode, locks the shared writers map, which keeps one
 * BufferedWriter open per absolute path and reuses it for later writes to that path.
 */
package app.cache.store;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.android.log.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 日志写入器。
 * 将{@link #logger}里的缓冲区写入到{@link #file}中。
 * 当日志文件达到{@link #maxSize}时停止写入。
 * 日志文件非空时先插入{@link #separator}分隔符。
 * 每次项目写入添加{@link #suffix}后缀。
 */
public class FileLogWriter {
  /**
   * 日志缓冲区。
   */
  public final Log logger;
  /**
   * 日志输出目标文件。
   */
  public final File file;
  /**
   * 日志写入字节数量上限，默认0不做限制。
   */
  public final long maxSize;
  /**
   * 日志单元项目分隔符，默认null。
   */
  public String separator;
  /**
   * 日志单元项目结尾符号，默认null。
   */
  public String suffix;
  /**
   * 是否写入String.
   */
  public final boolean writeString;
  /**
   * 是否写入Json.
   */
  public final boolean writeJson;
  /**
   * 同步写入
   */
  public final boolean synchronous;
  /**
   * Single thread, so background writes run one at a time in submission order.
   */
  public static final ExecutorService writeExecutor = Executors.newSingleThreadExecutor();

  /**
   * 初始化日志写入缓存池。
   * 每个日志文件在当前应用程序单例周期内只允许维护一个打开的文件流。
   */
  public static final Map<String, BufferedWriter> writers = new HashMap<>();

  public FileLogWriter(LogWriterBuilder builder) {
    this.file = builder.file;
    this.logger = builder.logger;
    this.maxSize = builder.maxSize;
    this.separator = builder.separator;
    this.suffix = builder.suffix;
    this.writeJson = builder.writeJson;
    this.writeString = builder.writeString;
    this.synchronous = builder.synchronous;
  }

  public static LogWriterBuilder newBuilder(@NonNull File file, @NonNull Log log) {
    return new LogWriterBuilder(file, log);
  }

  public static class LogWriterBuilder {
    public File file;
    public long maxSize;
    public String separator;
    public String suffix;
    public Log logger;
    public boolean writeJson;
    public boolean writeString;
    public boolean synchronous;

    public LogWriterBuilder(@NonNull File file, @NonNull Log logger) {
      this.file = file;
      this.logger = logger;
    }

    public LogWriterBuilder setMaxSize(long maxSize) {
      this.maxSize = maxSize;
      return this;
    }

    public LogWriterBuilder setSeparator(@Nullable String separator) {
      this.separator = separator;
      return this;
    }

    public LogWriterBuilder setSynchronous(boolean synchronous) {
      this.synchronous = synchronous;
      return this;
    }

    public LogWriterBuilder setSuffix(@Nullable String suffix) {
      this.suffix = suffix;
      return this;
    }

    public LogWriterBuilder setWriteString(boolean writeString) {
      this.writeString = writeString;
      return this;
    }

    public LogWriterBuilder setWriteJson(boolean writeJson) {
      this.writeJson = writeJson;
      return this;
    }

    /**
     * Returns nothing: the writer is built and its write starts immediately, so all setters must
     * be called before this.
     */
    public void build() {
      new FileLogWriter(this).submit();
    }
  }

  private void writeNow() {
    // Locks the shared map for the whole write, so synchronous and background writes never
    // interleave, even across files.
    synchronized(writers) {
    try {
      // Checked once before writing, so one write can pass the cap: with maxSize 1000 and a
      // 900-byte file, a 300-character entry is written in full and the next write stops here. A
      // maxSize of 0 or below never stops.
      if(file.exists() && (maxSize > 0 && file.length() >= maxSize)) {
        return;
      }
      // Each form is produced only when enabled; with both flags false nothing is written, though
      // the stream may still be opened.
      String stringLog = writeString ? (logger != null ? logger.string() : null) : null;
      String jsonLog = writeJson ? (logger != null ? logger.json() : null) : null;
      File fileParent = file.getParentFile();
      if(fileParent != null && !fileParent.exists()) {
        fileParent.mkdirs();
      }
      // Keyed by absolute path, so two File objects for one path share one stream; it opens in
      // append mode and stays open after this call.
      BufferedWriter stream = writers.get(file.getAbsolutePath());
      if(stream == null) {
        stream = new BufferedWriter(new FileWriter(file, true));
        writers.put(file.getAbsolutePath(), stream);
      }
      if(stringLog != null) {
        // file.length() counts only flushed bytes; because the string entry is flushed before the
        // JSON entry, on an empty file the string goes in without a separator and the JSON after
        // it with one.
        if(file.length() != 0 && separator != null) {
          stream.write(separator);
        }
        stream.write(stringLog);
        if(suffix != null) { stream.write(suffix); }
        stream.flush();
      }
      if(jsonLog != null) {
        if(file.length() != 0 && separator != null) {
          stream.write(separator);
        }
        stream.write(jsonLog);
        if(suffix != null) { stream.write(suffix); }
        stream.flush();
      }
    } catch(Exception e) {
      // Any failure, including opening the file, is printed and that write is dropped; no
      // exception reaches the caller or the executor.
      e.printStackTrace();
    }
    }
  }

  public void submit() {
    // A synchronous write finishes before submit returns; otherwise it is queued and submit
    // returns at once.
    if(synchronous) {
      writeNow();
    } else {
      writeExecutor.execute(() -> writeNow());
    }
  }
}
