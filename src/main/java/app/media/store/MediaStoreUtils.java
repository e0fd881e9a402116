/*
 * Saves local files, content Uris and bitmaps into the shared Pictures or Movies collections of
 * the media store, and reads media-store rows into typed column objects. A save that gets past its
 * input checks takes one of two paths. On Android Q and later it inserts a pending row under a
 * relative path, streams the bytes into that row's Uri and then clears the pending flag, deleting
 * the inserted row if a later step throws. On older releases it copies into a public directory on
 * external storage and inserts a row that points at the file's absolute path. The four query
 * methods run a content query on the shared TaskExecutor, build one column object per row through
 * createColumns, fill it through readColumns, apply the optional MediaFilter and post the list to
 * a LiveData. The static subDirectory value is shared by every save and decides the folder under
 * Pictures or Movies.
 */
package app.media.store;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.elnoren.android.file.UriFile;
import com.elnoren.files.AudioColumns;
import com.elnoren.files.FileColumns;
import com.elnoren.files.ImageColumns;
import com.elnoren.files.MediaColumns;
import com.elnoren.files.VideoColumns;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.file.util.FileUtils2;
import app.file.util.MimeTypes;
import media.filter.MediaFilter;
import app.base2.task.TaskExecutor;
import app.base2.task.TaskCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("TryFinallyCanBeTryWithResources")
@NBSInstrumented
public class MediaStoreUtils {

    /**
     * These top-level public folders are used by every save. On Q and later they prefix
     * RELATIVE_PATH, and on older releases they are passed to getExternalStoragePublicDirectory,
     * so changing one moves both paths at once.
     */
    public static final String picturesDirectory = Environment.DIRECTORY_PICTURES;
    public static final String moviesDirectory = Environment.DIRECTORY_MOVIES;

    /**
     * Sets the folder name placed under Pictures or Movies for all later saves in the process.
     * Passing null restores the package-name default applied by getSubDirectory. The value is a
     * plain static field with no synchronization, and each save reads it at the moment it builds
     * its path.
     */
    public static void setSubDirectory(@Nullable String subDirectory) {
        MediaStoreUtils.subDirectory = subDirectory;
    }

