/*
 * Opens a video attachment from a string response. A non-empty response is parsed, and the
 * resulting attachment is loaded through the attachment factory, or the captured one when parsing
 * fails. Each attachment the load emits has its video URL and cid passed to the bridge's
 * openVideoUrl. An empty response opens the captured attachment directly, without loading it.
 */
package note.editor;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;

import app.attachment.AttachmentParser;
import app.editor.StringCallback;
import app.window.controller.ServiceHub;

public class VideoLoadCallback extends StringCallback {
    public final EditorJsBridge bridge;
    public final Attachment attachment;

    public VideoLoadCallback(EditorJsBridge bridge, Attachment attachment) {
        this.bridge = bridge;
        this.attachment = attachment;
    }

    @Override
    public void onResult(String data) {
        if (!TextUtils.isEmpty(data)) {
            Attachment parsed = AttachmentParser.parseAttachment(data);
            LiveData result;
            if (parsed != null) {
                result = ServiceHub.getAttachmentFactory().loadAttachment(EditorJsBridge.getContext(bridge), parsed);
            } else {
                result = ServiceHub.getAttachmentFactory().loadAttachment(EditorJsBridge.getContext(bridge), attachment);
            }

            // When loadAttachment returns null, nothing is opened. The bridge's context must be a
            // LifecycleOwner for the cast, and each emitted attachment is expected to carry video
            // data.
            if (result != null) {
                result.observe((LifecycleOwner) EditorJsBridge.getContext(bridge), (Observer<Attachment>) att -> {
                    bridge.openVideoUrl(att.getAtt_video().getUrl(), att.getCid());
                });
            }
        } else {
            ServiceHub.getAttachmentFactory().openAttachment(EditorJsBridge.getContext(bridge), attachment);
        }
    }
}
