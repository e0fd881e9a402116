package app.window.controller.listener;

import com.elnoren.mobile.live.LiveParams;

import app.livestatus.LiveStatusListener2;

/**
 * Tracks live status and tells whether a live push or cast is running.
 */
public interface LiveService2 {
    /**
     * Returns whether a cast is active; with allowLaunch an active cast also opens its screen.
     */
    boolean checkLiveState(boolean allowLaunch);
    void startLive(LiveParams params, LiveStatusListener2 listener);
    void joinLive(LiveStatusListener2 listener);
    boolean isLiveRunning();

    default void subscribe(LiveParams params, LiveStatusListener2 listener) {
        startLive(params, listener);
    }

    default void unsubscribe(LiveStatusListener2 listener) {
        joinLive(listener);
    }

    default boolean isActive() {
        return isLiveRunning();
    }

    LiveService2 NO_OP = new NoOpLiveService2();

    /**
     * Nothing is live and no status is ever reported.
     */
    class NoOpLiveService2 implements LiveService2 {
        @Override
        public boolean checkLiveState(boolean allowLaunch) {
            return false;
        }

        @Override
        public void startLive(LiveParams params, LiveStatusListener2 listener) {

        }

        @Override
        public void joinLive(LiveStatusListener2 listener) {

        }

        @Override
        public boolean isLiveRunning() {
            return false;
        }
    }
}
