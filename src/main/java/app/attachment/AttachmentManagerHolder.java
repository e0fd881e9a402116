/*
 * Holds the process-wide AttachmentHost that attachment code calls through, plus accessors for its
 * upload, voice and live managers. Until setManager runs, the host is a NoopAttachmentManager, and
 * all three manager getters return null.
 */
package app.attachment;

import android.support.annotation.NonNull;

import com.elnoren.mobile.attachment.callback.IAttVoiceManager;

import attachment.manager.AttachmentHost;
import attachment.manager.LiveManager;
import attachment.manager.UploadManager;

public class AttachmentManagerHolder {
    public static AttachmentHost manager = new NoopAttachmentManager();

    public static void setManager(@NonNull AttachmentHost manager) {
        AttachmentManagerHolder.manager = manager;
    }

    public static UploadManager getVoiceSet() {
        return manager.getUploadManager();
    }

    public static IAttVoiceManager getVoiceManager() {
        return manager.getVoiceManager();
    }

    public static AttachmentHost getManager() {
        return manager;
    }

    public static LiveManager getPlayer() {
        return manager.getLiveManager();
    }
}
