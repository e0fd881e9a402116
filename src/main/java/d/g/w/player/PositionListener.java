/*
 * Maps a play time to an index and handles seeking.
 */
package d.g.w.player;

public interface PositionListener {
    int indexOf(long playtime, int state);
    void onSeek(long playtime, int state, int index);
    void seekTo(long playtime);
}
