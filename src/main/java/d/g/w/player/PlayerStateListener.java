/*
 * Callbacks for start, stop, pause, ticks, size and play-state changes.
 */
package d.g.w.player;

public interface PlayerStateListener {
    void onStart();
    void onStop();
    void onPause();
    void onTick();
    void onSizeChanged(int width, int height);
    void onPlayStateChanged(boolean buffering, int playState, int extra);
}
