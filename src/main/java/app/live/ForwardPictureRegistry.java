/*
 * Process-wide holder for one ForwardListener, reached through a lazily created shared instance,
 * so code that prepares forwarded pictures can hand the listener the picture infos together with
 * the original attachments they came from.
 */
package app.live;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.ForwardPictureInfo;

import java.util.ArrayList;

/**
 * 转发图片监听
 */
public class ForwardPictureRegistry {

    public static ForwardPictureRegistry instance;
    public ForwardListener listener;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static ForwardPictureRegistry getInstance() {
        if (instance == null) {
            instance = new ForwardPictureRegistry();
        }
        return instance;
    }

    public ForwardListener getListener() {
        return listener;
    }

    /**
     * Replaces any earlier listener, and null leaves none registered.
     */
    public void setListener(ForwardListener listener) {
        this.listener = listener;
    }

    public interface ForwardListener {
        void onPicturesReady(ArrayList<ForwardPictureInfo> forwardPictureInfoList,
                             ArrayList<Attachment> originAttachmentList);
    }
}
