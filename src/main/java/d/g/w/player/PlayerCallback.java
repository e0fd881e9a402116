/*
 * Play, error and audio-change callbacks, each given play time and state.
 */
package d.g.w.player;

import com.elnoren.mobile.audioplayer.AudioExtField;

public interface PlayerCallback {

    void onPlayed(long playtime, int state);

    void onError(long playtime, int state, Exception e, String dataSource);

    void onAudioChanged(long playtime, int state, AudioExtField extField);
}
