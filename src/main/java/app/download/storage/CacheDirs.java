package app.download.storage;

import android.content.Context;
import android.support.annotation.NonNull;

import com.elnoren.android.file.FileDirectory;

import java.io.File;

/**
 * Directories of downloaded resources, under the app's external files directory (internal when
 * there is no external storage):
 * <ul>
 * <li>download/ — the root, which offline pages address by relative url;</li>
 * <li>download/chapters/ — unpacked chapters and resources, one folder per task id;</li>
 * <li>download/zip/ — downloaded packages, id.zip or the task's file name;</li>
 * <li>download/book/ — unpacked books, one folder per book.</li>
 * </ul>
 * The screens name these directories differently; each name below says which one it is.
 */
public class CacheDirs extends FileDirectory {

    public static final String ROOT_DIR = "download";
    public static final String CHAPTERS_DIR = "chapters";
    public static final String ZIP_DIR = "zip";
    public static final String BOOK_DIR = "book";

    public CacheDirs(@NonNull File directory) {
        super(directory);
    }

    private static CacheDirs create(@NonNull Context context, String child) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File directory = new File(base, ROOT_DIR);
        if (child != null) {
            directory = new File(directory, child);
        }
        // FileDirectory creates the directory when it is first read.
        return new CacheDirs(directory);
    }

    /** The root download directory. */
    public static CacheDirs getDefault(@NonNull Context context) {
        return create(context, null);
    }

    public static CacheDirs forDefault(@NonNull Context context) {
        return getDefault(context);
    }

    public static CacheDirs getOfflineDir(@NonNull Context context) {
        return getDefault(context);
    }

    /** The unpacked chapters, one folder per task id. */
    public static CacheDirs getChaptersDir(@NonNull Context context) {
        return create(context, CHAPTERS_DIR);
    }

    public static CacheDirs getChapterDir(@NonNull Context context) {
        return getChaptersDir(context);
    }

    public static CacheDirs forChapters(@NonNull Context context) {
        return getChaptersDir(context);
    }

    public static CacheDirs getChapterCache(@NonNull Context context) {
        return getChaptersDir(context);
    }

    public static CacheDirs getChapterOfflineDir(@NonNull Context context) {
        return getChaptersDir(context);
    }

    public static CacheDirs getUnzipDir(@NonNull Context context) {
        return getChaptersDir(context);
    }

    public static CacheDirs getTaskDir(@NonNull Context context) {
        return getChaptersDir(context);
    }

    public static CacheDirs taskCache(@NonNull Context context) {
        return getChaptersDir(context);
    }

    /** The downloaded packages. */
    public static CacheDirs getZipDir(@NonNull Context context) {
        return create(context, ZIP_DIR);
    }

    public static CacheDirs getDownloadsDir(@NonNull Context context) {
        return getZipDir(context);
    }

    public static CacheDirs zipCache(@NonNull Context context) {
        return getZipDir(context);
    }

    public static CacheDirs getArchiveCache(@NonNull Context context) {
        return getZipDir(context);
    }

    /** The unpacked books. */
    public static CacheDirs getBookDir(@NonNull Context context) {
        return create(context, BOOK_DIR);
    }

    public static CacheDirs bookCache(@NonNull Context context) {
        return getBookDir(context);
    }

    public static CacheDirs getUnpackCache(@NonNull Context context) {
        return getBookDir(context);
    }
}
