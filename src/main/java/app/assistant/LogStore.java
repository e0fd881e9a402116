/*
 * A component context subclass that holds two log-type key constants; its onCleared override has
 * an empty body and does not call the superclass version.
 */
package app.assistant;

import android.app.Application;
import android.support.annotation.NonNull;

import app.component.ComponentContext;

public class LogStore extends ComponentContext {
    public LogStore(@NonNull Application application, @NonNull String key, @NonNull ComponentContext.ComponentConfig config) {
        super(application, key, config);
    }

    @Override
    public void onCleared() {
    }

    public static final String VIDEO_LOG = "video_log";
    public static final String EXAM_COLLECT_LOG = "exam_collect_log";
}