    /**
     * Copies a local video file into the shared Movies/<subDirectory> collection and returns the
     * new media-store Uri. It returns null when the source is missing, is a directory, or any step
     * fails. When outputName is given, it replaces the source's name as the stored display name or
     * file name. The method makes blocking copies and content-provider calls, so callers must run
     * it off the main thread.
     */
    @Nullable
    @WorkerThread
    public static Uri saveVideo(@NonNull Context context, @NonNull File sourceFile, @Nullable String outputName) {
        // Rejecting a missing source or a directory up front lets both branches below assume a
        // path that exists and is not a directory.
        if (!sourceFile.exists() || sourceFile.isDirectory()) {
            return null;
        }
        // From Q on, scoped storage restricts direct file writes to shared folders, so this branch
        // writes through the content resolver instead of a file path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri insertUri = null;
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, outputName != null ? outputName : sourceFile.getName());
                // The MIME lookup gets a file Uri built from outputName when one is passed. A name
                // such as clip.mp4 therefore decides the type, rather than the source file's own
                // name.
                String mime = MimeTypes.getMimeType(context, Uri.fromFile(outputName != null ? new File(outputName) : sourceFile));
                values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
                // With subDirectory unset and package app.demo, this becomes Movies/app.demo.
                // RELATIVE_PATH is only honoured from Q on, which is why it appears only in this
                // branch.
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, moviesDirectory + File.separator + getSubDirectory(context));
                // IS_PENDING set to 1 hides the new row from other apps while bytes are still
                // being written. It must be in the insert values so the entry never shows up
                // half-written.
                values.put(MediaStore.MediaColumns.IS_PENDING, 1);

                ContentResolver resolver = context.getApplicationContext().getContentResolver();
                // insert returns the Uri of the new, still empty row, and the copy below writes
                // into it.
                insertUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

                FileUtils2.copyFileToUri(context, sourceFile, insertUri);

                // Clearing the values first makes the update change only the pending flag. The
                // name and path the provider assigned at insert are left untouched.
                values.clear();
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                resolver.update(insertUri, values, null, null);

                return insertUri;
            } catch (Exception e) {
                e.printStackTrace();
                // A row left behind after a failed copy would be an empty pending entry, so
                // deleting it undoes the insert. insertUri is still null when the failure happened
                // before or during insert, and then nothing is deleted.
                if (insertUri != null) {
                    try {
                        context.getContentResolver().delete(insertUri, null, null);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
            return null;
        }
        try {
            // On older releases the file lands in <public Movies>/<subDirectory>. The result of
            // mkdirs is ignored, so a directory that cannot be created is not reported at this
            // step.
            File dir = new File(Environment.getExternalStoragePublicDirectory(moviesDirectory), getSubDirectory(context));
            if (!dir.exists()) {
                //noinspection ResultOfMethodCallIgnored
                dir.mkdirs();
            }
            File dstFile = new File(dir, outputName != null ? outputName : sourceFile.getName());
            // When the target already exists, the copy goes to the File returned by uniqueFile
            // instead. The row inserted below records that path.
            if (dstFile.exists()) {
                dstFile = FileUtils2.uniqueFile(dstFile);
            }
            FileUtils2.copyFileOrDirectory(sourceFile, dstFile);

            //通知系统
            ContentValues values = new ContentValues();
            // The row points at the copied file through DATA, its absolute path, which is how
            // media rows locate files before scoped storage. DATE_TAKEN is the save time in
            // milliseconds, not the recording time.
            values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Video.Media.MIME_TYPE, MimeTypes.getMimeType(context, Uri.fromFile(sourceFile)));
            values.put(MediaStore.Video.Media.DATA, dstFile.getAbsolutePath());
            return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns at once with an empty LiveData and fills it later, from a background task, with
     * every audio row that passes filter. The projection is copied, so a caller that changes its
     * array after the call cannot affect the query. An empty array is treated like null, meaning
     * all columns. orderBy defaults to date_modified DESC, newest first. If the task fails, an
     * empty list is posted instead, so observers get a list in both outcomes.
     */
    @NonNull
    public static LiveData<ArrayList<AudioColumns>> queryAudios(@NonNull Context context, @Nullable String[] projections, @Nullable String orderBy, @Nullable MediaFilter filter) {
        MutableLiveData<ArrayList<AudioColumns>> liveData = new MutableLiveData<>();
        Context appContext = context.getApplicationContext();
        String[] realProjection = null;
        if (projections != null && projections.length != 0) {
            realProjection = Arrays.copyOf(projections, projections.length);
        }
        String[] finalRealProjection = realProjection;
        // The task captures appContext rather than the passed context, so a passed Activity is not
        // held by the background query.
        TaskExecutor.getInstance().submit(() -> {
            ArrayList<AudioColumns> result = new ArrayList<>();
            Cursor cursor = appContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, finalRealProjection, null, null, orderBy != null ? orderBy : "date_modified DESC");
            if (cursor != null) {
                String[] columnNames;
                // With an explicit projection, only those names are read from each row. Names the
                // cursor lacks get index -1 and are skipped by the readers. Without a projection,
                // every column the cursor returned is read.
                if (finalRealProjection != null) {
                    columnNames = Arrays.copyOf(finalRealProjection, finalRealProjection.length);
                } else {
                    columnNames = cursor.getColumnNames();
                }
                // An empty column list skips every row, giving an empty result rather than objects
                // with no fields filled.
                if (columnNames != null && columnNames.length != 0) {
                    while (cursor.moveToNext()) {
                        AudioColumns columns;
                        // Both branches pass VOLUME_EXTERNAL. It is only a fallback, used when
                        // createColumns finds no non-empty volume name in the row itself.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            columns = createColumns(cursor, AudioColumns.class, MediaStore.VOLUME_EXTERNAL);
                        } else {
                            columns = createColumns(cursor, AudioColumns.class, MediaStore.VOLUME_EXTERNAL);
                        }
                        readColumns(cursor, columnNames, columns);
                        boolean isMatched = true;
                        if (filter != null) {
                            // A null filter keeps every row. Otherwise the fully read column
                            // object is tested, so the filter can use any field that was in the
                            // projection.
                            isMatched = filter.matches(columns);
                        }
                        if (isMatched) {
                            result.add(columns);
                        }
                    }
                }
                cursor.close();
            }
            return result;
        }).subscribe(new TaskCallback<ArrayList<AudioColumns>>() {
            @Override
            public void onComplete(ArrayList<AudioColumns> result) {
                // postValue can be called from any thread and hands the value to observers on the
                // main thread. If several values are posted before delivery, only the latest is
                // kept.
                liveData.postValue(result);
            }

            @Override
            public void onError(Throwable throwable) {
                liveData.postValue(new ArrayList<>());
            }
        });
        return liveData;
    }

    /**
     * Same flow as queryAudios, but over the Files collection of the external volume, which holds
     * rows of every media type. Each row becomes a FileColumns whose Uri comes from
     * MediaStore.Files.getContentUri(volume, id).
     */
    @NonNull
    public static LiveData<ArrayList<FileColumns>> queryFiles(@NonNull Context context, @Nullable String[] projections, @Nullable String orderBy, @Nullable MediaFilter filter) {
        MutableLiveData<ArrayList<FileColumns>> liveData = new MutableLiveData<>();
        Context appContext = context.getApplicationContext();
        String[] realProjection = null;
        if (projections != null && projections.length != 0) {
            realProjection = Arrays.copyOf(projections, projections.length);
        }
        String[] finalRealProjection = realProjection;
        TaskExecutor.getInstance().submit(() -> {
            ArrayList<FileColumns> result = new ArrayList<>();
            // Both arms of the version check pass the same volume name, so every release queries
            // the external Files table.
            Cursor cursor = appContext.getContentResolver().query(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL) : MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL), finalRealProjection, null, null, orderBy != null ? orderBy : "date_modified DESC");
            if (cursor != null) {
                String[] columnNames;
                if (finalRealProjection != null) {
                    columnNames = Arrays.copyOf(finalRealProjection, finalRealProjection.length);
                } else {
                    columnNames = cursor.getColumnNames();
                }
                if (columnNames != null && columnNames.length != 0) {
                    while (cursor.moveToNext()) {
                        FileColumns columns;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            columns = createColumns(cursor, FileColumns.class, MediaStore.VOLUME_EXTERNAL);
                        } else {
                            columns = createColumns(cursor, FileColumns.class, MediaStore.VOLUME_EXTERNAL);
                        }
                        readColumns(cursor, columnNames, columns);
                        boolean isMatched = true;
                        if (filter != null) {
                            isMatched = filter.matches(columns);
                        }
                        if (isMatched) {
                            result.add(columns);
                        }
                    }
                }
                cursor.close();
            }
            return result;
        }).subscribe(new TaskCallback<ArrayList<FileColumns>>() {
            @Override
            public void onComplete(ArrayList<FileColumns> result) {
                liveData.postValue(result);
            }

            @Override
            public void onError(Throwable throwable) {
                liveData.postValue(new ArrayList<>());
            }
        });
        return liveData;
    }

    /**
     * Same flow as queryAudios, but over the Images collection. Each row becomes an ImageColumns
     * filled by readImageColumns through readColumns.
     */
    @NonNull
    public static LiveData<ArrayList<ImageColumns>> queryImages(@NonNull Context context, @Nullable String[] projections, @Nullable String orderBy, @Nullable MediaFilter filter) {
        MutableLiveData<ArrayList<ImageColumns>> liveData = new MutableLiveData<>();
        Context appContext = context.getApplicationContext();
        String[] realProjection = null;
        if (projections != null && projections.length != 0) {
            realProjection = Arrays.copyOf(projections, projections.length);
        }
        String[] finalRealProjection = realProjection;
        TaskExecutor.getInstance().submit(() -> {
            ArrayList<ImageColumns> result = new ArrayList<>();
            Cursor cursor = appContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, finalRealProjection, null, null, orderBy != null ? orderBy : "date_modified DESC");
            if (cursor != null) {
                String[] columnNames;
                if (finalRealProjection != null) {
                    columnNames = Arrays.copyOf(finalRealProjection, finalRealProjection.length);
                } else {
                    columnNames = cursor.getColumnNames();
                }
                if (columnNames != null && columnNames.length != 0) {
                    while (cursor.moveToNext()) {
                        ImageColumns columns;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            columns = createColumns(cursor, ImageColumns.class, MediaStore.VOLUME_EXTERNAL);
                        } else {
                            columns = createColumns(cursor, ImageColumns.class, MediaStore.VOLUME_EXTERNAL);
                        }
                        readColumns(cursor, columnNames, columns);
                        boolean isMatched = true;
                        if (filter != null) {
                            isMatched = filter.matches(columns);
                        }
                        if (isMatched) {
                            result.add(columns);
                        }
                    }
                }
                cursor.close();
            }
            return result;
        }).subscribe(new TaskCallback<ArrayList<ImageColumns>>() {
            @Override
            public void onComplete(ArrayList<ImageColumns> result) {
                liveData.postValue(result);
            }

            @Override
            public void onError(Throwable throwable) {
                liveData.postValue(new ArrayList<>());
            }
        });
        return liveData;
    }

    /**
     * Same flow as queryAudios, but over the Video collection. Each row becomes a VideoColumns
     * filled by readVideoColumns through readColumns.
     */
    @NonNull
    public static LiveData<ArrayList<VideoColumns>> queryVideos(@NonNull Context context, @Nullable String[] projections, @Nullable String orderBy, @Nullable MediaFilter filter) {
        MutableLiveData<ArrayList<VideoColumns>> liveData = new MutableLiveData<>();
        Context appContext = context.getApplicationContext();
        String[] realProjection = null;
        if (projections != null && projections.length != 0) {
            realProjection = Arrays.copyOf(projections, projections.length);
        }
        String[] finalRealProjection = realProjection;
        TaskExecutor.getInstance().submit(() -> {
            ArrayList<VideoColumns> result = new ArrayList<>();
            Cursor cursor = appContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, finalRealProjection, null, null, orderBy != null ? orderBy : "date_modified DESC");
            if (cursor != null) {
                String[] columnNames;
                if (finalRealProjection != null) {
                    columnNames = Arrays.copyOf(finalRealProjection, finalRealProjection.length);
                } else {
                    columnNames = cursor.getColumnNames();
                }
                if (columnNames != null && columnNames.length != 0) {
                    while (cursor.moveToNext()) {
                        VideoColumns columns;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            columns = createColumns(cursor, VideoColumns.class, MediaStore.VOLUME_EXTERNAL);
                        } else {
                            columns = createColumns(cursor, VideoColumns.class, MediaStore.VOLUME_EXTERNAL);
                        }
                        readColumns(cursor, columnNames, columns);
                        boolean isMatched = true;
                        if (filter != null) {
                            isMatched = filter.matches(columns);
                        }
                        if (isMatched) {
                            result.add(columns);
                        }
                    }
                }
                cursor.close();
            }
            return result;
        }).subscribe(new TaskCallback<ArrayList<VideoColumns>>() {
            @Override
            public void onComplete(ArrayList<VideoColumns> result) {
                liveData.postValue(result);
            }

            @Override
            public void onError(Throwable throwable) {
                liveData.postValue(new ArrayList<>());
            }
        });
        return liveData;
    }

    /**
     * Resolves the folder placed under Pictures or Movies: the static subDirectory when it is set,
     * otherwise the package name, for example app.demo.
     */
    public static String getSubDirectory(Context context) {
        return subDirectory != null ? subDirectory : context.getPackageName();
    }

    /**
     * Shared by every save method. It is public, so it can also be assigned directly instead of
     * through setSubDirectory.
     */
    public static String subDirectory;

    /**
     * Image counterpart of saveVideo(File). It makes the same checks and takes the same Q and
     * pre-Q paths, but targets Pictures/<subDirectory> and the Images collection. When name is
     * given, it overrides the stored display name and drives the MIME lookup. Returns null for a
     * missing source, a directory, or any failure.
     */
    @Nullable
    @WorkerThread
    public static Uri saveImage(@NonNull Context context, @NonNull File sourceFile, @Nullable String name) {
        if (!sourceFile.exists() || sourceFile.isDirectory()) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri insertUri = null;
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name != null ? name : sourceFile.getName());
                String mime = MimeTypes.getMimeType(context, Uri.fromFile(name != null ? new File(name) : sourceFile));
                values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, picturesDirectory + File.separator + getSubDirectory(context));
                values.put(MediaStore.MediaColumns.IS_PENDING, 1);

                ContentResolver resolver = context.getApplicationContext().getContentResolver();
                insertUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                // copyFileToUri writes into the pending row. A failure there lands in the catch
                // below, which deletes the row before returning null.
                FileUtils2.copyFileToUri(context, sourceFile, insertUri);

                values.clear();
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                resolver.update(insertUri, values, null, null);

                return insertUri;
            } catch (Exception e) {
                e.printStackTrace();
                if (insertUri != null) {
                    try {
                        context.getContentResolver().delete(insertUri, null, null);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
            return null;
        }
        try {
            // On older releases the image goes to <public Pictures>/<subDirectory>, and a name
            // clash is resolved through uniqueFile just as for videos.
            File dir = new File(Environment.getExternalStoragePublicDirectory(picturesDirectory), getSubDirectory(context));
            if (!dir.exists()) {
                //noinspection ResultOfMethodCallIgnored
                dir.mkdirs();
            }
            File dstFile = new File(dir, name != null ? name : sourceFile.getName());
            if (dstFile.exists()) {
                dstFile = FileUtils2.uniqueFile(dstFile);
            }
            FileUtils2.copyFileOrDirectory(sourceFile, dstFile);

            //通知系统
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Images.Media.MIME_TYPE, MimeTypes.getMimeType(context, Uri.fromFile(sourceFile)));
            values.put(MediaStore.Images.Media.DATA, dstFile.getAbsolutePath());
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Saves a video given by Uri. A Uri accepted by UriFile.isFileUri is treated as a path: its
     * getPath becomes the File handed to saveVideo(File), with no rename. A media-store video Uri
     * is copied under its existing display name. Any other Uri yields null without copying. The
     * display name comes from a query with MediaColumns.SIMPLE_PROJECTION, so a source row that
     * cannot be read also yields null.
     */
    @Nullable
    @WorkerThread
    public static Uri saveVideo(@NonNull Context context, @NonNull Uri sourceUri) {
        String fileName;
        String mime;
        if (UriFile.isFileUri(sourceUri)) {
            return saveVideo(context, new File(sourceUri.getPath()), null);
        } else if (UriFile.isMediaVideoUri(sourceUri)) {
            MediaColumns columns = queryMediaColumns(context, sourceUri, MediaColumns.SIMPLE_PROJECTION);
            if (columns != null) {
                fileName = columns.getDisplay_name();
                // The MIME type comes from the source Uri itself, since this overload has no
                // output name to derive it from.
                mime = MimeTypes.getMimeType(context, sourceUri);
            } else {
                return null;
            }
        } else {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri insertUri = null;
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, moviesDirectory + File.separator + getSubDirectory(context));
                values.put(MediaStore.MediaColumns.IS_PENDING, 1);

                ContentResolver resolver = context.getApplicationContext().getContentResolver();
                insertUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

                // If the copy from the source Uri into the pending row fails, the catch deletes
                // the half-written row, as in the File overload.
                FileUtils2.copyUriToUri(context, sourceUri, insertUri);

                values.clear();
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                resolver.update(insertUri, values, null, null);

                return insertUri;
            } catch (Exception e) {
                e.printStackTrace();
                if (insertUri != null) {
                    try {
                        context.getContentResolver().delete(insertUri, null, null);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
            return null;
        }
        try {
            File dir = new File(Environment.getExternalStoragePublicDirectory(moviesDirectory), getSubDirectory(context));
            if (!dir.exists()) {
                //noinspection ResultOfMethodCallIgnored
                dir.mkdirs();
            }
            // fileName is the source row's display name. On older releases it becomes the on-disk
            // name in the public Movies folder.
            File dstFile = new File(dir, fileName);
            // Like the File overload, an existing file is never overwritten. uniqueFile picks
            // another name, and the returned row points at that name.
            if (dstFile.exists()) {
                dstFile = FileUtils2.uniqueFile(dstFile);
            }
            FileUtils2.copyUriToFile(context, sourceUri, dstFile);

            //通知系统
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Images.Media.MIME_TYPE, mime);
            values.put(MediaStore.Images.Media.DATA, dstFile.getAbsolutePath());
            return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Encodes bitmap as JPEG at quality 95 into a new Pictures/<subDirectory> entry named by
     * FileUtils2.timestampFileName("jpg"), and returns the entry's Uri or null on failure. The
     * bitmap is only read here and is not recycled.
     */
    @Nullable
    @WorkerThread
    public static Uri saveBitmap(@NonNull Context context, @NonNull Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri insertUri = null;
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, FileUtils2.timestampFileName("jpg"));
                // The MIME type is fixed because the bytes written below are always JPEG, whatever
                // the bitmap's origin.
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, picturesDirectory + File.separator + getSubDirectory(context));
                values.put(MediaStore.MediaColumns.IS_PENDING, 1);

                ContentResolver resolver = context.getApplicationContext().getContentResolver();
                insertUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                ParcelFileDescriptor descriptor = null;
                FileOutputStream output = null;
                try {
                    // Mode "w" opens the pending row for writing. The stream wraps the
                    // descriptor's raw file descriptor, so compress writes straight into the
                    // media-store file.
                    descriptor = resolver.openFileDescriptor(insertUri, "w");
                    output = new FileOutputStream(descriptor.getFileDescriptor());
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, output);
                } finally {
                    if (output != null) {
                        try {
                            output.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (descriptor != null) {
                        try {
                            descriptor.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The pending flag is cleared only after both handles are closed, so the entry
                // becomes visible only once its bytes have been written out.
                values.clear();
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                resolver.update(insertUri, values, null, null);

                return insertUri;
            } catch (Exception e) {
                e.printStackTrace();
                if (insertUri != null) {
                    try {
                        context.getContentResolver().delete(insertUri, null, null);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
            return null;
        }
        try {
            File dir = new File(Environment.getExternalStoragePublicDirectory(picturesDirectory), getSubDirectory(context));
            if (!dir.exists()) {
                //noinspection ResultOfMethodCallIgnored
                dir.mkdirs();
            }
            // On older releases the timestamped name is placed directly in the public Pictures
            // folder, and the row inserted below points at it.
            File dstFile = new File(dir, FileUtils2.timestampFileName("jpg"));
            FileOutputStream output = null;
            try {
                output = new FileOutputStream(dstFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, output);
            } finally {
                if (output != null) {
                    try {
                        output.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            //通知系统
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.DATA, dstFile.getAbsolutePath());
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies the base media fields from the cursor's current row into columns, so the cursor must
     * already be positioned on a row. For each requested name it looks up the column. Names the
     * cursor lacks are skipped, as are names this switch does not list, so the same projection can
     * be passed to every reader. Each field has a fixed type: ids, sizes, dates and duration are
     * read as long; is_pending, bucket_id and orientation as int; all the rest as String.
     */
    public static void readMediaColumns(Cursor cursor, String[] projections, MediaColumns columns) {
        for (String projection : projections) {
            int columnIndex = cursor.getColumnIndex(projection);
            if (columnIndex != -1) {
                switch (projection) {
                    case "_id":
                        columns.set_id(cursor.getLong(columnIndex));
                        break;
                    case "_data":
                        columns.setData(cursor.getString(columnIndex));
                        break;
                    case "_size":
                        columns.setSize(cursor.getLong(columnIndex));
                        break;
                    case "_display_name":
                        columns.setDisplay_name(cursor.getString(columnIndex));
                        break;
                    case "title":
                        columns.setTitle(cursor.getString(columnIndex));
                        break;
                    case "date_added":
                        columns.setDate_added(cursor.getLong(columnIndex));
                        break;
                    case "date_modified":
                        columns.setDate_modified(cursor.getLong(columnIndex));
                        break;
                    case "datetaken":
                        columns.setDatetaken(cursor.getLong(columnIndex));
                        break;
                    case "mime_type":
                        columns.setMime_type(cursor.getString(columnIndex));
                        break;
                    case "is_pending":
                        columns.setIs_pending(cursor.getInt(columnIndex));
                        break;
                    case "date_expires":
                        columns.setDate_expires(cursor.getLong(columnIndex));
                        break;
                    case "owner_package_name":
                        columns.setOwner_package_name(cursor.getString(columnIndex));
                        break;
                    case "volume_name":
                        // volume_name is kept if already set. createColumns and queryMediaColumns
                        // fill it first, from the row or the Uri path, and the value they chose is
                        // the one the column object's Uri was built with.
                        if (columns.getVolume_name() == null) {
                            columns.setVolume_name(cursor.getString(columnIndex));
                        }
                        break;
                    case "relative_path":
                        columns.setRelative_path(cursor.getString(columnIndex));
                        break;
                    case "bucket_id":
                        columns.setBucket_id(cursor.getInt(columnIndex));
                        break;
                    case "bucket_display_name":
                        columns.setBucket_display_name(cursor.getString(columnIndex));
                        break;
                    case "document_id":
                        columns.setDocument_id(cursor.getString(columnIndex));
                        break;
                    case "instance_id":
                        columns.setInstance_id(cursor.getString(columnIndex));
                        break;
                    case "original_document_id":
                        columns.setOriginal_document_id(cursor.getString(columnIndex));
                        break;
                    case "duration":
                        columns.setDuration(cursor.getLong(columnIndex));
                        break;
                    case "orientation":
                        columns.setOrientation(cursor.getInt(columnIndex));
                        break;
                }
            }
        }
    }

    /**
     * Saves an image given by Uri. A Uri accepted by isFileUri goes to saveImage(File). A
     * media-store image Uri is copied as is, under its display name and MIME type. Any other Uri
     * is opened, decoded to a Bitmap and re-encoded as JPEG by saveBitmap, so its original format
     * is not kept. Everything runs inside one try, so an error while opening the stream also
     * returns null.
     */
    @Nullable
    @WorkerThread
    public static Uri saveImage(@NonNull Context context, @NonNull Uri sourceUri) {
        try {
            String fileName;
            String mime;
            if (UriFile.isFileUri(sourceUri)) {
                return saveImage(context, new File(sourceUri.getPath()), null);
            } else if (UriFile.isMediaImageUri(sourceUri)) {
                MediaColumns columns = queryMediaColumns(context, sourceUri, MediaColumns.SIMPLE_PROJECTION);
                if (columns != null) {
                    fileName = columns.getDisplay_name();
                    mime = MimeTypes.getMimeType(context, sourceUri);
                } else {
                    return null;
                }
            } else {//其他 Uri 解码为 bitmap 后保存为 jpg
                // Only this branch re-encodes the image. The source's name is not carried over,
                // because saveBitmap names the new entry by timestamp.
                return saveBitmap(context, NBSBitmapFactoryInstrumentation.decodeStream(context.getContentResolver().openInputStream(sourceUri)));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Uri insertUri = null;
                try {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, picturesDirectory + File.separator + getSubDirectory(context));
                    values.put(MediaStore.MediaColumns.IS_PENDING, 1);

                    ContentResolver resolver = context.getApplicationContext().getContentResolver();
                    insertUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    // A failure during this copy is caught by the inner catch, which deletes the
                    // pending row and returns null. The outer catch handles failures that happen
                    // before this branch.
                    FileUtils2.copyUriToUri(context, sourceUri, insertUri);

                    values.clear();
                    values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    resolver.update(insertUri, values, null, null);

                    return insertUri;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (insertUri != null) {
                        try {
                            context.getContentResolver().delete(insertUri, null, null);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                return null;
            }
            File dir = new File(Environment.getExternalStoragePublicDirectory(picturesDirectory), getSubDirectory(context));
            if (!dir.exists()) {
                //noinspection ResultOfMethodCallIgnored
                dir.mkdirs();
            }
            // On older releases the source's display name becomes the file name in <public
            // Pictures>/<subDirectory>.
            File dstFile = new File(dir, fileName);
            FileUtils2.copyUriToFile(context, sourceUri, dstFile);

            //通知系统
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Images.Media.MIME_TYPE, mime);
            values.put(MediaStore.Images.Media.DATA, dstFile.getAbsolutePath());
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends MediaColumns> T createColumns(Cursor cursor, Class<T> tClass, String volumeName) {
        long _id = 0;
        int _idColumnIndex = cursor.getColumnIndex("_id");
        if (_idColumnIndex != -1) {
            _id = cursor.getLong(_idColumnIndex);
        }

        String _volumeName = null;
        // From Q on, the row's volume_name column is read. Before Q, the lookup uses the
        // VOLUME_EXTERNAL constant as the column name. When the column is absent, null or empty,
        // the volumeName argument is used instead.
        int _volumeNameColumnIndex = cursor.getColumnIndex(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaStore.MediaColumns.VOLUME_NAME : MediaStore.VOLUME_EXTERNAL);
        if (_volumeNameColumnIndex != -1) {
            _volumeName = cursor.getString(_volumeNameColumnIndex);
        }
        if (_volumeName == null || _volumeName.length() == 0) {
            _volumeName = volumeName;
        }

        MediaColumns columns;
        // isAssignableFrom also lets subclasses of the four column types through. The checks run
        // in order, so a class related to more than one of them takes the first match.
        if (AudioColumns.class.isAssignableFrom(tClass)) {
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUri(_volumeName), _id);
            columns = new AudioColumns(uri);
        } else if (ImageColumns.class.isAssignableFrom(tClass)) {
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.getContentUri(_volumeName), _id);
            columns = new ImageColumns(uri);
        } else if (VideoColumns.class.isAssignableFrom(tClass)) {
            Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.getContentUri(_volumeName), _id);
            columns = new VideoColumns(uri);
        } else if (FileColumns.class.isAssignableFrom(tClass)) {
            Uri uri = MediaStore.Files.getContentUri(_volumeName, _id);
            columns = new FileColumns(uri);
        } else {
            throw new RuntimeException("创建 MediaColumns 失败: " + tClass.getName());
        }

        // The _id and volume set here are the ones the Uri was built from. Because of this,
        // readMediaColumns later keeps this volume name, and it can only rewrite _id from the same
        // column with the same value.
        columns.set_id(_id);
        columns.setVolume_name(_volumeName);

        return (T) columns;
    }

    /**
     * Reads the first row behind a media-store Uri into a column object whose type follows the Uri
     * kind. The kinds are tested in the order audio, file, image, video, with plain MediaColumns
     * as the fallback. Returns null for a Uri that isMediaUri rejects, a null cursor, or an empty
     * result. projection may be null; the reader then uses whatever columns the cursor returned.
     */
    @Nullable
    public static MediaColumns queryMediaColumns(@NonNull Context context, @NonNull Uri uri, @Nullable String[] projection) {
        if (UriFile.isMediaUri(uri)) {
            Context appContext = context.getApplicationContext();
            Cursor cursor = appContext.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToNext()) {
                        MediaColumns columns;
                        if (UriFile.isMediaAudioUri(uri)) {
                            columns = new AudioColumns(uri);
                        } else if (UriFile.isMediaFileUri(uri)) {
                            columns = new FileColumns(uri);
                        } else if (UriFile.isMediaImageUri(uri)) {
                            columns = new ImageColumns(uri);
                        } else if (UriFile.isMediaVideoUri(uri)) {
                            columns = new VideoColumns(uri);
                        } else {
                            columns = new MediaColumns(uri);
                        }
                        List<String> pathSegments = uri.getPathSegments();
                        if (pathSegments != null && pathSegments.size() > 0) {
                            columns.setVolume_name(pathSegments.get(0));
                        }
                        readColumns(cursor, cursor.getColumnNames(), columns);
                        return columns;
                    }
                } finally {
                    // Closing in finally releases the cursor both on the early return and when
                    // reading throws.
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Dispatches on the runtime type of columns to the matching reader. Each reader first fills
     * the shared fields through readMediaColumns and then adds its own. ImageColumns is tested
     * first and the base reader is the fallback, so a new column subclass needs its own branch
     * here, or only its base fields will be read.
     */
    public static void readColumns(Cursor cursor, String[] projections, MediaColumns columns) {
        if (columns instanceof ImageColumns) {
            readImageColumns(cursor, projections, (ImageColumns) columns);
        } else if (columns instanceof AudioColumns) {
            readAudioColumns(cursor, projections, (AudioColumns) columns);
        } else if (columns instanceof VideoColumns) {
            readVideoColumns(cursor, projections, (VideoColumns) columns);
        } else if (columns instanceof FileColumns) {
            readFileColumns(cursor, projections, (FileColumns) columns);
        } else {
            readMediaColumns(cursor, projections, columns);
        }
    }

    /**
     * Adds the audio-only fields after the base ones. Flags such as is_music are read as int,
     * while title_key, artist_key and album_key are read as String. album_id is read with
     * getString, whereas artist_id uses getInt.
     */
    public static void readAudioColumns(Cursor cursor, String[] projections, AudioColumns columns) {
        readMediaColumns(cursor, projections, columns);
        for (String projection : projections) {
            int columnIndex = cursor.getColumnIndex(projection);
            if (columnIndex != -1) {
                switch (projection) {
                    case "title_key":
                        columns.setTitle_key(cursor.getString(columnIndex));
                        break;
                    case "bookmark":
                        columns.setBookmark(cursor.getInt(columnIndex));
                        break;
                    case "artist_id":
                        columns.setArtist_id(cursor.getInt(columnIndex));
                        break;
                    case "artist":
                        columns.setArtist(cursor.getString(columnIndex));
                        break;
                    case "artist_key":
                        columns.setArtist_key(cursor.getString(columnIndex));
                        break;
                    case "composer":
                        columns.setComposer(cursor.getString(columnIndex));
                        break;
                    case "album_id":
                        columns.setAlbum_id(cursor.getString(columnIndex));
                        break;
                    case "album":
                        columns.setAlbum(cursor.getString(columnIndex));
                        break;
                    case "album_key":
                        columns.setAlbum_key(cursor.getString(columnIndex));
                        break;
                    case "track":
                        columns.setTrack(cursor.getInt(columnIndex));
                        break;
                    case "year":
                        columns.setYear(cursor.getInt(columnIndex));
                        break;
                    case "is_music":
                        columns.setIs_music(cursor.getInt(columnIndex));
                        break;
                    case "is_podcast":
                        columns.setIs_podcast(cursor.getInt(columnIndex));
                        break;
                    case "is_ringtone":
                        columns.setIs_ringtone(cursor.getInt(columnIndex));
                        break;
                    case "is_alarm":
                        columns.setIs_alarm(cursor.getInt(columnIndex));
                        break;
                    case "is_notification":
                        columns.setIs_notification(cursor.getInt(columnIndex));
                        break;
                    case "is_audiobook":
                        columns.setIs_audiobook(cursor.getInt(columnIndex));
                        break;
                }
            }
        }
    }

    /**
     * Adds width, height and isprivate as int and description as String, after the base fields.
     * Names that appear in both lists, such as title, are left to readMediaColumns.
     */
    public static void readImageColumns(Cursor cursor, String[] projections, ImageColumns columns) {
        readMediaColumns(cursor, projections, columns);
        for (String projection : projections) {
            int columnIndex = cursor.getColumnIndex(projection);
            if (columnIndex != -1) {
                switch (projection) {
                    case "width":
                        columns.setWidth(cursor.getInt(columnIndex));
                        break;
                    case "height":
                        columns.setHeight(cursor.getInt(columnIndex));
                        break;
                    case "description":
                        columns.setDescription(cursor.getString(columnIndex));
                        break;
                    case "isprivate":
                        columns.setIsprivate(cursor.getInt(columnIndex));
                        break;
                }
            }
        }
    }

    /**
     * Adds the video fields after the base ones. The isprivate column goes to setIs_private here,
     * unlike setIsprivate in the image reader. bookmark is read as long here, whereas the audio
     * reader reads it as int.
     */
    public static void readVideoColumns(Cursor cursor, String[] projections, VideoColumns columns) {
        readMediaColumns(cursor, projections, columns);
        for (String projection : projections) {
            int columnIndex = cursor.getColumnIndex(projection);
            if (columnIndex != -1) {
                switch (projection) {
                    case "width":
                        columns.setWidth(cursor.getInt(columnIndex));
                        break;
                    case "height":
                        columns.setHeight(cursor.getInt(columnIndex));
                        break;
                    case "artist":
                        columns.setArtist(cursor.getString(columnIndex));
                        break;
                    case "album":
                        columns.setAlbum(cursor.getString(columnIndex));
                        break;
                    case "resolution":
                        columns.setResolution(cursor.getString(columnIndex));
                        break;
                    case "description":
                        columns.setDescription(cursor.getString(columnIndex));
                        break;
                    case "isprivate":
                        columns.setIs_private(cursor.getInt(columnIndex));
                        break;
                    case "tags":
                        columns.setTags(cursor.getString(columnIndex));
                        break;
                    case "category":
                        columns.setCategory(cursor.getString(columnIndex));
                        break;
                    case "language":
                        columns.setLanguage(cursor.getString(columnIndex));
                        break;
                    case "bookmark":
                        columns.setBookmark(cursor.getLong(columnIndex));
                        break;
                }
            }
        }
    }

    /**
     * Adds parent and media_type as int. mime_type and title are also handled by readMediaColumns,
     * so they are read twice from the same column and end with the same value.
     */
    public static void readFileColumns(Cursor cursor, String[] projections, FileColumns columns) {
        readMediaColumns(cursor, projections, columns);
        for (String projection : projections) {
            int columnIndex = cursor.getColumnIndex(projection);
            if (columnIndex != -1) {
                switch (projection) {
                    case "parent":
                        columns.setParent(cursor.getInt(columnIndex));
                        break;
                    case "media_type":
                        columns.setMedia_type(cursor.getInt(columnIndex));
                        break;
                    case "mime_type":
                        columns.setMime_type(cursor.getString(columnIndex));
                        break;
                    case "title":
                        columns.setTitle(cursor.getString(columnIndex));
                        break;
                }
            }
        }
    }
}
