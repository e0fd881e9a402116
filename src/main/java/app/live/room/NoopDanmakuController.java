/*
 * Do-nothing DanmakuController: every callback is ignored, and it reports not playing, a null
 * attachment and position 0, so callers can hold a controller without checking for one.
 */
package app.live.room;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.live.DanmakuModel;

public class NoopDanmakuController implements DanmakuController {

    @Override
    public void release() {

    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public void onStatus(int index, String message) {

    }

    @Override
    public void onDanmaku(DanmakuModel danmakuModel) {

    }

    @Override
    public Attachment getAttachment() {
        return null;
    }

    @Override
    public long getCurrentPosition() {
        return 0;
    }
}
