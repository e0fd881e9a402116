/*
 * Takes the UriFile loaded from one picked uri, rejects files over 100 MB with a toast, and
 * otherwise starts a single-file form upload to the stored URL. VideoLoadingCallback shows the
 * loading view when the upload starts, and VideoResultObserver sends the result to the page. Both
 * read this observer's public activity and protocol fields.
 */
package d.g.w.filepicker.bridge;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.elnoren.android.file.UriFile;

import app.util2.ToastUtils;
import app.mobile.module.upload.manager.FormFileUploadManager;

public class VideoFileObserver implements Observer<UriFile> {
    public final MediaPickerBridge bridge;
    public final Activity activity;
    public final String uploadUrl;
    public final BaseProtocol protocol;

    public VideoFileObserver(MediaPickerBridge bridge, Activity activity, String uploadUrl, BaseProtocol protocol) {
        this.bridge = bridge;
        this.activity = activity;
        this.uploadUrl = uploadUrl;
        this.protocol = protocol;
    }

    @Override
    public void onChanged(@Nullable UriFile uriFile) {
        // A null UriFile does nothing.
        if (uriFile != null) {
            // 100 × 1024 × 1024 = 104,857,600 bytes; a file of exactly this length is still
            // accepted.
            final long MAX_VIDEO_SIZE = 100L * 1024 * 1024;
            // An oversized file only shows a toast; the page gets no response and no loading view
            // appears.
            if (uriFile.length() > MAX_VIDEO_SIZE) {
                ToastUtils.show(activity, "视频文件超过100M");
                return;
            }
            // The activity must implement LifecycleOwner, or the cast throws a ClassCastException.
            FormFileUploadManager.getInstance().uploadSingle((LifecycleOwner) activity,
                    uploadUrl,
                    new VideoLoadingCallback(this),
                    uriFile,
                    new VideoResultObserver(this));
        }
    }
}
