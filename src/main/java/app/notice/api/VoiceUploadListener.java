/*
 * Links one voice upload to the draft that started it. A failed upload marks the voice with status
 * 2 through markVoiceUploaded, so later syncs skip it. A successful one copies the server id into
 * the stored draft through updateVoiceAttachment. Both resync the draft.
 */
package app.notice.api;

import com.elnoren.mobile.attachment.bean.UploadAttachment;

import app.attachment.UploadAttachmentListener;

class VoiceUploadListener implements UploadAttachmentListener {
    private final AttachmentSendCallback callback;
    private final UploadAttachment uploadAttachment;

    public VoiceUploadListener(AttachmentSendCallback callback, UploadAttachment upload) {
        this.callback = callback;
        this.uploadAttachment = upload;
    }

    @Override
    public void onUploadStart(UploadAttachment pageData) {

    }

    @Override
    public void onUploadProgress(UploadAttachment pageData, int total, int progress) {

    }

    @Override
    public void onUploadFailed(UploadAttachment pageData) {
        // The upload passed in here is the one captured at construction, not the event argument.
        callback.manager.markVoiceUploaded(callback.info, uploadAttachment);
    }

    @Override
    public void onUploadSuccess(UploadAttachment pageData) {
        callback.manager.updateVoiceAttachment(callback.info, uploadAttachment);
    }

    @Override
    public void onUploadCancel(UploadAttachment pageData) {

    }
}
