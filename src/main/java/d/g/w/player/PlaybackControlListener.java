/*
 * Receives previous, play and next commands plus repeat-mode and speed settings.
 */
package d.g.w.player;

public interface PlaybackControlListener {

    void onPrevious();

    void onPlay();

    void onNext();

    void setRepeatMode(int mode);

    void setSpeed(int mode);
}
