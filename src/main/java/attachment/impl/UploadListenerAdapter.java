/*
 * Adapts an attachment-module UploadListener to the app's UploadAttachmentListener so the voice
 * and video upload managers can report to it. Each callback is forwarded with the same
 * UploadAttachment and progress values. A null wrapped listener turns every callback into a no-op.
 * No equals is overridden, so sets hold adapters by identity, and owners find an adapter again
 * through getListener.
 */
package attachment.impl;

import com.elnoren.mobile.attachment.bean.UploadAttachment;

import app.attachment.UploadAttachmentListener;
import attachment.manager.UploadListener;

public class UploadListenerAdapter implements UploadAttachmentListener {

    public UploadListener listener;

    public UploadListenerAdapter(UploadListener listener) {
        this.listener = listener;
    }

    public UploadListener getListener() {
        return listener;
    }

    @Override
    public void onUploadSuccess(UploadAttachment uploadAttachment) {
        if (listener != null) {
            listener.onUploadSuccess(uploadAttachment);
        }
    }

    @Override
    public void onUploadFailed(UploadAttachment uploadAttachment) {
        if (listener != null) {
            listener.onUploadFailed(uploadAttachment);
        }
    }

    @Override
    public void onUploadCancel(UploadAttachment uploadAttachment) {
        if (listener != null) {
            listener.onUploadCancel(uploadAttachment);
        }
    }

    @Override
    public void onUploadStart(UploadAttachment uploadAttachment) {
        if (listener != null) {
            listener.onUploadStart(uploadAttachment);
        }
    }

    @Override
    public void onUploadProgress(UploadAttachment uploadAttachment, int progress, int totalprogress) {
        if (listener != null) {
            listener.onUploadProgress(uploadAttachment, progress, totalprogress);
        }
    }
}
