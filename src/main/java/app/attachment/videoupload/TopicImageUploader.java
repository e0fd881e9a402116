/*
 * Uploads the local images of note items and reports progress and results to registered listeners.
 * A static pending list, shared by all instances, holds items with an upload in flight. Two items
 * count as the same when both the image's local path and the item's path match. uploadImage guards
 * against duplicates and adds the item to pending before uploading, while uploadAll removes
 * entries when a file is missing or a result arrives. Each instance keeps its listeners in a set
 * and tells them of adds, removals, progress and outcomes.
 */
package app.attachment.videoupload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.group.TopicImage;
import com.gartetor.to.TData;

import app.base2.task.TaskCallback;
import d.g.w.n1.sync.NoteImageUploader;
import d.g.w.n1.sync.NoteManager;
import app.attachment.menu.NoteImageItem;
import app.util2.CommonUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class TopicImageUploader {

    @SuppressLint("StaticFieldLeak")
    private static TopicImageUploader instance;

    /**
     * Static and not synchronized. It is shared by every instance, and getPending returns this
     * same list object.
     */
    private static ArrayList<NoteImageItem> pending = new ArrayList<>();

    private Context context;
    private Set<UploadListener> listeners;

    public TopicImageUploader(Context context) {
        listeners = new HashSet<>();
        this.context = context;
    }

    /**
     * Synchronized lazy singleton on the application context. The public constructor can still
     * create separate instances, which share pending but not listeners.
     */
    public synchronized static TopicImageUploader getInstance(Context context) {
        if (instance == null) {
            instance = new TopicImageUploader(context.getApplicationContext());
        }
        return instance;
    }

    public static ArrayList getPending() {
        return pending;
    }

    /**
     * Ignores null items, items without an image, and duplicates with the same local path and item
     * path.
     */
    public static void addPending(NoteImageItem item) {
        if (item == null) return;
        if (item.getImage() == null) return;
        for (NoteImageItem it : pending) {
            if (TextUtils.equals(item.getImage().getLocalPath(), it.getImage().getLocalPath())
                    && TextUtils.equals(item.getPath(), it.getPath())) {
                return;
            }
        }
        pending.add(item);
    }

    /**
     * Once a match is found, removes the given item object from the list and stops.
     */
    public static void removePending(NoteImageItem item) {
        if (item == null) return;
        if (item.getImage() == null) return;
        for (NoteImageItem it : pending) {
            if (TextUtils.equals(item.getImage().getLocalPath(), it.getImage().getLocalPath())
                    && TextUtils.equals(item.getPath(), it.getPath())) {
                pending.remove(item);
                break;
            }
        }
    }

    public void addListener(UploadListener listener) {
        listeners.add(listener);
    }

    public void removeListener(UploadListener listener) {
        listeners.remove(listener);
    }

    public boolean isPendingUpload(NoteImageItem item) {
        if (item == null) return false;
        if (item.getImage() == null) return false;
        for (NoteImageItem it : pending) {
            if (TextUtils.equals(item.getImage().getLocalPath(), it.getImage().getLocalPath())
                    && TextUtils.equals(item.getPath(), it.getPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives the same answer as isPendingUpload; only the order of the two path checks differs.
     */
    public boolean hasPendingUpload(NoteImageItem item) {
        if (item == null) return false;
        if (item.getImage() == null) return false;
        for (NoteImageItem it : pending) {
            if (TextUtils.equals(item.getPath(), it.getPath())
                    && TextUtils.equals(item.getImage().getLocalPath(), it.getImage().getLocalPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Skips images that already have a cloud URL and items that are already pending. Otherwise it
     * marks the item pending first, so a second call made before the result arrives returns early.
     */
    public void uploadImage(NoteImageItem item) {
        TopicImage image = item.getImage();
        if (image == null) return;
        if (!TextUtils.isEmpty(image.getImgUrl())) return;//已经有云端地址，则不需要上传

        //避免重复执行上传
        for (NoteImageItem it : pending) {
            if (TextUtils.equals(item.getImage().getLocalPath(), it.getImage().getLocalPath())
                    && TextUtils.equals(item.getPath(), it.getPath())) {
                return;
            }
        }

        pending.add(item);

        ArrayList<NoteImageItem> images = new ArrayList<>();
        images.add(item);
        uploadAll(images);
    }

    /**
     * Does not add items to pending itself; it uploads each item that has no cloud URL and skips
     * null items.
     */
    public void uploadAll(ArrayList<NoteImageItem> images) {
        if (images == null || images.isEmpty()) return;
        for (int i = 0; i < images.size(); i++) {
            final NoteImageItem item = images.get(i);
            if (item == null) continue;
            TopicImage image = item.getImage();
            if (!TextUtils.isEmpty(image.getImgUrl())) continue;
            File file = new File(image.getLocalPath());
            // A missing local file is dropped from pending and reported through onRemoved instead
            // of being uploaded.
            if (!file.exists()) {
                //移除不存在的未上传文件!!!!
                pending.remove(item);
                for (UploadListener l : listeners) {
                    if (l != null) l.onRemoved(item);
                }
                continue;
            }
            // onAdded fires just before each upload starts, with one NoteImageUploader per item.
            for (UploadListener l : listeners) {
                if (l != null) l.onAdded(item);
            }

            NoteImageUploader uploader = new NoteImageUploader(item, context);
            uploader.upload(new NoteImageUploader.UploadListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(long progressValue, long total) {
                    for (UploadListener l : listeners) {
                        if (l != null) l.onProgress2(item, progressValue, total);
                    }
                }

                @Override
                public void onResult(TData<NoteImageItem> result) {
                    // When the context counts as destroyed, the result is dropped entirely, so the
                    // item stays in pending and no listener hears of it.
                    if (CommonUtils2.isActivityDestroyed(context)) return;
                    // Result codes: 1 updates the note book at the item's path and reports
                    // onSuccess, 0 reports onFailure, and 2 reports onSkipped. A null result
                    // counts as a failure, and any other code only clears pending.
                    pending.remove(item);
                    if (null != result) {
                        switch (result.getResult()) {
                            case 1:
                                NoteManager.getInstance(context).updateNoteBook(item.getPath(), (TaskCallback) null);
                                for (UploadListener l : listeners) {
                                    if (l != null) l.onSuccess(item);
                                }
                                break;

                            case 0:
                                for (UploadListener l : listeners) {
                                    if (l != null) l.onFailure(item);
                                }
                                break;

                            case 2:
                                for (UploadListener l : listeners) {
                                    if (l != null) l.onSkipped(item);
                                }
                                break;
                        }
                    } else {
                        for (UploadListener l : listeners) {
                            if (l != null) l.onFailure(item);
                        }
                    }
                }
            });
        }
    }

    /**
     * onProgress2 passes on the uploader's progress value and total unchanged.
     */
    public interface UploadListener {

        void onAdded(NoteImageItem item);

        void onRemoved(NoteImageItem item);

        void onProgress2(NoteImageItem item, long progress, long size);

        void onSuccess(NoteImageItem item);

        void onSkipped(NoteImageItem item);

        void onFailure(NoteImageItem file);
    }
}
