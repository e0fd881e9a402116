/*
 * ComponentContext subclass whose constructor forwards application, tag and config unchanged and
 * whose onCleared releases nothing; TRANSCODE_TAG has the same value as
 * CloudFolders.TRANSCODE_DIR_NAME.
 */
package app.cloud.audio;

import android.app.Application;
import android.support.annotation.NonNull;

import app.component.ComponentContext;

public class VideoTranscodeTask extends ComponentContext {
    public static final String TRANSCODE_TAG = "video_transcoding";

    public VideoTranscodeTask(@NonNull Application application,
                              @NonNull String tag,
                              @NonNull ComponentConfig config) {
        super(application, tag, config);
    }

    @Override
    public void onCleared() {
    }
}
