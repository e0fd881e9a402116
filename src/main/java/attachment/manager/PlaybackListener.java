package attachment.manager;

/**
 * Voice playback callbacks, delivered through PlayListenerAdapter for completion and progress.
 */
public interface PlaybackListener {

    void onPlayComplete();

    void onPlayProgress(int duration, int currentamout);
}
