/*
 * Routes each log call by flags inherited from AbstractLogger. Unless flush is set, the call goes
 * to exactly one primary output: the delegate first, then fileOutput when buffering, otherwise
 * logcatOutput. Separately, when async is set, the same call is also copied to mirrorOutput. The
 * object-taking methods (put, append, replace, store, save) only build a message string and pass
 * it to the matching level method, so they follow the same routing. setLevel and those object
 * methods both write logcatOutput's stack depth, so whichever of them ran last decides it.
 */
package app.cache.store;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * {@link AbstractLogger}的默认实现。
 * <p>设置了代理时交给代理输出，否则按配置分发到内部输出，并可同时镜像输出。
 */
public class DelegatingLogger extends AbstractLogger {
  /**
   * Default primary output, used when there is no delegate and buffering is off; setLevel and the
   * object-taking methods set its stack depth.
   */
  public final CallerLogger logcatOutput;
  /**
   * Primary output while buffering is set and no delegate is present; setLevel passes it the
   * level.
   */
  public final FileLogger fileOutput;
  /**
   * Gets a copy of every call while async is set, whatever flush and delegate are.
   */
  public final LogcatLogger mirrorOutput;

  /**
   * All three outputs share this tag and are created once; the fields are final, so only their
   * settings can change later.
   */
  public DelegatingLogger(@NonNull String tag) {
    super(tag);
    logcatOutput = new CallerLogger(tag);
    fileOutput = new FileLogger(tag);
    mirrorOutput = new LogcatLogger(tag);
  }

  /**
   * Passes the same number to the base class, to logcatOutput as its stack depth and to fileOutput
   * as its level; mirrorOutput is not touched here. Returns this for chaining, as
   * Logger2.getLogger does with setLevel(5).
   */
  @Override
  public DelegatingLogger setLevel(int level) {
    super.setLevel(level);
    logcatOutput.setStackDepth(level);
    fileOutput.setLevel(level);
    return this;
  }

  @Override
  public void verbose(@Nullable String message) {
    // With flush set, nothing reaches the primary route; a non-null delegate takes precedence over
    // buffering, so fileOutput is reached only when there is no delegate.
    if(!flush) {
      if(delegate != null) delegate.verbose(message);
      else if(buffering) fileOutput.verbose(message);
      else logcatOutput.verbose(message);
    }
    // Checked apart from flush: with flush and async both set, only the mirror sees the message,
    // and with flush set and async cleared, the call is dropped entirely.
    if(async) {
      mirrorOutput.verbose(message);
    }
  }

  @Override
  public void v(@Nullable String tag, @Nullable String message) {
    // Tagged variant; the tag is passed unchanged to whichever output is chosen.
    if(!flush) {
      if(delegate != null) delegate.v(tag, message);
      else if(buffering) fileOutput.v(tag, message);
      else logcatOutput.v(tag, message);
    }
    if(async) {
      mirrorOutput.v(tag, message);
    }
  }

  @Override
  public void verbose(@Nullable String tag, @Nullable Throwable throwable) {
    // Throwable variant, routed the same way; a null tag or throwable is passed through as is.
    if(!flush) {
      if(delegate != null) delegate.verbose(tag, throwable);
      else if(buffering) fileOutput.verbose(tag, throwable);
      else logcatOutput.verbose(tag, throwable);
    }
    if(async) {
      mirrorOutput.verbose(tag, throwable);
    }
  }

  @Override
  public void verbose(@Nullable String tag, @Nullable String message, @Nullable Throwable throwable) {
    if(!flush) {
      if(delegate != null) delegate.verbose(tag, message, throwable);
      else if(buffering) fileOutput.verbose(tag, message, throwable);
      else logcatOutput.verbose(tag, message, throwable);
    }
    if(async) {
      mirrorOutput.verbose(tag, message, throwable);
    }
  }

  @Override
  public void d(@Nullable String message) {
    // Debug-level counterparts of the verbose methods, with identical routing.
    if(!flush) {
      if(delegate != null) delegate.d(message);
      else if(buffering) fileOutput.d(message);
      else logcatOutput.d(message);
    }
    if(async) {
      mirrorOutput.d(message);
    }
  }

  @Override
  public void d(@Nullable String tag, @Nullable String message) {
    if(!flush) {
      if(delegate != null) delegate.d(tag, message);
      else if(buffering) fileOutput.d(tag, message);
      else logcatOutput.d(tag, message);
    }
    if(async) {
      mirrorOutput.d(tag, message);
    }
  }

