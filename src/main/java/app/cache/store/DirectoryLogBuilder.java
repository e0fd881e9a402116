/*
 * Narrows the disk log builder to a directory target: appendPath moves the directory into nested
 * subfolders, and the overridden setters return this subclass so calls chain.
 */
package app.cache.store;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;

public class DirectoryLogBuilder extends DiskLogBuilder {

  /**
   * 创建目录日志构建器
   *
   * @param context 应用程序上下文
   * @param file    日志目录
   */
  public DirectoryLogBuilder(@NonNull Context context, @NonNull File file) {
    super(context, file);
  }

  public DirectoryLogBuilder appendPath(@Nullable String... names) {
    // Does nothing when names or directory is null; otherwise directory becomes ensureDirectory's
    // result.
    if(names != null && directory != null) directory = LogDirectories.ensureDirectory(directory, names);
    return this;
  }

  @Override
  public DirectoryLogBuilder setFileName(@NonNull String name) {
    super.setFileName(name);
    return this;
  }

  @Override
  public DirectoryLogBuilder setMaxBytes(long maxBytes) {
    super.setMaxBytes(maxBytes);
    return this;
  }
}
