/*
 * Declares a ComponentContext subtype tagged with a video transcoding type constant; it only
 * forwards its constructor arguments and does nothing when cleared.
 */
package app.attachment.convert;

import android.app.Application;
import android.support.annotation.NonNull;

import app.component.ComponentContext;

public class VideoTranscodingTask extends ComponentContext {
    public static final String TRANSCODING_TYPE = "video_transcoding";

    public VideoTranscodingTask(@NonNull Application application, @NonNull String entityId, @NonNull ComponentContext.ComponentConfig config) {
        super(application, entityId, config);
    }

    @Override
    public void onCleared() {
    }
}
