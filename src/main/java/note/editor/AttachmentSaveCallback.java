/*
 * Opens an attachment once a string response arrives, preferring the attachment described by the
 * response over the one captured at construction.
 */
package note.editor;

import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;

import app.attachment.AttachmentParser;
import app.editor.StringCallback;
import app.window.controller.ServiceHub;

public class AttachmentSaveCallback extends StringCallback {
    public final EditorJsBridge bridge;
    public final Attachment attachment;

    public AttachmentSaveCallback(EditorJsBridge bridge, Attachment attachment) {
        this.bridge = bridge;
        this.attachment = attachment;
    }

    @Override
    public void onResult(String data) {
        // An empty response, or one that AttachmentParser cannot turn into an attachment, falls
        // back to the captured attachment, so each call opens exactly one attachment.
        if (!TextUtils.isEmpty(data)) {
            Attachment parsed = AttachmentParser.parseAttachment(data);
            if (parsed != null) {
                ServiceHub.getAttachmentFactory().openAttachment(EditorJsBridge.getContext(bridge), parsed);
            } else {
                ServiceHub.getAttachmentFactory().openAttachment(EditorJsBridge.getContext(bridge), attachment);
            }
        } else {
            ServiceHub.getAttachmentFactory().openAttachment(EditorJsBridge.getContext(bridge), attachment);
        }
    }
}
