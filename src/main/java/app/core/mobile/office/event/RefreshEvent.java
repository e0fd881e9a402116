package app.core.mobile.office.event;

/**
 * Posted by a daily statistics page when its reload has finished, so the host can stop the
 * refresh spinner.
 */
public class RefreshEvent {

    private final boolean success;

    public RefreshEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
