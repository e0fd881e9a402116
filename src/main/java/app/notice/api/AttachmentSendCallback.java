/*
 * Takes a draft after its rich text has been prepared and picks the next step of its sync. A null
 * result means preparation failed: the manager's sending flag is cleared and the next queued uuid
 * is passed to syncNotice. Otherwise, a voice or video attachment that has a local file but no
 * server object id yet is handed to the matching upload manager. If any upload starts, this draft
 * is set aside and the upload listeners resync it later. If none does, body images are uploaded
 * and ContentPrepareCallback finishes the send.
 */
package app.notice.api;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.notify.NoticeInfo;

import app.attachment.videoupload.VideoUploadManager;
import app.attachment.videoupload.VoiceUploadManager;
import app.base2.task.TaskCallback;
import app.util2.StringUtils3;

import java.util.ArrayList;

public class AttachmentSendCallback implements TaskCallback<NoticeInfo> {
    /**
     * The upload listeners and ContentPrepareCallback reach the manager and the draft through
     * these two fields.
     */
    final NoticeSyncManager manager;
    public final NoticeInfo info;

    public AttachmentSendCallback(NoticeSyncManager manager, NoticeInfo info) {
        this.manager = manager;
        this.info = info;
    }

    @Override
    public void onComplete(NoticeInfo result) {
        // Null comes from prepareRtfContent when the processed text is empty or the task fails.
        // The flag is cleared first so that the syncNotice call below runs the next draft instead
        // of queueing it again.
        if (result == null) {

            NoticeSyncManager.setSending(manager, false);

            if (!NoticeSyncManager.getPendingUuids(manager).isEmpty()) {
                String _uuid = NoticeSyncManager.getPendingUuids(manager).remove(0);
                manager.syncNotice(_uuid);
            }
            return;
        }
        boolean uploading = false;
        // The loop reads the info field, not result. prepareRtfContent returns this same object
        // with its processed rich text, so both refer to one draft.
        ArrayList<Attachment> attachments = info.getList_attachment();
        if (attachments != null && !attachments.isEmpty()) {
            for (Attachment attachment : attachments) {
                // Type 26 is handled as voice and type 29 as video. Any other attachment type
                // passes through untouched.
                if (attachment.getAttachmentType() == 26) {
                    // markVoiceUploaded sets status 2 after a failed upload. Such a voice is
                    // skipped here, so it is not retried on every sync.
                    if (attachment.getAtt_voice() == null || attachment.getAtt_voice().getStatus() == 2) {
                        continue;
                    }
                    // An upload is needed only when there is no server id yet and there is a local
                    // file to send. In every other case the local path is dropped from this
                    // in-memory copy.
                    if (StringUtils3.isEmpty(attachment.getAtt_voice().getObjectId2()) && !StringUtils3.isEmpty(attachment.getAtt_voice().getLocal_Path())) {
                        UploadAttachment upload = new UploadAttachment();
                        upload.setAttachment(attachment);
                        upload.setIsUploaded(0);
                        upload.setAttachmentType(26);
                        VoiceUploadManager.getInstance(NoticeSyncManager.getContext(manager)).enqueueWithCallback(upload, new VoiceUploadListener(this, upload));
                        uploading = true;
                    } else {
                        attachment.getAtt_voice().setLocal_Path(null);
                    }
                } else if (attachment.getAttachmentType() == 29) {
                    if (attachment.getAtt_video() == null || attachment.getAtt_video().getStatus() == 2) {
                        continue;
                    }
                    if (StringUtils3.isEmpty(attachment.getAtt_video().getObjectId2()) && !StringUtils3.isEmpty(attachment.getAtt_video().getFile_path())) {
                        UploadAttachment upload = new UploadAttachment();
                        upload.setAttachment(attachment);
                        upload.setIsUploaded(0);
                        upload.setAttachmentType(29);
                        // The listener is registered before the upload is enqueued.
                        VideoUploadManager.getInstance(NoticeSyncManager.getContext(manager)).addListener(new VideoUploadListener(this, upload));
                        VideoUploadManager.getInstance(NoticeSyncManager.getContext(manager)).enqueueUpload(upload);
                        uploading = true;
                    } else {
                        attachment.getAtt_video().setFile_path(null);
                    }
                }
            }
        }
        // Several attachments may start uploading in one pass. Each completion saves the draft and
        // posts its own syncNotice, so this draft gives up the sending slot now and other drafts
        // are not blocked while uploads run.
        if (uploading) {
            NoticeSyncManager.setSending(manager, false);
            if (!NoticeSyncManager.getPendingUuids(manager).isEmpty()) {
                String _uuid = NoticeSyncManager.getPendingUuids(manager).remove(0);
                manager.syncNotice(_uuid);
            }
            return;
        }

        // Reached only when no attachment needed uploading.
        manager.uploadNoteImages(info, new ContentPrepareCallback(this));
    }

    @Override
    public void onError(Throwable error) {
        // Errors take the same path as a null result.
        onComplete(null);
    }


}
