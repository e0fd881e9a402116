package app.mobile.main.resource;

import android.app.Activity;
import android.view.View;

import com.elnoren.mobile.resource.SubjectActivity;

import cloud.belrafen.upload.ProgressListener;

/**
 * Keeps the subject screen's loading view up while a cover image is being written to the
 * server. Progress arrives on the upload thread and is moved to the main thread.
 */
public class UploadListener implements ProgressListener {

    private final SubjectActivity activity;

    public UploadListener(SubjectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgress(long bytesWritten, long contentLength, boolean last) {
        if (last) {
            return;
        }
        ((Activity) activity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.loadingView.setVisibility(View.VISIBLE);
            }
        });
    }
}
