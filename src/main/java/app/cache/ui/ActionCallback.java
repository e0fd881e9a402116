package app.cache.ui;

public interface ActionCallback {
    /**
     * Called once the action has finished.
     */
    void onComplete();
}
