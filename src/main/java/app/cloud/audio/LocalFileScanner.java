/*
 * Finds book files on the device's external media store and keeps them in a process-wide list.
 * getInstance creates the singleton once and stores the ContentResolver of the first context it is
 * given. scanLocalFiles reads every file row, skips paths that no longer exist, and keeps the
 * files the helper accepts as books.
 */
package app.cloud.audio;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.elnoren.mobile.dalnetia.bean.ImportFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalFileScanner {
    private static Context context;
    /**
     * Created once under the lock; later calls return the same instance and ignore their context
     * argument.
     */
    private static LocalFileScanner INSTANCE = null;
    private static ContentResolver contentResolver;
    private static Object lock = new Object();
    /**
     * Static cache that scanLocalFiles returns itself, so every caller shares this one list for
     * the life of the process.
     */
    private static List<ImportFileInfo> scannedFiles = new ArrayList<>();

    public static LocalFileScanner getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (lock) {
                if (INSTANCE == null) {
                    INSTANCE = new LocalFileScanner();
                    LocalFileScanner.context = context;
                    contentResolver = context.getApplicationContext().getContentResolver();
                }
            }
        }
        return INSTANCE;
    }

    public List<ImportFileInfo> scanLocalFiles() {
        // A scan runs only while the cache is empty. An empty result is scanned again on the next
        // call, and a non-empty one is never refreshed.
        if (scannedFiles.isEmpty()) {
            Cursor cursor = null;
            try {
                Uri fileUri = MediaStore.Files.getContentUri("external");
                String columns[] = new String[]{
                        MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
                        MediaStore.Files.FileColumns.SIZE,
                };
                // No selection is given, so every file row is read. A null cursor makes the next
                // line throw; the catch absorbs it and the list stays empty.
                cursor = contentResolver.query(fileUri, columns, null, null, null);
                int pathColumn = cursor.getColumnIndex(columns[1]);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(pathColumn);
                    File parent = new File(path);
                    if (!parent.exists()) {
                        continue;
                    }
                    boolean isBook = DalneTiaFileHelper.isBookFile(parent);
                    if (isBook) {
                        ImportFileInfo importFileInfo = new ImportFileInfo(parent.getAbsolutePath());
                        importFileInfo.setType(0);
                        scannedFiles.add(importFileInfo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
        return scannedFiles;
    }
}
