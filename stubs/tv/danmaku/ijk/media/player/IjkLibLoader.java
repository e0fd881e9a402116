// Stand-in for tv.danmaku.ijk.media.player.IjkLibLoader of ijkplayer 0.8 (not served by the registry): loads
// the player's native libraries. The stand-in player plays through android.media.MediaPlayer and needs none.
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {

    void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;
}
