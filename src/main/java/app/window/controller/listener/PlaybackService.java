package app.window.controller.listener;

/**
 * Told of the steps of the person group screens: entering, adding members, creating and special
 * follow.
 */
public interface PlaybackService {
    void startService();
    void stopService();
    void pauseService();
    void resumeService();

    PlaybackService NO_OP = new NoOpPlaybackService();

    /**
     * Reports nothing.
     */
    class NoOpPlaybackService implements PlaybackService {
        @Override
        public void startService() {

        }

        @Override
        public void stopService() {

        }

        @Override
        public void pauseService() {

        }

        @Override
        public void resumeService() {

        }
    }
}
