package app.note.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.elnoren.mobile.note.NoteImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.image3.ImageUploadUtil;
import app.base.lifecycle.AppLifecycleManager;
import cloud.belrafen.upload.ProgressListener;

/**
 * Uploads picked album pictures one by one to the cloud and reports each item's state to the
 * listener on the main thread: reset when it starts, progress, success with its URL, failure, or
 * removal when its local file is gone.
 */
public class AlbumUploader {

    private static AlbumUploader instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface UploadListener {

        void onProgress(AlbumItem item, long progress, long maxSize);

        void onReset(AlbumItem item);

        void onFailed(AlbumItem item);

        void onSuccess(AlbumItem item, String url);

        /**
         * The item's local file is gone, so it is dropped instead of uploaded. Screens listen
         * under either name.
         */
        default void onRemoved(AlbumItem item) {
        }

        default void onCancel(AlbumItem item) {
        }
    }

    public static synchronized AlbumUploader getInstance() {
        if (instance == null) {
            instance = new AlbumUploader();
        }
        return instance;
    }

    /**
     * Items that already have a cloud URL are skipped; the others are uploaded in list order.
     */
    public void upload(List<AlbumItem> items, final UploadListener listener) {
        if (items == null || items.isEmpty()) {
            return;
        }
        final Context context = AppLifecycleManager.getInstance().getApplication();
        for (final AlbumItem item : new ArrayList<>(items)) {
            if (item == null || !TextUtils.isEmpty(item.getMediaUrl())) {
                continue;
            }
            final File file = TextUtils.isEmpty(item.getMediaPath()) ? null : new File(item.getMediaPath());
            if (file == null || !file.isFile()) {
                if (listener != null) {
                    listener.onRemoved(item);
                    listener.onCancel(item);
                }
                continue;
            }
            if (listener != null) {
                listener.onReset(item);
            }
            TaskExecutor.getInstance().execute(new BackgroundTask<String>() {
                @Override
                public String doInBackground() {
                    NoteImage image = new NoteImage();
                    image.setLocalPath(file.getAbsolutePath());
                    return ImageUploadUtil.uploadEditorImage(context, image, new ProgressListener() {
                        @Override
                        public void onProgress(final long progress, final long total, boolean done) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null && total > 0) {
                                        listener.onProgress(item, progress, total);
                                    }
                                }
                            });
                        }
                    });
                }
            }).addCallback(new TaskCallback<String>() {
                @Override
                public void onComplete(String url) {
                    if (listener == null) {
                        return;
                    }
                    // uploadEditorImage gives back the local path when the file vanished meanwhile.
                    if (TextUtils.isEmpty(url) || TextUtils.equals(url, file.getAbsolutePath())) {
                        listener.onFailed(item);
                    } else {
                        listener.onSuccess(item, url);
                    }
                }

                @Override
                public void onError(Throwable t) {
                    if (listener != null) {
                        listener.onFailed(item);
                    }
                }
            });
        }
    }
}
