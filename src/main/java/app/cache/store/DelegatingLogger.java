package app.cache.store;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * {@link AbstractLogger}的默认实现。
 * <p>设置了代理时交给代理输出，否则按配置分发到内部输出，并可同时镜像输出。
 */
public class DelegatingLogger extends AbstractLogger {
  public final CallerLogger logcatOutput;
  public final FileLogger fileOutput;
  public final LogcatLogger mirrorOutput;

  public DelegatingLogger(@NonNull String tag) {
    super(tag);
    logcatOutput = new CallerLogger(tag);
    fileOutput = new FileLogger(tag);
    mirrorOutput = new LogcatLogger(tag);
  }

  /**
   * One level value drives both the caller stack depth and the file logger's level.
   */
  @Override
  public DelegatingLogger setLevel(int level) {
    super.setLevel(level);
    logcatOutput.setStackDepth(level);
    fileOutput.setLevel(level);
    return this;
  }

  /**
   * Flush turns off the main output; async only adds the mirror output, so both can run or
   * neither. In the main output, a delegate comes before buffering, and buffering before the
   * caller logger. Every level and overload below follows the same rule.
   */
  @Override
  public void v(@Nullable String message) {
    if(!flush) {
      if(delegate != null) delegate.v(message);
      else if(buffering) fileOutput.v(message);
      else logcatOutput.v(message);
    }
    if(async) {
      mirrorOutput.v(message);
    }
  }

