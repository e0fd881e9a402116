/*
 * Callbacks for an attachment upload that report its start, its progress out of a maximum, and its
 * success, failure or cancellation.
 */
package app.attachment;

import com.elnoren.mobile.attachment.bean.UploadAttachment;

public interface UploadAttachmentListener {

    void onUploadStart(UploadAttachment uploadAttachment);

    void onUploadProgress(UploadAttachment uploadAttachment, int progress, int max);

    void onUploadSuccess(UploadAttachment uploadAttachment);

    void onUploadFailed(UploadAttachment uploadAttachment);

    void onUploadCancel(UploadAttachment uploadAttachment);
}
