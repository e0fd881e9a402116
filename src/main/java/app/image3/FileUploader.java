package app.image3;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.gartetor.common.AlbumBucket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the pictures and videos of the phone from MediaStore and groups them into buckets (the
 * album folders). The bucket with id "-1" holds every item and is always the last one.
 */
public class FileUploader {

    public static final String ALL_BUCKET_ID = "-1";

    private static final String[] IMAGE_COLUMNS = {
            MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
    private static final String[] VIDEO_COLUMNS = {
            MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT,
            MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DURATION};

    private ContentResolver resolver;
    /** item -> {bucket id, bucket name} of the last query */
    private final Map<AlbumItem, String[]> folders = new IdentityHashMap<>();

    public FileUploader(Context context) {
        resolver = context.getApplicationContext().getContentResolver();
    }

    /**
     * 图片和视频的相册
     */
    public List<AlbumBucket> loadAllBuckets(Context context) {
        List<AlbumItem> items = new ArrayList<>();
        items.addAll(queryItems(true));
        items.addAll(queryItems(false));
        return buildBuckets(context, items, R.string.cx_gallery_album_all_media);
    }

    /**
     * 图片相册
     */
    public List<AlbumBucket> loadImageBuckets(Context context) {
        return buildBuckets(context, queryItems(true), R.string.cx_gallery_album_all_picture);
    }

    /**
     * 视频相册
     */
    public List<AlbumBucket> loadVideoBuckets(Context context) {
        return buildBuckets(context, queryItems(false), R.string.cx_gallery_album_all_video);
    }

    public List<AlbumBucket> queryAllBuckets(Context context) {
        return loadAllBuckets(context);
    }

    public List<AlbumBucket> queryPictureBuckets(Context context) {
        return loadImageBuckets(context);
    }

    public List<AlbumBucket> queryVideoBuckets(Context context) {
        return loadVideoBuckets(context);
    }

    /**
     * 最近的一张图片,没有时返回null
     */
    public AlbumItem getLatestAlbumItem(Context context) {
        List<AlbumItem> items = queryItems(true);
        for (AlbumItem item : items) {
            folders.remove(item);
        }
        return items.isEmpty() ? null : items.get(0);
    }

    public AlbumItem getLatestItem(Context context) {
        return getLatestAlbumItem(context);
    }

    public AlbumItem fetchRecent(Context context) {
        return getLatestAlbumItem(context);
    }

    public AlbumItem getAlbumItem(Context context) {
        return getLatestAlbumItem(context);
    }

    public AlbumItem queryLatestPicture(Context context) {
        return getLatestAlbumItem(context);
    }

    public void release() {
        resolver = null;
        folders.clear();
    }

    /**
     * Items newest first; a failed query gives the rows read so far.
     */
    private List<AlbumItem> queryItems(boolean picture) {
        List<AlbumItem> items = new ArrayList<>();
        if (resolver == null) {
            return items;
        }
        Cursor cursor = null;
        try {
            if (picture) {
                cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_COLUMNS, null, null,
                        MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            } else {
                cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_COLUMNS, null, null,
                        MediaStore.Video.Media.DATE_MODIFIED + " DESC");
            }
            while (cursor != null && cursor.moveToNext()) {
                AlbumItem item = new AlbumItem();
                item.setId(cursor.getString(0));
                item.setMediaPath(cursor.getString(1));
                item.setThumbPath(cursor.getString(1));
                item.setSize(cursor.getLong(2));
                item.setWidth(cursor.getInt(3));
                item.setHeight(cursor.getInt(4));
                item.setTokenTime(cursor.getLong(5) * 1000);
                folders.put(item, new String[]{cursor.getString(6), cursor.getString(7)});
                if (picture) {
                    item.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
                } else {
                    item.setMediaType(AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal());
                    item.duration = cursor.getLong(8);
                }
                items.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * One bucket per MediaStore folder, then the bucket "-1" holding all items, newest first.
     */
    private List<AlbumBucket> buildBuckets(Context context, List<AlbumItem> items, int allNameRes) {
        Collections.sort(items, new Comparator<AlbumItem>() {
            @Override
            public int compare(AlbumItem o1, AlbumItem o2) {
                return Long.compare(o2.getTokenTime(), o1.getTokenTime());
            }
        });
        Map<String, AlbumBucket> buckets = new LinkedHashMap<>();
        for (AlbumItem item : items) {
            String[] folder = folders.remove(item);
            AlbumBucket bucket = buckets.get(folder[0]);
            if (bucket == null) {
                bucket = new AlbumBucket();
                bucket.setBucketId(folder[0]);
                bucket.setBucketName(folder[1] != null ? folder[1] : folder[0]);
                buckets.put(folder[0], bucket);
            }
            bucket.getImageList().add(item);
            bucket.setCount(bucket.getImageList().size());
        }
        List<AlbumBucket> list = new ArrayList<>(buckets.values());
        AlbumBucket all = new AlbumBucket();
        all.setBucketId(ALL_BUCKET_ID);
        all.setBucketName(context.getString(allNameRes));
        all.getImageList().addAll(items);
        all.setCount(items.size());
        list.add(all);
        return list;
    }
}
