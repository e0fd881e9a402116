/*
 * ComponentContext subclass that passes the application, task name and config to its parent and
 * does nothing when cleared. VIDEO_TRANSCODING is a public name string.
 */
package app.chat.message;

import android.app.Application;
import android.support.annotation.NonNull;

import app.component.ComponentContext;

public class VideoTranscodingTask extends ComponentContext {

    public static final String VIDEO_TRANSCODING = "video_transcoding";

    public VideoTranscodingTask(@NonNull Application application, @NonNull String taskName, @NonNull ComponentConfig config) {
        super(application, taskName, config);
    }

    @Override
    public void onCleared() {

    }
}
