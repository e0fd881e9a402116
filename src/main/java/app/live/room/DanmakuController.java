/*
 * Contract between the danmaku code and a player: release, playback state, status and danmaku
 * callbacks, plus the current attachment and position.
 */
package app.live.room;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.live.DanmakuModel;

public interface DanmakuController {


    void release();

    boolean isPlaying();

    void onStatus(int index, String message);

    void onDanmaku(DanmakuModel danmakuModel);

    Attachment getAttachment();

    long getCurrentPosition();
}
