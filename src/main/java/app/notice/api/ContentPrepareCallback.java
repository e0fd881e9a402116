/*
 * Finishes a draft sync once the body image uploads are done. On success it rebuilds the list of
 * images in the rich text and maps each image code to its uploaded URL as JSON. It checks that
 * this JSON and the draft's attachment string both fit within MAX_JSON_LENGTH, then calls
 * sendNotice. A false or null result, an error or an oversized string ends the attempt for this
 * draft. In those cases the manager's sending flag is cleared and the next queued uuid goes to
 * syncNotice.
 */
package app.notice.api;

import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.NoteImage;

import app.base2.task.TaskCallback;
import app.util2.StringUtils3;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class ContentPrepareCallback implements TaskCallback<Boolean> {
    private final AttachmentSendCallback callback;

    public ContentPrepareCallback(AttachmentSendCallback callback) {this.callback = callback;}

    @Override
    public void onComplete(Boolean result) {
        if (result != null && result) {
            // The images are parsed again from the prepared rich text, so their URLs are read
            // after the upload step.
            ContentItems contentItems = new ContentItems(NoticeSyncManager.getContext(callback.manager));
            contentItems.setContentText(callback.info.getRtf_content());
            List<NoteImage> noteImages = contentItems.getNoteImages();
            String imgJson = "";
            if (noteImages != null && noteImages.size() > 0) {
                JSONObject obj = new JSONObject();
                // Images without a URL are left out of the map. If two images share a code, the
                // later URL wins.
                for (NoteImage image : noteImages) {
                    if (!StringUtils3.isEmpty(image.getImgUrl())) {

                        try {
                            obj.put(image.getCode(), image.getImgUrl());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (!StringUtils3.isEmpty(obj.toString())) {
                    // MAX_JSON_LENGTH is 65535, so a map whose text is 65536 characters or longer
                    // stops the send. The draft stays unsynced in the local store.
                    if (obj.toString().length() > NoticeSyncManager.MAX_JSON_LENGTH) {

                        NoticeSyncManager.setSending(callback.manager, false);
                        if (!NoticeSyncManager.getPendingUuids(callback.manager).isEmpty()) {
                            String _uuid = NoticeSyncManager.getPendingUuids(callback.manager).remove(0);
                            callback.manager.syncNotice(_uuid);
                        }
                        return;
                    }
                }
                imgJson = obj.toString();
            }

            String attStr = "";
            if (callback.info.getAttachment() != null) {
                // The same cap applies to the attachment string. A null attachment is sent as an
                // empty string, which buildSendParams then leaves out.
                if (callback.info.getAttachment().length() > NoticeSyncManager.MAX_JSON_LENGTH) {
                    NoticeSyncManager.setSending(callback.manager, false);
                    if (!NoticeSyncManager.getPendingUuids(callback.manager).isEmpty()) {
                        String _uuid = NoticeSyncManager.getPendingUuids(callback.manager).remove(0);
                        callback.manager.syncNotice(_uuid);
                    }
                    return;
                }
                attStr = callback.info.getAttachment();
            }

            String rtf_content = callback.info.getRtf_content();

            // sendNotice releases the sending flag itself once the server replies.
            callback.manager.sendNotice(callback.info, imgJson, attStr, rtf_content);
        } else {
            // A false or null result from uploadNoteImages means an image upload failed, so this
            // draft is not sent.
            NoticeSyncManager.setSending(callback.manager, false);
            if (!NoticeSyncManager.getPendingUuids(callback.manager).isEmpty()) {
                String _uuid = NoticeSyncManager.getPendingUuids(callback.manager).remove(0);
                callback.manager.syncNotice(_uuid);
            }
        }
    }

    @Override
    public void onError(Throwable error) {
        NoticeSyncManager.setSending(callback.manager, false);
        if (!NoticeSyncManager.getPendingUuids(callback.manager).isEmpty()) {
            String _uuid = NoticeSyncManager.getPendingUuids(callback.manager).remove(0);
            callback.manager.syncNotice(_uuid);
        }
    }
}
