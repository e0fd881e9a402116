/*
 * Static front end that sends level-specific messages either through Logger's pretty format or,
 * when prettyPrint is false, straight to android.util.Log with the caller's stack frame as a
 * prefix. The global tag and prettyPrint are shared static state that newPrettyBuilder reads, so
 * changing either rebuilds the single installed adapter. Each tagged call sets its tag on Logger,
 * logs, then sets the global tag back. Once disabled is true, every method returns at once, and no
 * method here sets it back to false.
 */
package app.cache.store;

import android.support.annotation.Nullable;
import android.util.Log;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

/**
 * Facade over the orhanobut logger.
 */
@Deprecated
public class LogHelper {

  public static final String DEFAULT_TAG = "CX-LOG";

  public static boolean disabled;
  public static String tag = DEFAULT_TAG;
  public static boolean prettyPrint = true;


  static {
    // Runs at class load with the defaults, prettyPrint true and DEFAULT_TAG.
    Logger.addLogAdapter(new AndroidLogAdapter(newPrettyBuilder().build()));
  }

  public static void setPrettyPrint(boolean prettyPrint) {
    LogHelper.prettyPrint = prettyPrint;

    // Clearing first keeps exactly one adapter installed; the strategy reads prettyPrint only when
    // it is built, so it has to be rebuilt.
    Logger.clearLogAdapters();
    Logger.addLogAdapter(new AndroidLogAdapter(newPrettyBuilder().build()));
  }

  /**
   * Disable printing logs.
   */
  public static void disable() {
    disabled = true;
  }

  /**
   * Send verbose info.
   *
   * @param tag  The message tag.
   * @param info The message to log.
   */
  public static void verbose(@Nullable String tag, @Nullable String info) {
    if (disabled) {
      return;
    }

    // A null tag falls back to the global tag.
    tag = tag != null ? tag : LogHelper.tag;

    if (prettyPrint) {
      Logger.t(tag);
      Logger.v(info);
      // Setting the global tag again after logging keeps the per-call tag from carrying over to
      // the next message.
      Logger.t(LogHelper.tag);
    } else {
      Log.v(tag, callerTag() + info);
    }
  }

  public static void setTag(@Nullable String tag) {
    // Null resets the tag to DEFAULT_TAG; the adapter is rebuilt because the strategy copies the
    // tag when it is built.
    LogHelper.tag = tag != null ? tag : DEFAULT_TAG;

    Logger.clearLogAdapters();
    Logger.addLogAdapter(new AndroidLogAdapter(newPrettyBuilder().build()));
  }

  /**
   * Send verbose information.
   *
   * @param info The info to log.
   */
  public static void verbose(@Nullable String info) {
    if (disabled) {
      return;
    }

    verbose(tag, info);
  }

  /**
   * Send warn information.
   *
   * @param info The info to log.
   */
  public static void warn(@Nullable String info) {
    if (disabled) {
      return;
    }
    warn(tag, info);
  }

  /**
   * Send xml info.
   *
   * @param xml The xml string to log.
   */
  public static void logXml(@Nullable String xml) {
    if (disabled) {
      return;
    }

    if (prettyPrint) {
      Logger.xml(xml);
    } else {
      // Without pretty printing, the XML goes out unformatted at debug level.
      debug(xml);
    }
  }

  /**
   * Send error info.
   *
   * @param info The error info to log.
   */
  public static void error(@Nullable String info) {
    if (disabled) {
      return;
    }
    error(tag, info);
  }

  /**
   * Send info info.
   *
   * @param tag  The message tag.
   * @param info The message to log.
   */
  public static void info(@Nullable String tag, @Nullable String info) {
    if (disabled) {
      return;
    }

    tag = tag != null ? tag : LogHelper.tag;

    if (prettyPrint) {
      Logger.t(tag);
      Logger.i(info);
      Logger.t(LogHelper.tag);
    } else {
      Log.i(tag, callerTag() + info);
    }
  }

  /**
   * Send info information.
   *
   * @param info The info to log.
   */
  public static void info(@Nullable String info) {
    if (disabled) {
      return;
    }

    info(tag, info);
  }

  public static PrettyFormatStrategy.Builder newPrettyBuilder() {
    // With prettyPrint false, no thread info and no method lines are shown.
    return PrettyFormatStrategy.newBuilder()
        .showThreadInfo(prettyPrint)
        .methodCount(prettyPrint ? 2 : 0)
        .methodOffset(0)
        .tag(tag);
  }

  /**
   * Send error info.
   *
   * @param tag  The message tag.
   * @param info The error info to log.
   */
  public static void error(@Nullable String tag, @Nullable String info) {
    if (disabled) {
      return;
    }

    tag = tag != null ? tag : LogHelper.tag;

    if (prettyPrint) {
      Logger.t(tag);
      Logger.e(info);
      Logger.t(LogHelper.tag);
    } else {
      Log.e(tag, callerTag() + info);
    }
  }

  /**
   * Send warn info.
   *
   * @param tag  The message tag.
   * @param info The warn info to log.
   */
  public static void warn(@Nullable String tag, @Nullable String info) {
    if (disabled) {
      return;
    }

    tag = tag != null ? tag : LogHelper.tag;

    if (prettyPrint) {
      Logger.t(tag);
      Logger.w(info);
      Logger.t(LogHelper.tag);
    } else {
      Log.w(tag, callerTag() + info);
    }
  }

  /**
   * Send json info.
   *
   * @param json The json string to log.
   */
  public static void logJson(@Nullable String json) {
    if (disabled) {
      return;
    }

    if (prettyPrint) {
      Logger.json(json);
    } else {
      debug(json);
    }
  }

  /**
   * Send debug information.
   *
   * @param info The info to log.
   */
  public static void debug(@Nullable String info) {
    if (disabled) {
      return;
    }
    debug(tag, info);
  }

  /**
   * The frame depth is fixed, so which frame is reported depends on how many LogHelper calls sit
   * above callerTag; for example, debug(info) adds one more frame than debug(tag, info).
   */
  public static String callerTag() {
    StringBuilder sb = new StringBuilder();
    sb.append("[").append(stackTraceAt(6)).append("]");

    return sb.toString();
  }

  /**
   * Send debug information.
   *
   * @param tag  The message tag.
   * @param info The info to log.
   */
  public static void debug(@Nullable String tag, @Nullable String info) {
    if (disabled) {
      return;
    }

    tag = tag != null ? tag : LogHelper.tag;

    if (prettyPrint) {
      Logger.t(tag);
      Logger.d(info);
      Logger.t(LogHelper.tag);
    } else {
      Log.d(tag, callerTag() + info);
    }
  }

  public static String stackTraceAt(int index) {
    try {

      final StackTraceElement[] ste = Thread.currentThread().getStackTrace();
      // Length must be at least index + 1 for ste[index] to exist; a short stack or any Throwable
      // yields an empty string, making the prefix "[]".
      if (ste != null && ste.length >= index + 1) {
        return ste[index].toString();
      } else {
        return "";
      }
    } catch (Throwable t) {
      return "";
    }
  }
}
