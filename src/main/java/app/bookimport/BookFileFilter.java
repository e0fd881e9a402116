/*
 * Accepts directories, plus EPUB, PDZX and PDF files under maxFileSize, for the book scan; TXT
 * files must also exceed 50 KiB.
 */
package app.bookimport;

import java.io.File;
import java.io.FileFilter;

/**
 * 书籍扫描用的
 */
public class BookFileFilter implements FileFilter {
    /**
     * 最大文件大小
     */
    public long maxFileSize = 50 * 1024 * 1024;

    @Override
    public boolean accept(File file) {
        if (file.isFile() && file.length() < maxFileSize) {
            if (FileTypeChecker.isEpub(file)) {
                return true;
            } else if (FileTypeChecker.isPdzx(file)) {
                return true;
            } else if (FileTypeChecker.isPdf(file)) {
                return true;
            } else if (FileTypeChecker.isTxt(file) && file.length() > 50 * 1024) {//txt大于50k
                return true;
            }
        } else if (file.isDirectory()) {
            return true;
        }
        return false;
    }
}
