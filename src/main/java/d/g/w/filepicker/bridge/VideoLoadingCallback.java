/*
 * Shows the protocol's please-wait loading view when a single-file upload starts, unless the
 * activity is finishing, and ignores progress. VideoResultObserver hides the view again.
 */
package d.g.w.filepicker.bridge;

import com.gartetor.R;

import app.mobile.module.upload.manager.FormFileUploadManager;

public class VideoLoadingCallback implements FormFileUploadManager.UploadListener {
    public final VideoFileObserver outer;

    public VideoLoadingCallback(VideoFileObserver outer) {
        this.outer = outer;
    }

    @Override
    public void onStart() {
        // A finishing activity gets no loading view.
        if (outer.activity.isFinishing()) {
            return;
        }
        outer.protocol.cancelView.showLoading(outer.activity.getString(R.string.common_please_wait));
    }

    @Override
    public void onProgress(long current, long total, boolean isFinish) {

    }
}
