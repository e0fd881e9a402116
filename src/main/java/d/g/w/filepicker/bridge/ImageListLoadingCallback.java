/*
 * Shows the protocol's please-wait loading view when a list upload starts and ignores progress
 * reports. ImageListResultObserver hides the view again.
 */
package d.g.w.filepicker.bridge;

import com.gartetor.R;

import app.mobile.module.upload.manager.FormFileUploadManager;

public class ImageListLoadingCallback implements FormFileUploadManager.UploadListener {
    public final ImageFileListObserver outer;

    public ImageListLoadingCallback(ImageFileListObserver outer) {
        this.outer = outer;
    }

    @Override
    public void onStart() {
        // Once the activity is finishing, the loading view is left alone.
        if (outer.activity.isFinishing()) {
            return;
        }
        outer.protocol.cancelView.showLoading(outer.activity.getString(R.string.common_please_wait));
    }

    /**
     * Progress is not shown, so the loading view stays unchanged until the result arrives.
     */
    @Override
    public void onProgress(long current, long total, boolean isFinish) {

    }
}
