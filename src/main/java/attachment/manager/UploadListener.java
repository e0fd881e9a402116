/*
 * Callbacks for an upload's start, progress, success, failure and cancellation, each given the
 * UploadAttachment. UploadListenerAdapter relays them unchanged from the app's upload managers.
 */
package attachment.manager;

import com.elnoren.mobile.attachment.bean.UploadAttachment;

public interface UploadListener {

    void onUploadStart(UploadAttachment uploadAttachment);


    void onUploadProgress(UploadAttachment uploadAttachment, int progress, int totalProgress);

    void onUploadSuccess(UploadAttachment uploadAttachment);

    void onUploadFailed(UploadAttachment uploadAttachment);

    void onUploadCancel(UploadAttachment uploadAttachment);
}
