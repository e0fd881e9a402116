/*
 * Holds fixed logging constants; buildType follows the compile-time debug flag.
 */
package app.cache.store;

public final class LogConfig {
  //是否为调试构建
  public static final boolean debug = false;

  public static final String buildType = debug ? "debug" : "release";

  public static final String tag = "com.elnoren.android.log";
}
