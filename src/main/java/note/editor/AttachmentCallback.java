/*
 * String callback that passes the bridge, the attachment captured at construction and the
 * unchanged server response to EditorJsBridge.forwardAttachmentPayload.
 */
package note.editor;

import com.elnoren.mobile.attachment.Attachment;

import app.editor.StringCallback;

public class AttachmentCallback extends StringCallback {
    public final EditorJsBridge bridge;
    public final Attachment attachment;

    public AttachmentCallback(EditorJsBridge bridge, Attachment attachment) {
        this.bridge = bridge;
        this.attachment = attachment;
    }

    @Override
    public void onResult(String serverResponse) {
        EditorJsBridge.forwardAttachmentPayload(bridge, attachment, serverResponse);
    }
}