  @Override
  public void v(@Nullable String tag, @Nullable String message) {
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
  public void v(@Nullable String tag, @Nullable Throwable throwable) {
    if(!flush) {
      if(delegate != null) delegate.v(tag, throwable);
      else if(buffering) fileOutput.v(tag, throwable);
      else logcatOutput.v(tag, throwable);
    }
    if(async) {
      mirrorOutput.v(tag, throwable);
    }
  }

  @Override
  public void v(@Nullable String tag, @Nullable String message, @Nullable Throwable throwable) {
    if(!flush) {
      if(delegate != null) delegate.v(tag, message, throwable);
      else if(buffering) fileOutput.v(tag, message, throwable);
      else logcatOutput.v(tag, message, throwable);
    }
    if(async) {
      mirrorOutput.v(tag, message, throwable);
    }
  }

  @Override
  public void d(@Nullable String message) {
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
  public void d(@Nullable String tag, @Nullable Throwable throwable) {
    if(!flush) {
      if(delegate != null) delegate.d(tag, throwable);
      else if(buffering) fileOutput.d(tag, throwable);
      else logcatOutput.d(tag, throwable);
    }
    if(async) {
      mirrorOutput.d(tag, throwable);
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
  public void i(@Nullable String message) {
    if(!flush) {
      if(delegate != null) delegate.i(message);
      else if(buffering) fileOutput.i(message);
      else logcatOutput.i(message);
    }
    if(async) {
      mirrorOutput.i(message);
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
  public void i(@Nullable String tag, @Nullable Throwable throwable) {
    if(!flush) {
      if(delegate != null) delegate.i(tag, throwable);
      else if(buffering) fileOutput.i(tag, throwable);
      else logcatOutput.i(tag, throwable);
    }
    if(async) {
      mirrorOutput.i(tag, throwable);
    }
  }

  @Override
  public void i(@Nullable String tag, @Nullable String message, @Nullable Throwable throwable) {
    if(!flush) {
      if(delegate != null) delegate.i(tag, message, throwable);
      else if(buffering) fileOutput.i(tag, message, throwable);
      else logcatOutput.i(tag, message, throwable);
    }
    if(async) {
      mirrorOutput.i(tag, message, throwable);
    }
  }

  @Override
  public void w(@Nullable String message) {
    if(!flush) {
      if(delegate != null) delegate.w(message);
      else if(buffering) fileOutput.w(message);
      else logcatOutput.w(message);
    }
    if(async) {
      mirrorOutput.w(message);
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
  public void w(@Nullable String tag, @Nullable Throwable throwable) {
    if(!flush) {
      if(delegate != null) delegate.w(tag, throwable);
      else if(buffering) fileOutput.w(tag, throwable);
      else logcatOutput.w(tag, throwable);
    }
    if(async) {
      mirrorOutput.w(tag, throwable);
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
  public void e(@Nullable String tag, @Nullable Throwable throwable) {
    if(!flush) {
      if(delegate != null) delegate.e(tag, throwable);
      else if(buffering) fileOutput.e(tag, throwable);
      else logcatOutput.e(tag, throwable);
    }
    if(async) {
      mirrorOutput.e(tag, throwable);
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
  public <T> void v(@Nullable String message, @Nullable T object, @Nullable Serializer<T> serializer) {
    setLevel(6);
    if(serializer != null) {
      v(message + "\n" + serializer.serialize(object));
    } else {
      v(message + (object != null ? "\n" + object : ""));
    }
  }

  @Override
  public <T> void v(@Nullable String tag, @Nullable String message, @Nullable T object, @Nullable Serializer<T> serializer) {
    setLevel(6);
    if(serializer != null) {
      v(tag, message + "\n" + serializer.serialize(object));
    } else {
      v(tag, message + (object != null ? "\n" + object : ""));
    }
  }

  @Override
  public <T> void d(@Nullable String message, @Nullable T object, @Nullable Serializer<T> serializer) {
    setLevel(6);
    if(serializer != null) {
      d(message + "\n" + serializer.serialize(object));
    } else {
      d(message + (object != null ? "\n" + object : ""));
    }
  }

  @Override
  public <T> void d(@Nullable String tag, @Nullable String message, @Nullable T object, @Nullable Serializer<T> serializer) {
    setLevel(6);
    if(serializer != null) {
      d(tag, message + "\n" + serializer.serialize(object));
    } else {
      d(tag, message + (object != null ? "\n" + object : ""));
    }
  }

  @Override
  public <T> void i(@Nullable String message, @Nullable T object, @Nullable Serializer<T> serializer) {
    setLevel(6);
    if(serializer != null) {
      i(message + "\n" + serializer.serialize(object));
    } else {
      i(message + (object != null ? "\n" + object : ""));
    }
  }

  @Override
  public <T> void i(@Nullable String tag, @Nullable String message, @Nullable T object, @Nullable Serializer<T> serializer) {
    setLevel(6);
    if(serializer != null) {
      i(tag, message + "\n" + serializer.serialize(object));
    } else {
      i(tag, message + (object != null ? "\n" + object : ""));
    }
  }

  @Override
  public <T> void w(@Nullable String message, @Nullable T object, @Nullable Serializer<T> serializer) {
    setLevel(6);
    if(serializer != null) {
      w(message + "\n" + serializer.serialize(object));
    } else {
      w(message + (object != null ? "\n" + object : ""));
    }
  }

  @Override
  public <T> void w(@Nullable String tag, @Nullable String message, @Nullable T object, @Nullable Serializer<T> serializer) {
    setLevel(6);
    if(serializer != null) {
      w(tag, message + "\n" + serializer.serialize(object));
    } else {
      w(tag, message + (object != null ? "\n" + object : ""));
    }
  }

  @Override
  public <T> void e(@Nullable String message, @Nullable T object, @Nullable Serializer<T> serializer) {
    setLevel(6);
    if(serializer != null) {
      e(message + "\n" + serializer.serialize(object));
    } else {
      e(message + (object != null ? "\n" + object : ""));
    }
  }

  @Override
  public <T> void e(@Nullable String tag, @Nullable String message, @Nullable T object, @Nullable Serializer<T> serializer) {
    setLevel(6);
    if(serializer != null) {
      e(tag, message + "\n" + serializer.serialize(object));
    } else {
      e(tag, message + (object != null ? "\n" + object : ""));
    }
  }
}
