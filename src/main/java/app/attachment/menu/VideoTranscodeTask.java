/*
 * Component context used for video transcoding; it passes its arguments to ComponentContext and
 * does nothing when cleared.
 */
package app.attachment.menu;

import android.app.Application;
import android.support.annotation.NonNull;

import app.component.ComponentContext;

public class VideoTranscodeTask extends ComponentContext {
    public static final String TRANSCODING_TAG = "video_transcoding";
    public VideoTranscodeTask(@NonNull Application application, @NonNull String id, @NonNull ComponentConfig config) {
        super(application, id, config);
    }

    @Override
    public void onCleared() {

    }
}
