/*
 * Deletes a file, or a directory tree given by path, depth-first, and stops at the first entry
 * that fails to delete. A directory is removed itself only when deleteSelf is true, so
 * deletePath(path) empties a folder but keeps it. A path that does not exist counts as done and
 * returns true.
 */
package app.screenrecord;

import android.text.TextUtils;

import java.io.File;

// ==================== 文件工具 ====================

public class FileUtils2 {


  public static boolean deletePath(String path) {
    return deletePath(path, false);
  }

  public static boolean deletePath(String path, boolean deleteSelf) {
    if (TextUtils.isEmpty(path)) {
      return false;
    }
    File file = new File(path);
    if (!file.exists()) {
      return true;
    }
    return deleteRecursive(file, deleteSelf);
  }

  public static boolean deleteRecursive(File file, boolean deleteSelf) {

    if (file == null) {
      return false;
    }
    boolean success = false;
    if (file.isDirectory()) {
      File[] children = file.listFiles();
      if (children.length > 0) {
        for (int i = 0; i < children.length; i++) {
          // Children always get deleteSelf true so nested folders go too; the result is that of
          // the last delete, so an empty directory kept with deleteSelf false returns false.
          success = deleteRecursive(children[i], true);
          if (!success) {
            return false;
          }
        }
      }
      if (deleteSelf) {
        success = file.delete();
      }
    } else {
      success = file.delete();
    }

    return success;
  }
}