  @Override
  public void debug(@Nullable String tag, @Nullable Throwable throwable) {
    if(!flush) {
      if(delegate != null) delegate.debug(tag, throwable);
      else if(buffering) fileOutput.debug(tag, throwable);
      else logcatOutput.debug(tag, throwable);
    }
    if(async) {
      mirrorOutput.debug(tag, throwable);
    }
  }

  @Override
  public void d(@Nullable String tag, @Nullable String message, @Nullable Throwable throwable) {
    if(!flush) {
      if(delegate != null) delegate.d(tag, message, throwable);
      else if(buffering) fileOutput.d(tag, message, throwable);
      else logcatOutput.d(tag, message, throwable);
    }
    if(async) {
      mirrorOutput.d(tag, message, throwable);
    }
  }

  @Override
  public void info(@Nullable String message) {
    // Info-level counterparts, same routing.
    if(!flush) {
      if(delegate != null) delegate.info(message);
      else if(buffering) fileOutput.info(message);
      else logcatOutput.info(message);
    }
    if(async) {
      mirrorOutput.info(message);
    }
  }

  @Override
  public void i(@Nullable String tag, @Nullable String message) {
    if(!flush) {
      if(delegate != null) delegate.i(tag, message);
      else if(buffering) fileOutput.i(tag, message);
      else logcatOutput.i(tag, message);
    }
    if(async) {
      mirrorOutput.i(tag, message);
    }
  }

  @Override
  public void info(@Nullable String tag, @Nullable Throwable throwable) {
    if(!flush) {
      if(delegate != null) delegate.info(tag, throwable);
      else if(buffering) fileOutput.info(tag, throwable);
      else logcatOutput.info(tag, throwable);
    }
    if(async) {
      mirrorOutput.info(tag, throwable);
    }
  }

  @Override
  public void info(@Nullable String tag, @Nullable String message, @Nullable Throwable throwable) {
    if(!flush) {
      if(delegate != null) delegate.info(tag, message, throwable);
      else if(buffering) fileOutput.info(tag, message, throwable);
      else logcatOutput.info(tag, message, throwable);
    }
    if(async) {
      mirrorOutput.info(tag, message, throwable);
    }
  }

  @Override
  public void warn(@Nullable String message) {
    // Warn-level counterparts, same routing.
    if(!flush) {
      if(delegate != null) delegate.warn(message);
      else if(buffering) fileOutput.warn(message);
      else logcatOutput.warn(message);
    }
    if(async) {
      mirrorOutput.warn(message);
    }
  }

  @Override
  public void w(@Nullable String tag, @Nullable String message) {
    if(!flush) {
      if(delegate != null) delegate.w(tag, message);
      else if(buffering) fileOutput.w(tag, message);
      else logcatOutput.w(tag, message);
    }
    if(async) {
      mirrorOutput.w(tag, message);
    }
  }

  @Override
  public void warn(@Nullable String tag, @Nullable Throwable throwable) {
    if(!flush) {
      if(delegate != null) delegate.warn(tag, throwable);
      else if(buffering) fileOutput.warn(tag, throwable);
      else logcatOutput.warn(tag, throwable);
    }
    if(async) {
      mirrorOutput.warn(tag, throwable);
    }
  }

  @Override
  public void w(@Nullable String tag, @Nullable String message, @Nullable Throwable throwable) {
    if(!flush) {
      if(delegate != null) delegate.w(tag, message, throwable);
      else if(buffering) fileOutput.w(tag, message, throwable);
      else logcatOutput.w(tag, message, throwable);
    }
    if(async) {
      mirrorOutput.w(tag, message, throwable);
    }
  }

  @Override
  public void e(@Nullable String message) {
    // Error-level counterparts, same routing.
    if(!flush) {
      if(delegate != null) delegate.e(message);
      else if(buffering) fileOutput.e(message);
      else logcatOutput.e(message);
    }
    if(async) {
      mirrorOutput.e(message);
    }
  }

  @Override
  public void e(@Nullable String tag, @Nullable String message) {
    if(!flush) {
      if(delegate != null) delegate.e(tag, message);
      else if(buffering) fileOutput.e(tag, message);
      else logcatOutput.e(tag, message);
    }
    if(async) {
      mirrorOutput.e(tag, message);
    }
  }

  @Override
  public void error(@Nullable String tag, @Nullable Throwable throwable) {
    if(!flush) {
      if(delegate != null) delegate.error(tag, throwable);
      else if(buffering) fileOutput.error(tag, throwable);
      else logcatOutput.error(tag, throwable);
    }
    if(async) {
      mirrorOutput.error(tag, throwable);
    }
  }

  @Override
  public void e(@Nullable String tag, @Nullable String message, @Nullable Throwable throwable) {
    if(!flush) {
      if(delegate != null) delegate.e(tag, message, throwable);
      else if(buffering) fileOutput.e(tag, message, throwable);
      else logcatOutput.e(tag, message, throwable);
    }
    if(async) {
      mirrorOutput.e(tag, message, throwable);
    }
  }

