package app.core.course.agora.events;

import android.content.Context;

/**
 * Posted on the EventBus before a screen rearranges its video surfaces, so the surfaces of that
 * screen (the one whose context is sourceContext) cover themselves with their last frame.
 */
public class ImageUrlUtils {

    public Context sourceContext;

    public ImageUrlUtils(Context sourceContext) {
        this.sourceContext = sourceContext;
    }

    public Context getSourceContext() {
        return sourceContext;
    }
}
