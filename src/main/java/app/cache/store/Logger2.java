/*
 * Holds one process-wide logging configuration and builds loggers and disk log builders from it. A
 * config is made with LoggerConfigBuilder and stored by apply() or setConfig; until then each
 * factory returns an object built with null arguments instead of failing. getLogger and its two
 * aliases create a new DelegatingLogger on every call, so a later setConfig does not change
 * loggers already handed out. While a config is built, a fresh random key is encrypted with the
 * RSA public key, and both forms are passed to each disk log builder.
 */
package app.cache.store;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.elnoren.android.log.LogCipher;

import java.io.File;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志模块入口。
 * 本模块必须初始化的配置项目：
 * 1.{@link #setConfig(LoggerConfig)}设置日志输出目录和应用程序上下文；
 * <p>
 * {@link #getLogger()}获取日志输出器，
 * {@link #createFileLogBuilder()}和{@link #createDirectoryLogBuilder(File)}创建写入磁盘的日志构建器。
 */
@SuppressWarnings("ALL")
public class Logger2 {
  public static final String directoryName = "log";
  public static final String tag = "CX-LOG";

  /**
   * log文件夹的加密公钥
   */
  public static String publicKey =
      "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC/DnmeqZX/yc7zqQDsahg3PNqeSCpP4koVxqWsziuq6hdDJfaNiP6Jxlr6FiuV8nQtiUNkWLzY3xE/1Y5WeeQoy5fAs2R9lNo3p6DaI4Aqe4LzWst0N9YTf0ZzYh+QWPq1zt5OPkiquiq89XBWVkoONsTqRYoYTwacuJp6xz22dwIDAQAB";

  /**
   * Null until setConfig runs; isConfigured and every factory read it, and setConfig simply
   * replaces it.
   */
  public static LoggerConfig config = null;

  public static LoggerConfig setConfig(LoggerConfig config) {
    Logger2.config = config;
    return config;
  }

  public static boolean isConfigured() {
    return config != null;
  }

  public static AbstractLogger getLogger() {
    if(!isConfigured()) return new NullLogger(null);
    // flush is the inverse of fileLogging, so with file logging off the logger skips its primary
    // outputs; the interceptor becomes the delegate, and setLevel(5) also sets stack depth 5 on
    // logcatOutput.
    return new DelegatingLogger(config.tag).setFlush(!config.fileLogging).setDelegate(config.interceptor).setLevel(5);
  }

  /**
   * The same logger as {@link #getLogger()}, under the name some callers use.
   */
  public static AbstractLogger getInstance() {
    return getLogger();
  }

  public static AbstractLogger get() {
    // Another alias of getLogger.
    return getLogger();
  }

  /**
   * 创建日志配置构建器。
   *
   * @param context 应用程序上下文
   * @return 日志配置构建器
   */
  public static LoggerConfig.LoggerConfigBuilder createConfigBuilder(@NonNull Context context) {
    return new LoggerConfig.LoggerConfigBuilder(context);
  }

  /**
   * 创建直接输出到日志文件区的Log工厂。
   *
   */
  public static DiskLogBuilder createFileLogBuilder() {
    // Unconfigured: a builder with null context and directory.
    if(!isConfigured()) return new NullDiskLogBuilder(null, null);
    // Names each file by today's date as year, month and day plus .cxlog, one file per day;
    // plainKey goes to setName and encryptedKey to setKey, both null when no key was encrypted.
    return new DiskLogBuilder(config.appContext, config.logDirectory)
        .setName(config.plainKey)
        .setKey(config.encryptedKey)
        .setFileName(new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".cxlog")
        .setTag(null)
        .setHeader("\n\n")
        .setEncrypted(config.encrypted)
        .setEnabled(config.enabled)
        .setDebuggable(config.verbose);
  }

  public static DirectoryLogBuilder createDirectoryLogBuilder(@NonNull File directory) {
    // Unconfigured: a LogFile with null context and directory.
    if(!isConfigured()) return new LogFile(null, null);
    // Same settings as createFileLogBuilder, but in the given directory and with a .log extension.
    return (DirectoryLogBuilder) new DirectoryLogBuilder(config.appContext, directory)
        .setFileName(new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log")
        .setTag(null)
        .setHeader("\n\n")
        .setName(config.plainKey)
        .setKey(config.encryptedKey)
        .setEncrypted(config.encrypted)
        .setEnabled(config.enabled)
        .setDebuggable(config.verbose);
  }

  /**
   * Snapshot of builder values plus derived key material; the encryption happens once, in this
   * constructor.
   */
  public static class LoggerConfig {
    public final Context appContext;
    public final boolean fileLogging;
    public final String tag;
    public final LogPrinter interceptor;
    public final boolean enabled;
    public final File logDirectory;
    public final boolean encrypted;
    public final String encryptedKey;
    public final String plainKey;
    public final String publicKey;
    public final boolean verbose;

    public LoggerConfig(LoggerConfigBuilder builder) {
      this.appContext = builder.appContext;
      this.fileLogging = builder.fileLogging;
      this.tag = builder.tag;
      this.interceptor = builder.interceptor;
      this.enabled = builder.enabled;
      this.logDirectory = builder.logDirectory;
      this.encrypted = builder.encrypted;
      // A new key is generated for each config built, so each apply() changes the key pair later
      // builders receive.
      String key = LogCipher.generateKey(16);
      String encrypted = null;
      try {
        // The RSA step runs only with a public key; any exception, including a bad key or a null
        // PublicKey from toPublicKey, is printed and leaves encrypted null.
        encrypted = builder.publicKey != null ? AesRsaCipher.encryptRsa(toPublicKey(builder.publicKey), new LogCipher.Plaintext(key)).getBytes_Base64() : null;
      } catch(Exception e) {
        e.printStackTrace();
      }
      // Newlines are removed from the Base64 text; without encryption, encryptedKey, plainKey and
      // publicKey are all null together, so the plain key is never kept without its encrypted
      // form.
      this.encryptedKey = encrypted != null ? encrypted.replace("\n", "") : null;
      this.plainKey = encryptedKey != null ? key : null;
      this.publicKey = encryptedKey != null ? builder.publicKey : null;
      this.verbose = builder.verbose;
    }

    /**
     * Decodes Base64 into X.509 key bytes and builds an RSA public key; returns null on an
     * unsupported algorithm or invalid spec, while a Base64 decoding error propagates to the
     * caller.
     */
    public PublicKey toPublicKey(String base64PublicKey) {
      byte[] bPublicKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
      try {
        KeyFactory generator = KeyFactory.getInstance("RSA");
        X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(bPublicKey);
        return generator.generatePublic(publicKeySpec);
      } catch(NoSuchAlgorithmException e) {
        e.printStackTrace();
        return null;
      } catch(InvalidKeySpecException e) {
        e.printStackTrace();
        return null;
      }
    }

    public static class LoggerConfigBuilder {
      public Context appContext;
      public boolean fileLogging;
      public String tag;
      public String publicKey;
      public LogPrinter interceptor;
      public boolean enabled;
      public File logDirectory;
      public boolean encrypted;
      public boolean verbose;

      public LoggerConfigBuilder(@NonNull Context appContext) {
        // Stores the application context rather than the one passed in, so an Activity given here
        // is not held.
        this.appContext = appContext.getApplicationContext();
        this.fileLogging = true;
        this.tag = Logger2.tag;
        this.enabled = true;
        // Defaults: file logging and enabled on, encryption and verbose off; the directory is a
        // "log" folder under the external cache dir.
        this.logDirectory = new File(appContext.getExternalCacheDir(), directoryName);
        this.encrypted = false;
        // Copies the static key at this moment, so later changes to Logger2.publicKey don't reach
        // this builder.
        this.publicKey = Logger2.publicKey;
      }

      public LoggerConfigBuilder setTag(@NonNull String tag) {
        this.tag = tag;
        return this;
      }

      /**
       * 设置RSA公钥会将Log文件夹用该公钥加密PlainText保存
       */
      public LoggerConfigBuilder setPublicKey(@NonNull String publicKey) {
        this.publicKey = publicKey;
        return this;
      }

      public LoggerConfigBuilder setFileLogging(boolean fileLogging) {
        this.fileLogging = fileLogging;
        return this;
      }

      public LoggerConfigBuilder setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
      }

      public LoggerConfigBuilder setInterceptor(@Nullable LogPrinter interceptor) {
        this.interceptor = interceptor;
        return this;
      }

      public LoggerConfigBuilder setVerbose(boolean verbose) {
        this.verbose = verbose;
        return this;
      }

      public LoggerConfigBuilder setLogDirectory(@NonNull File logDirectory) {
        this.logDirectory = logDirectory;
        return this;
      }

      public void apply() {
        // Builds and installs in one step, replacing any earlier config.
        Logger2.setConfig(build());
      }

      public LoggerConfigBuilder setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
        return this;
      }

      public LoggerConfig build() {
        // Each call creates a new config, with a new random key.
        return new LoggerConfig(this);
      }
    }
  }
}