  // 输出附带对象的日志：有序列化器时用它格式化对象，否则直接拼接对象
  @Override
  public <T> void put(@Nullable String message, @Nullable T object, @Nullable Serializer<T> serializer) {
    // Sets only logcatOutput's depth, to 6, before routing; the value stays after the call until
    // setLevel or another of these methods writes it again.
    logcatOutput.setStackDepth(6);
    // A given serializer is called even for a null object, so its own null handling decides the
    // text; ArrayFormatter and CollectionFormatter return an empty string, giving the message plus
    // a trailing newline.
    if(serializer != null) {
      verbose(message + "\n" + serializer.serialize(object));
    } else {
      // Without a serializer the object's string form goes on a new line and a null object adds
      // nothing: message "saved" with object 42 gives "saved\n42", with null just "saved". A null
      // message becomes the text "null" through concatenation.
      verbose(message + (object != null ? "\n" + object : ""));
    }
  }

  @Override
  public <T> void put(@Nullable String tag, @Nullable String message, @Nullable T object, @Nullable Serializer<T> serializer) {
    logcatOutput.setStackDepth(6);
    if(serializer != null) {
      // Tagged put also logs at verbose level, through v with the tag unchanged.
      v(tag, message + "\n" + serializer.serialize(object));
    } else {
      v(tag, message + (object != null ? "\n" + object : ""));
    }
  }

  @Override
  public <T> void append(@Nullable String message, @Nullable T object, @Nullable Serializer<T> serializer) {
    logcatOutput.setStackDepth(6);
    if(serializer != null) {
      // append maps to debug level; the message is built exactly as in put.
      d(message + "\n" + serializer.serialize(object));
    } else {
      d(message + (object != null ? "\n" + object : ""));
    }
  }

  @Override
  public <T> void append(@Nullable String tag, @Nullable String message, @Nullable T object, @Nullable Serializer<T> serializer) {
    logcatOutput.setStackDepth(6);
    if(serializer != null) {
      // Tagged append goes through d(tag, ...).
      d(tag, message + "\n" + serializer.serialize(object));
    } else {
      d(tag, message + (object != null ? "\n" + object : ""));
    }
  }

  @Override
  public <T> void replace(@Nullable String message, @Nullable T object, @Nullable Serializer<T> serializer) {
    logcatOutput.setStackDepth(6);
    if(serializer != null) {
      // replace maps to info level.
      info(message + "\n" + serializer.serialize(object));
    } else {
      info(message + (object != null ? "\n" + object : ""));
    }
  }

  @Override
  public <T> void replace(@Nullable String tag, @Nullable String message, @Nullable T object, @Nullable Serializer<T> serializer) {
    logcatOutput.setStackDepth(6);
    if(serializer != null) {
      // Tagged replace goes through i(tag, ...).
      i(tag, message + "\n" + serializer.serialize(object));
    } else {
      i(tag, message + (object != null ? "\n" + object : ""));
    }
  }

  @Override
  public <T> void store(@Nullable String message, @Nullable T object, @Nullable Serializer<T> serializer) {
    logcatOutput.setStackDepth(6);
    if(serializer != null) {
      // store maps to warn level.
      warn(message + "\n" + serializer.serialize(object));
    } else {
      warn(message + (object != null ? "\n" + object : ""));
    }
  }

  @Override
  public <T> void store(@Nullable String tag, @Nullable String message, @Nullable T object, @Nullable Serializer<T> serializer) {
    logcatOutput.setStackDepth(6);
    if(serializer != null) {
      // Tagged store goes through w(tag, ...).
      w(tag, message + "\n" + serializer.serialize(object));
    } else {
      w(tag, message + (object != null ? "\n" + object : ""));
    }
  }

  @Override
  public <T> void save(@Nullable String message, @Nullable T object, @Nullable Serializer<T> serializer) {
    logcatOutput.setStackDepth(6);
    if(serializer != null) {
      // save maps to error level.
      e(message + "\n" + serializer.serialize(object));
    } else {
      e(message + (object != null ? "\n" + object : ""));
    }
  }

  @Override
  public <T> void save(@Nullable String tag, @Nullable String message, @Nullable T object, @Nullable Serializer<T> serializer) {
    logcatOutput.setStackDepth(6);
    if(serializer != null) {
      // Tagged save uses e(tag, ...), the same method as a plain tagged error call.
      e(tag, message + "\n" + serializer.serialize(object));
    } else {
      e(tag, message + (object != null ? "\n" + object : ""));
    }
  }
}
