package app.core.feature.screencast.event;

/**
 * Posted on the EventBus when a screen push starts (true) or stops (false).
 */
public class ScreenStateEvent {

    public final boolean screening;

    public ScreenStateEvent(boolean screening) {
        this.screening = screening;
    }

    public boolean isScreening() {
        return screening;
    }
}
