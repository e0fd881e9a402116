/*
 * Loads MediaStore rows for audio, images, videos or all files into typed MediaColumns objects and
 * returns them through LiveData. Each query method copies the projection and runs the
 * ContentResolver query on a new background thread. For every cursor row it calls createColumns to
 * build an object with its id, volume and content Uri, then fillColumns to copy the remaining
 * columns into it. An optional MediaColumnFilter decides which rows are kept, and the finished
 * list is delivered with postValue when the thread's work ends. queryByUri does the same work
 * synchronously, for one media Uri, on the calling thread.
 */
package app.files;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elnoren.files.AudioColumns;
import com.elnoren.files.FileColumns;
import com.elnoren.files.ImageColumns;
import com.elnoren.files.MediaColumns;
import com.elnoren.files.UriFile;
import com.elnoren.files.VideoColumns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Only static helpers and no fields, so concurrent queries each keep their own list and LiveData.
 */
public class MediaQueries {
    /**
     * Returns a new LiveData at once, with no value yet. The list arrives later from the
     * background thread, so callers must observe it rather than read getValue right after the
     * call.
     */
    @NonNull
    public static LiveData<ArrayList<AudioColumns>> queryAudio(
            @NonNull Context context,
            @Nullable String[] projection,
            @Nullable String sortOrder,
            @Nullable MediaColumnFilter filter) {
        MutableLiveData<ArrayList<AudioColumns>> data = new MutableLiveData<>();

        // The thread keeps a reference to the application context rather than to the context that
        // was passed in.
        Context appContext = context.getApplicationContext();
        // A null projection and an empty one both become null, which makes the resolver return
        // every column. A non-empty projection is copied, so later changes to the caller's array
        // cannot affect the query.
        String[] columns = null;
        if (projection != null && projection.length != 0) {
            columns = Arrays.copyOf(projection, projection.length);
        }
        // The lambda can only capture effectively final locals, so the conditionally assigned
        // array is bound again here.
        String[] finalColumns = columns;

        // A new thread is started for each call. postValue hands the result to the main thread for
        // observers.
        new Thread(() -> {
            ArrayList<AudioColumns> arrayList = new ArrayList<>();

            try {
                // Queries the external audio table with no selection. A null sortOrder becomes
                // "date_modified DESC", which puts the newest rows first; any other string is used
                // as the ORDER BY clause as given.
                Cursor cursor = appContext
                        .getContentResolver()
                        .query(
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                finalColumns,
                                null,
                                null,
                                (sortOrder == null ? MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC" : sortOrder)
                        );

                // A null cursor leaves the list empty, and that empty list is still posted below.
                if (cursor != null) {
                    // cs holds the column names to copy: the requested projection, or every column
                    // the cursor returned when none was given. For example, projection
                    // {"_id","title"} gives those two names, while null gives all columns of the
                    // audio table.
                    String[] cs = null;
                    if (finalColumns != null) {
                        cs = Arrays.copyOf(finalColumns, finalColumns.length);
                    } else {
                        cs = cursor.getColumnNames();
                    }

                    // With no column names there is nothing to copy, so no rows are added.
                    if (cs != null && cs.length != 0) {
                        while (cursor.moveToNext()) {
                            // createColumns reads _id and the volume to build the item's content
                            // Uri. fillColumns then copies the columns in cs onto that same item.
                            AudioColumns audioColumns =
                                    createColumns(
                                            cursor,
                                            AudioColumns.class,
                                            "external"
                                    );

                            fillColumns(cursor, cs, audioColumns);

                            // A null filter keeps every row; otherwise a row is kept only when
                            // accept returns true.
                            boolean shouldAccept = true;
                            if (filter != null) {
                                shouldAccept = filter.accept(audioColumns);
                            }
                            if (shouldAccept) {
                                arrayList.add(audioColumns);
                            }
                        }
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                // Any exception, such as a SecurityException without storage permission or an SQL
                // error from a bad sort column, is printed and swallowed. Rows collected before
                // the failure are still posted.
                e.printStackTrace();
            }

            // Reached on every path, so each call posts one list, which may be empty.
            data.postValue(arrayList);
        }).start();

        return data;
    }

    /**
     * Same flow as queryAudio, but over the generic files table of the external volume, and it
     * builds FileColumns items.
     */
    @NonNull
    public static LiveData<ArrayList<FileColumns>> queryFiles(
            @NonNull Context context,
            @Nullable String[] projection,
            @Nullable String sortOrder,
            @Nullable MediaColumnFilter filter) {
        MutableLiveData<ArrayList<FileColumns>> data = new MutableLiveData<>();

        Context appContext = context.getApplicationContext();
        String[] columns = null;
        if (projection != null && projection.length != 0) {
            columns = Arrays.copyOf(projection, projection.length);
        }
        String[] finalColumns = columns;

        new Thread(() -> {
            ArrayList<FileColumns> arrayList = new ArrayList<>();

            try {
                // The files Uri of the "external" volume covers every indexed file, not just one
                // media type.
                Cursor cursor = appContext
                        .getContentResolver()
                        .query(
                                MediaStore.Files.getContentUri("external"),
                                finalColumns,
                                null,
                                null,
                                (sortOrder == null ? MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC" : sortOrder)
                        );

                if (cursor != null) {
                    String[] cs = null;
                    if (finalColumns != null) {
                        cs = Arrays.copyOf(finalColumns, finalColumns.length);
                    } else {
                        cs = cursor.getColumnNames();
                    }

                    if (cs != null && cs.length != 0) {
                        while (cursor.moveToNext()) {
                            // Rows become FileColumns, so fillColumns sends them to
                            // fillFileColumns, which also reads parent and media_type.
                            FileColumns fileColumns =
                                    createColumns(
                                            cursor,
                                            FileColumns.class,
                                            "external"
                                    );

                            fillColumns(cursor, cs, fileColumns);

                            boolean shouldAccept = true;
                            if (filter != null) {
                                shouldAccept = filter.accept(fileColumns);
                            }
                            if (shouldAccept) {
                                arrayList.add(fileColumns);
                            }
                        }
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            data.postValue(arrayList);
        }).start();

        return data;
    }

    /**
     * Same flow as queryAudio, over the external images table. It produces ImageColumns, whose
     * fill step also reads width, height, description and isprivate.
     */
    @NonNull
    public static LiveData<ArrayList<ImageColumns>> queryImages(
            @NonNull Context context,
            @Nullable String[] projection,
            @Nullable String sortOrder,
            @Nullable MediaColumnFilter filter) {
        MutableLiveData<ArrayList<ImageColumns>> data = new MutableLiveData<>();

        Context appContext = context.getApplicationContext();
        String[] columns = null;
        if (projection != null && projection.length != 0) {
            columns = Arrays.copyOf(projection, projection.length);
        }
        String[] finalColumns = columns;

        new Thread(() -> {
            ArrayList<ImageColumns> arrayList = new ArrayList<>();

            try {
                // The default sort uses the date_modified name taken from the files constants,
                // which the images table also has.
                Cursor cursor = appContext
                        .getContentResolver()
                        .query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                finalColumns,
                                null,
                                null,
                                (sortOrder == null ? MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC" : sortOrder)
                        );

                if (cursor != null) {
                    String[] cs = null;
                    if (finalColumns != null) {
                        cs = Arrays.copyOf(finalColumns, finalColumns.length);
                    } else {
                        cs = cursor.getColumnNames();
                    }

                    if (cs != null && cs.length != 0) {
                        while (cursor.moveToNext()) {
                            ImageColumns imageColumns =
                                    createColumns(
                                            cursor,
                                            ImageColumns.class,
                                            "external"
                                    );

                            fillColumns(cursor, cs, imageColumns);

                            boolean shouldAccept = true;
                            if (filter != null) {
                                shouldAccept = filter.accept(imageColumns);
                            }
                            if (shouldAccept) {
                                arrayList.add(imageColumns);
                            }
                        }
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            data.postValue(arrayList);
        }).start();

        return data;
    }

    /**
     * Same flow as queryAudio, over the external video table, producing VideoColumns items.
     */
    @NonNull
    public static LiveData<ArrayList<VideoColumns>> queryVideos(
            @NonNull Context context,
            @Nullable String[] projection,
            @Nullable String sortOrder,
            @Nullable MediaColumnFilter filter) {
        MutableLiveData<ArrayList<VideoColumns>> data = new MutableLiveData<>();

        Context appContext = context.getApplicationContext();
        String[] columns = null;
        if (projection != null && projection.length != 0) {
            columns = Arrays.copyOf(projection, projection.length);
        }
        String[] finalColumns = columns;

        new Thread(() -> {
            ArrayList<VideoColumns> arrayList = new ArrayList<>();

            try {
                Cursor cursor = appContext
                        .getContentResolver()
                        .query(
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                finalColumns,
                                null,
                                null,
                                (sortOrder == null ? MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC" : sortOrder)
                        );

                if (cursor != null) {
                    String[] cs = null;
                    if (finalColumns != null) {
                        cs = Arrays.copyOf(finalColumns, finalColumns.length);
                    } else {
                        cs = cursor.getColumnNames();
                    }

                    if (cs != null && cs.length != 0) {
                        while (cursor.moveToNext()) {
                            // Rows become VideoColumns, which fillVideoColumns fills with extra
                            // fields such as resolution, tags and bookmark.
                            VideoColumns videoColumns =
                                    createColumns(
                                            cursor,
                                            VideoColumns.class,
                                            "external"
                                    );

                            fillColumns(cursor, cs, videoColumns);

                            boolean shouldAccept = true;
                            if (filter != null) {
                                shouldAccept = filter.accept(videoColumns);
                            }
                            if (shouldAccept) {
                                arrayList.add(videoColumns);
                            }
                        }
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            data.postValue(arrayList);
        }).start();

        return data;
    }

    /**
     * Builds an empty item of the requested type whose Uri points at the cursor's current row, so
     * the caller must already have moved onto a row. The type is chosen with isAssignableFrom in
     * the order audio, image, video, file. Only _id and volume_name are set here; fillColumns
     * supplies the rest.
     */
    public static <T extends MediaColumns> T createColumns(Cursor cursor, Class<T> clazz, String volumeName) {
        // Without an _id column the id stays 0, and the built Uri ends in /0.
        long id = 0;
        int indexId = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
        if (indexId != -1) {
            id = cursor.getLong(indexId);
        }

        // vn starts as the caller's volume name. It is replaced by the row's own value when that
        // column exists and is not empty.
        String vn = volumeName;
        // From Android Q the name looked up is volume_name; before Q it is the
        // MediaStore.VOLUME_EXTERNAL constant. When the cursor has no column of that name,
        // indexVolume is -1 and the default is kept.
        int indexVolume = cursor.getColumnIndex(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? MediaStore.Files.FileColumns.VOLUME_NAME
                : MediaStore.VOLUME_EXTERNAL);
        if (indexVolume != -1) {
            vn = cursor.getString(indexVolume);
        }
        // A null or empty value from the cursor falls back to volumeName.
        if (TextUtils.isEmpty(vn)) {
            vn = volumeName;
        }

        MediaColumns mediaColumns = null;

        if (AudioColumns.class.isAssignableFrom(clazz)) {
            Uri uri = ContentUris.withAppendedId(
                    MediaStore.Audio.Media.getContentUri(vn),
                    id
            );

            mediaColumns = new AudioColumns(uri);
        } else if (ImageColumns.class.isAssignableFrom(clazz)) {
            Uri uri = ContentUris.withAppendedId(
                    MediaStore.Images.Media.getContentUri(vn),
                    id
            );

            mediaColumns = new ImageColumns(uri);
        } else if (VideoColumns.class.isAssignableFrom(clazz)) {
            Uri uri = ContentUris.withAppendedId(
                    MediaStore.Video.Media.getContentUri(vn),
                    id
            );

            mediaColumns = new VideoColumns(uri);
        } else if (FileColumns.class.isAssignableFrom(clazz)) {
            Uri uri = MediaStore.Files.getContentUri(vn, id);

            mediaColumns = new FileColumns(uri);
        } else {
            // Reached for any class that is none of the four handled types; the message names that
            // class.
            throw new RuntimeException("创建 MediaColumns 失败: " + clazz.getName());
        }

        // Set here so the id and volume are present even when the projection leaves those columns
        // out.
        mediaColumns.set_id(id);
        mediaColumns.setVolume_name(vn);

        return (T) mediaColumns;
    }

    /**
     * Copies the columns shared by every media type from the current row into mediaColumns. Names
     * not listed in the switch, or missing from the cursor, are skipped. Each type-specific fill
     * method calls this first, then reads its own columns.
     */
    public static void fillCommonColumns(Cursor cursor, String[] columns, MediaColumns mediaColumns) {
        for (String column : columns) {
            int indexColumn = cursor.getColumnIndex(column);
            // getColumnIndex gives -1 for a name the cursor lacks, such as a projection entry this
            // table does not have.
            if (indexColumn == -1) {
                continue;
            }

            // Case labels must be compile-time constants, so MediaStore constants and literal
            // names both work. Each case uses the cursor getter that matches its setter's type.
            switch (column) {
                case MediaStore.MediaColumns._ID:
                    mediaColumns.set_id(cursor.getLong(indexColumn));
                    break;
                case MediaStore.MediaColumns.DATA:
                    mediaColumns.setData(cursor.getString(indexColumn));
                    break;
                case MediaStore.MediaColumns.SIZE:
                    mediaColumns.setSize(cursor.getLong(indexColumn));
                    break;
                case MediaStore.MediaColumns.DISPLAY_NAME:
                    mediaColumns.setDisplay_name(cursor.getString(indexColumn));
                    break;
                case MediaStore.MediaColumns.TITLE:
                    mediaColumns.setTitle(cursor.getString(indexColumn));
                    break;
                case "date_added":
                    mediaColumns.setDate_added(cursor.getLong(indexColumn));
                    break;
                case "date_modified":
                    mediaColumns.setDate_modified(cursor.getLong(indexColumn));
                    break;
                case "datetaken":
                    mediaColumns.setDatetaken(cursor.getLong(indexColumn));
                    break;
                case "mime_type":
                    mediaColumns.setMime_type(cursor.getString(indexColumn));
                    break;
                case "is_pending":
                    mediaColumns.setIs_pending(cursor.getInt(indexColumn));
                    break;
                case "date_expires":
                    mediaColumns.setDate_expires(cursor.getLong(indexColumn));
                    break;
                case "owner_package_name":
                    mediaColumns.setOwner_package_name(cursor.getString(indexColumn));
                    break;
                // A volume that is already set, by createColumns or from the Uri in queryByUri,
                // takes precedence over this column.
                case "volume_name": {
                    if (mediaColumns.getVolume_name() == null) {
                        mediaColumns.setVolume_name(cursor.getString(indexColumn));
                    }
                    break;
                }
                case "relative_path":
                    mediaColumns.setRelative_path(cursor.getString(indexColumn));
                    break;
                case "bucket_id":
                    mediaColumns.setBucket_id(cursor.getInt(indexColumn));
                    break;
                case "bucket_display_name":
                    mediaColumns.setBucket_display_name(cursor.getString(indexColumn));
                    break;
                case "document_id":
                    mediaColumns.setDocument_id(cursor.getString(indexColumn));
                    break;
                case "instance_id":
                    mediaColumns.setInstance_id(cursor.getString(indexColumn));
                    break;
                case "original_document_id":
                    mediaColumns.setOriginal_document_id(cursor.getString(indexColumn));
                    break;
                case MediaStore.MediaColumns.DURATION:
                    mediaColumns.setDuration(cursor.getLong(indexColumn));
                    break;
                case "orientation":
                    mediaColumns.setOrientation(cursor.getInt(indexColumn));
                    break;
            }
        }
    }

    /**
     * Loads one media item synchronously on the calling thread. Returns null when the Uri is not a
     * media Uri, the resolver gives no cursor, or the cursor has no row. Otherwise the item's type
     * follows the Uri kind, checked as audio, file, image, then video, with plain MediaColumns as
     * the fallback.
     */
    @Nullable
    public static MediaColumns queryByUri(@NonNull Context context, @NonNull Uri uri, @Nullable String[] projection) {
        MediaColumns mediaColumns = null;

        if (!UriFile.isMediaUri(uri)) {
            return mediaColumns;
        }

        Context appContext = context.getApplicationContext();
        // The projection is passed through unchanged, so null returns all columns. No selection or
        // sort order is applied.
        Cursor cursor = appContext
                .getContentResolver()
                .query(
                        uri,
                        projection,
                        null,
                        null,
                        null
                );

        if (cursor == null) {
            return mediaColumns;
        }

        try {
            // Only the first row is read; any further rows are ignored.
            if (cursor.moveToNext()) {
                if (UriFile.isMediaAudioUri(uri)) {
                    mediaColumns = new AudioColumns(uri);
                } else if (UriFile.isMediaFileUri(uri)) {
                    mediaColumns = new FileColumns(uri);
                } else if (UriFile.isMediaImageUri(uri)) {
                    mediaColumns = new ImageColumns(uri);
                } else if (UriFile.isMediaVideoUri(uri)) {
                    mediaColumns = new VideoColumns(uri);
                } else {
                    mediaColumns = new MediaColumns(uri);
                }

                List<String> segments = uri.getPathSegments();
                if (segments != null && segments.size() > 0) {
                    mediaColumns.setVolume_name(segments.get(0));
                }

                // Copies every column the cursor returned. Because volume_name is already set from
                // the Uri, the row's volume_name column does not replace it.
                fillColumns(cursor, cursor.getColumnNames(), mediaColumns);
            }
        } finally {
            // Closing in finally releases the cursor even when building or filling the item
            // throws.
            cursor.close();
        }

        return mediaColumns;
    }

    /**
     * Sends the item to the fill method for its runtime type, tested with instanceof in the order
     * image, audio, video, file. Any other MediaColumns gets only the common columns, and each
     * branch runs fillCommonColumns exactly once.
     */
    public static void fillColumns(Cursor cursor, String[] columns, MediaColumns mediaColumns) {
        if (mediaColumns instanceof ImageColumns) {
            fillImageColumns(cursor, columns, (ImageColumns) mediaColumns);
        } else if (mediaColumns instanceof AudioColumns) {
            fillAudioColumns(cursor, columns, (AudioColumns) mediaColumns);
        } else if (mediaColumns instanceof VideoColumns) {
            fillVideoColumns(cursor, columns, (VideoColumns) mediaColumns);
        } else if (mediaColumns instanceof FileColumns) {
            fillFileColumns(cursor, columns, (FileColumns) mediaColumns);
        } else {
            fillCommonColumns(cursor, columns, mediaColumns);
        }
    }

    /**
     * Copies the common columns first. A second pass over the same names then sets audio-only
     * fields, and names matching neither pass are ignored. album_id is read as a string, while
     * artist_id is read with getInt.
     */
    public static void fillAudioColumns(Cursor cursor, String[] columns, AudioColumns audioColumns) {
        fillCommonColumns(cursor, columns, audioColumns);
        for (String column : columns) {
            int indexColumn = cursor.getColumnIndex(column);
            if (indexColumn == -1) {
                continue;
            }

            switch (column) {
                case "title_key":
                    audioColumns.setTitle_key(cursor.getString(indexColumn));
                    break;
                case "bookmark":
                    audioColumns.setBookmark(cursor.getInt(indexColumn));
                    break;
                case "artist_id":
                    audioColumns.setArtist_id(cursor.getInt(indexColumn));
                    break;
                case "artist":
                    audioColumns.setArtist(cursor.getString(indexColumn));
                    break;
                case "artist_key":
                    audioColumns.setArtist_key(cursor.getString(indexColumn));
                    break;
                case "composer":
                    audioColumns.setComposer(cursor.getString(indexColumn));
                    break;
                case "album_id":
                    audioColumns.setAlbum_id(cursor.getString(indexColumn));
                    break;
                case "album":
                    audioColumns.setAlbum(cursor.getString(indexColumn));
                    break;
                case "album_key":
                    audioColumns.setAlbum_key(cursor.getString(indexColumn));
                    break;
                case "track":
                    audioColumns.setTrack(cursor.getInt(indexColumn));
                    break;
                case "year":
                    audioColumns.setYear(cursor.getInt(indexColumn));
                    break;
                case "is_music":
                    audioColumns.setIs_music(cursor.getInt(indexColumn));
                    break;
                case "is_podcast":
                    audioColumns.setIs_podcast(cursor.getInt(indexColumn));
                    break;
                case "is_ringtone":
                    audioColumns.setIs_ringtone(cursor.getInt(indexColumn));
                    break;
                case "is_alarm":
                    audioColumns.setIs_alarm(cursor.getInt(indexColumn));
                    break;
                case "is_notification":
                    audioColumns.setIs_notification(cursor.getInt(indexColumn));
                    break;
                case "is_audiobook":
                    audioColumns.setIs_audiobook(cursor.getInt(indexColumn));
                    break;
            }
        }
    }

    /**
     * Common columns first, then the image width, height, description and isprivate flag.
     */
    public static void fillImageColumns(Cursor cursor, String[] columns, ImageColumns imageColumns) {
        fillCommonColumns(cursor, columns, imageColumns);
        for (String column : columns) {
            int indexColumn = cursor.getColumnIndex(column);
            if (indexColumn == -1) {
                continue;
            }

            switch (column) {
                case "width":
                    imageColumns.setWidth(cursor.getInt(indexColumn));
                    break;
                case "height":
                    imageColumns.setHeight(cursor.getInt(indexColumn));
                    break;
                case "description":
                    imageColumns.setDescription(cursor.getString(indexColumn));
                    break;
                case "isprivate":
                    imageColumns.setIsprivate(cursor.getInt(indexColumn));
                    break;
            }
        }
    }

    /**
     * Common columns first, then video-only fields. Here isprivate goes to setIs_private, and
     * bookmark is read as a long, while fillAudioColumns reads it as an int.
     */
    public static void fillVideoColumns(Cursor cursor, String[] columns, VideoColumns videoColumns) {
        fillCommonColumns(cursor, columns, videoColumns);
        for (String column : columns) {
            int indexColumn = cursor.getColumnIndex(column);
            if (indexColumn == -1) {
                continue;
            }

            switch (column) {
                case "width":
                    videoColumns.setWidth(cursor.getInt(indexColumn));
                    break;
                case "height":
                    videoColumns.setHeight(cursor.getInt(indexColumn));
                    break;
                case "artist":
                    videoColumns.setArtist(cursor.getString(indexColumn));
                    break;
                case "album":
                    videoColumns.setAlbum(cursor.getString(indexColumn));
                    break;
                case "resolution":
                    videoColumns.setResolution(cursor.getString(indexColumn));
                    break;
                case "description":
                    videoColumns.setDescription(cursor.getString(indexColumn));
                    break;
                case "isprivate":
                    videoColumns.setIs_private(cursor.getInt(indexColumn));
                    break;
                case "tags":
                    videoColumns.setTags(cursor.getString(indexColumn));
                    break;
                case "category":
                    videoColumns.setCategory(cursor.getString(indexColumn));
                    break;
                case "language":
                    videoColumns.setLanguage(cursor.getString(indexColumn));
                    break;
                case "bookmark":
                    videoColumns.setBookmark(cursor.getLong(indexColumn));
                    break;
            }
        }
    }

    /**
     * Common columns first, then parent and media_type. mime_type and title are also read here,
     * from the same cursor columns the common pass used.
     */
    public static void fillFileColumns(Cursor cursor, String[] columns, FileColumns fileColumns) {
        fillCommonColumns(cursor, columns, fileColumns);
        for (String column : columns) {
            int indexColumn = cursor.getColumnIndex(column);
            if (indexColumn == -1) {
                continue;
            }

            switch (column) {
                case "parent":
                    fileColumns.setParent(cursor.getInt(indexColumn));
                    break;
                case "mime_type":
                    fileColumns.setMime_type(cursor.getString(indexColumn));
                    break;
                case "title":
                    fileColumns.setTitle(cursor.getString(indexColumn));
                    break;
                case "media_type":
                    fileColumns.setMedia_type(cursor.getInt(indexColumn));
                    break;
            }
        }
    }
}
