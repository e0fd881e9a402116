/*
 * Reads the device media store for images and videos, turns each cursor row into an Album, and
 * groups the results into per-bucket AlbumFolders. buildAlbumFolders is the entry point: it runs
 * the image query, the video query or both, sorts everything newest first, and groups the albums
 * by parent bucket id in first-seen order. It then appends a catch-all folder with id "-1". The
 * column helpers fall back to defaults when a projection lacks a column, so the same row-mapping
 * code serves both projections. A failing query prints its error and returns whatever albums were
 * collected before the failure.
 */
package gallery.album;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.elnoren.gallery.AlbumSelector;
import com.elnoren.gallery.R;
import com.elnoren.gallery.album.bean.Album;
import com.elnoren.gallery.album.bean.AlbumFolder;
import com.elnoren.gallery.data.MediaMineType;

import app.file.util.FileTypes;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class AlbumLoader {

    /**
     * Differs from IMAGE_PROJECTION by adding DURATION and leaving out DISPLAY_NAME, which is why
     * video rows are never filtered by extension.
     */
    public static final String[] VIDEO_PROJECTION = {
            MediaStore.Video.Media._ID, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT, MediaStore.Images.Media.DATA, MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DURATION};
    /**
     * Also used by getAlbumFromUri, whatever kind of uri it is given; DISPLAY_NAME here feeds
     * matchesFilter.
     */
    public static final String[] IMAGE_PROJECTION = {
            MediaStore.Images.Media._ID, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT, MediaStore.Images.Media.DATA, MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

    /**
     * Builds a content uri from the external video table plus the row id, used when albums are
     * built in MEDIA mode.
     */
    public static Uri getVideoUri(long videoId) {
        return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoId);
    }


    /**
     * A column missing from the projection yields "" instead of an exception, so callers can test
     * the result with TextUtils.isEmpty.
     */
    public static String getStringColumn(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return (index != -1) ? cursor.getString(index) : "";
    }

    /**
     * A missing column reads as 0; for DATE_MODIFIED that places the album last after the
     * descending sort.
     */
    public static Long getLongColumn(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return (index != -1) ? cursor.getLong(index) : 0;
    }

    public static int getIntColumn(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return (index != -1) ? cursor.getInt(index) : 0;
    }

    /**
     * Returns rows newest DATE_MODIFIED first. A null or empty imageExtension keeps every row;
     * otherwise only display names whose extension is in the list survive. A null or empty cursor
     * gives an empty list.
     */
    public static List<Album> queryImages(Context context, AlbumSelector.UriMode uriMode, List<String> imageExtension) {
        List<Album> albumList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getApplicationContext().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION, null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
            if (cursor == null || cursor.getCount() == 0) {
                return albumList;
            }
            // Evaluated once, so a null list never reaches matchesFilter's loop.
            boolean hasExtensionFilters = imageExtension != null && !imageExtension.isEmpty();
            while (cursor.moveToNext()) {
                String displayName = getStringColumn(cursor, MediaStore.MediaColumns.DISPLAY_NAME);

                if (hasExtensionFilters && !matchesFilter(imageExtension, displayName)) {
                    continue;
                }

                // The numeric _ID is stored as a decimal string and parsed back below for the
                // MEDIA uri; for example, row id 42 becomes "42", then the image content uri
                // ending in /42.
                Album album = new Album(getLongColumn(cursor, MediaStore.Images.Media._ID) + "");
                album.setMediaMineType(new MediaMineType(getStringColumn(cursor, MediaStore.MediaColumns.MIME_TYPE)));
                album.setWidth(getIntColumn(cursor, MediaStore.MediaColumns.WIDTH));
                album.setHeight(getIntColumn(cursor, MediaStore.MediaColumns.HEIGHT));
                album.setSize(getLongColumn(cursor, MediaStore.MediaColumns.SIZE));
                album.setDateTaken(getLongColumn(cursor, MediaStore.MediaColumns.DATE_MODIFIED));

                String imagePath = getStringColumn(cursor, MediaStore.Images.Media.DATA);
                String bucketId = getStringColumn(cursor, MediaStore.Images.Media.BUCKET_ID);
                String bucketName = getStringColumn(cursor, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

                album.setParentId(bucketId);
                album.setParentName(bucketName);
                if (uriMode == AlbumSelector.UriMode.MEDIA) {
                    album.setUri(getImageUri(Long.parseLong(album.getId())));
                } else if (!TextUtils.isEmpty(imagePath)) {
                    album.setUri(Uri.parse("file://" + imagePath));
                } else {
                    continue;
                }
                albumList.add(album);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Runs on the early return at the empty-cursor check as well, so the cursor is closed
            // on every path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return albumList;
    }

    /**
     * Works like queryImages, but with no extension filter and with the duration stored on each
     * album.
     */
    public static List<Album> queryVideos(Context context, AlbumSelector.UriMode uriMode) {
        List<Album> albumList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getApplicationContext().getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_PROJECTION, null, null,
                    MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
            if (cursor == null || cursor.getCount() == 0) {
                return albumList;
            }


            while (cursor.moveToNext()) {
                Album album = new Album(getLongColumn(cursor, MediaStore.Video.Media._ID) + "");
                album.setMediaMineType(new MediaMineType(getStringColumn(cursor, MediaStore.MediaColumns.MIME_TYPE)));
                album.setWidth(getIntColumn(cursor, MediaStore.MediaColumns.WIDTH));
                album.setHeight(getIntColumn(cursor, MediaStore.MediaColumns.HEIGHT));
                album.setSize(getLongColumn(cursor, MediaStore.MediaColumns.SIZE));
                album.setDateTaken(getLongColumn(cursor, MediaStore.MediaColumns.DATE_MODIFIED));
                album.setDuration(getLongColumn(cursor, MediaStore.Video.Media.DURATION));
                // DATA, BUCKET_ID and BUCKET_DISPLAY_NAME are column names shared by the image and
                // video tables, so these Images.Media constants resolve against VIDEO_PROJECTION.
                String imagePath = getStringColumn(cursor, MediaStore.Images.Media.DATA);
                String bucketId = getStringColumn(cursor, MediaStore.Images.Media.BUCKET_ID);
                String bucketName = getStringColumn(cursor, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

                album.setParentId(bucketId);
                album.setParentName(bucketName);

                if (uriMode == AlbumSelector.UriMode.MEDIA) {
                    album.setUri(getVideoUri(Long.parseLong(album.getId())));
                } else if (!TextUtils.isEmpty(imagePath)) {
                    album.setUri(Uri.parse("file://" + imagePath));
                } else {
                    continue;
                }

                albumList.add(album);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return albumList;
    }

    /**
     * Maps only the first row. It returns null when the cursor is null or empty, or when the query
     * throws. Unlike the bulk queries, a non-MEDIA row with no path still yields an album, only
     * without a uri.
     */
    public static Album getAlbumFromUri(Context context, Uri uri, AlbumSelector.UriMode uriMode) {
        Album album = null;

        // try-with-resources closes the cursor even when mapping throws.
        try (Cursor cursor = context.getApplicationContext().getContentResolver().query(uri, IMAGE_PROJECTION, null, null, null)) {
            if (cursor != null && cursor.moveToNext()) {
                album = new Album(getLongColumn(cursor, MediaStore.Images.Media._ID) + "");
                album.setMediaMineType(new MediaMineType(getStringColumn(cursor, MediaStore.MediaColumns.MIME_TYPE)));
                album.setWidth(getIntColumn(cursor, MediaStore.MediaColumns.WIDTH));
                album.setHeight(getIntColumn(cursor, MediaStore.MediaColumns.HEIGHT));
                album.setSize(getLongColumn(cursor, MediaStore.MediaColumns.SIZE));
                album.setDateTaken(getLongColumn(cursor, MediaStore.MediaColumns.DATE_MODIFIED));

                String imagePath = getStringColumn(cursor, MediaStore.Images.Media.DATA);
                String bucketId = getStringColumn(cursor, MediaStore.Images.Media.BUCKET_ID);
                String bucketName = getStringColumn(cursor, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

                album.setParentId(bucketId);
                album.setParentName(bucketName);

                if (uriMode == AlbumSelector.UriMode.MEDIA) {
                    album.setUri(getImageUri(Long.parseLong(album.getId())));
                } else if (!TextUtils.isEmpty(imagePath)) {
                    album.setUri(Uri.fromFile(new File(imagePath)));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return album;
    }

    public static Uri getImageUri(long imageId) {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);
    }


    /**
     * Starts each folder with its own empty mutable list so buildAlbumFolders can append to it.
     */
    public static AlbumFolder createFolder(String bucketId, String bucketName) {
        AlbumFolder folder = new AlbumFolder(bucketId);
        folder.setBucketName(bucketName);
        folder.setAlbumList(new ArrayList<>());
        return folder;
    }

    /**
     * filtrationType 0 selects images only, 1 selects videos only, and any other value selects
     * both, with images added before videos.
     */
    public static List<AlbumFolder> buildAlbumFolders(Context context, int filtrationType, AlbumSelector.UriMode uriMode, List<String> imageExtension) {
        List<Album> albums = new ArrayList<>();
        if (filtrationType == 0) {
            albums.addAll(queryImages(context, uriMode, imageExtension));
        } else if (filtrationType == 1) {
            albums.addAll(queryVideos(context, uriMode));
        } else {
            albums.addAll(queryImages(context, uriMode, imageExtension));
            albums.addAll(queryVideos(context, uriMode));
        }
        // Sorting before grouping makes each folder's list newest first. Because LinkedHashMap
        // keeps insertion order, the folder holding the newest item also comes first. For example,
        // the sorted list [A(x,300), B(y,200), C(x,100)] gives folders x:[A,C] and y:[B].
        sortByDate(albums);
        Map<String, AlbumFolder> folders = new LinkedHashMap<>();
        for (Album item : albums) {
            String parentId = item.getParentId();
            AlbumFolder folder = folders.get(parentId);
            if (folder == null) {
                folder = createFolder(parentId, item.getParentName());
                folders.put(parentId, folder);
            }
            folder.getAlbumList().add(item);
        }
        List<AlbumFolder> values = new ArrayList<>();
        for (AlbumFolder folder : folders.values()) {
            // Counts are set only after grouping ends, when each list is complete.
            folder.setAlbumCount(folder.getAlbumList().size());
            values.add(folder);
        }

        // Folder "-1" holds every album of all buckets
        AlbumFolder allAlbum = createFolder("-1", getAllAlbumName(context, filtrationType));
        // The "-1" folder is appended last and holds the same Album objects as the bucket folders,
        // already in sorted order.
        allAlbum.getAlbumList().addAll(albums);
        allAlbum.setAlbumCount(allAlbum.getAlbumList().size());
        values.add(allAlbum);
        return values;
    }

    /**
     * Only the file's extension is lowercased; list entries are compared exactly as given, so an
     * uppercase entry in imageExtension never matches. A null name or a null extension returns
     * false.
     */
    public static boolean matchesFilter(List<String> imageExtension, String displayName) {
        if (displayName != null) {
            String fileExtension = FileTypes.getExtension(displayName);
            if (fileExtension != null) {
                for (String extension : imageExtension) {
                    if (Objects.equals(fileExtension.toLowerCase(), extension)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Uses the same 0, 1 or other mapping as buildAlbumFolders to choose the label of the "-1"
     * folder.
     */
    public static String getAllAlbumName(Context context, int filtrationType) {
        if (filtrationType == 0) {
            return context.getResources().getString(R.string.cx_gallery_album_all_picture);
        } else if (filtrationType == 1) {
            return context.getResources().getString(R.string.cx_gallery_album_all_video);
        } else {
            return context.getResources().getString(R.string.cx_gallery_album_all_media);
        }
    }

    /**
     * Comparing next against current reverses the natural order, so dates 100 and 300 sort to 300,
     * 100. Collections.sort is stable, so albums with equal dates keep their query order, with
     * images before videos in mixed mode.
     */
    public static void sortByDate(List<Album> albums) {
        if (albums == null || albums.isEmpty()) {
            return;
        }
        Collections.sort(albums, (current, next) -> Long.compare(next.getDateTaken(), current.getDateTaken()));
    }
}
