/*
 * Keeps one app-wide cache of video directory beans, filled by scanning the app's external files
 * directory with a VideoDirScanner. fetchVideoDirs serves the cache when it is present and
 * otherwise triggers loadVideoDirs. loadVideoDirs stores the scan result before passing it on, and
 * findVideoDirByPath searches only that cache.
 */
package d.g.w.n1.sync;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.note.bean.VideoDirBean;

import app.datalist.BaseManager;
import app.file.util.StorageDirs;
import app.base2.task.TaskCallback;

import java.util.List;

/**
 * 视频目录管理
 */
public class VideoDirManager extends BaseManager {

    /**
     * Created lazily in getInstance from the application context, so holding it does not keep an
     * Activity alive.
     */
    public static VideoDirManager instance;

    /**
     * Null until a scan completes, and it is replaced only by a later loadVideoDirs.
     */
    public List<VideoDirBean> videoDirs;
    public VideoDirScanner dirLoader;

    public VideoDirManager(Context context) {
        super(context);
    }

    public static VideoDirManager getInstance(Context context) {
        if (instance == null) {
            instance = new VideoDirManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A null callback does nothing, not even a scan. With a cached list, the callback runs at once
     * on the caller's thread.
     */
    public void fetchVideoDirs(TaskCallback<List<VideoDirBean>> callback) {
        if (callback != null) {
            if (videoDirs != null) {
                callback.onComplete(videoDirs);
            } else {
                loadVideoDirs(callback);
            }
        }
    }

    public void loadVideoDirs(final TaskCallback<List<VideoDirBean>> callback) {
        // A scanner that is still scanning is reused for the new request; otherwise a fresh
        // scanner is created.
        if (dirLoader == null || !dirLoader.isScanning()) {
            dirLoader = new VideoDirScanner();
        }
        dirLoader.scanVideos(StorageDirs.externalFilesDirectory(context).getDirectory(),
                new TaskCallback<List<VideoDirBean>>() {
                    @Override
                    public void onComplete(List<VideoDirBean> videoDirBeans) {
                        videoDirs = videoDirBeans;
                        if (callback != null) {
                            callback.onComplete(videoDirs);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }
                });
    }

    /**
     * Compares each bean's directory path with the given path for an exact match. It returns null
     * if the cache is unloaded, the path is empty or nothing matches; for example, "/a/b/" does
     * not match "/a/b".
     */
    public VideoDirBean findVideoDirByPath(String path) {
        VideoDirBean videoDir = null;
        if (videoDirs != null && !TextUtils.isEmpty(path)) {
            for (VideoDirBean vd : videoDirs) {
                if (TextUtils.equals(path, vd.getDir().getPath())) {
                    videoDir = vd;
                    break;
                }
            }
        }
        return videoDir;
    }
}
