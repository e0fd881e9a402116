package app.core.window.api;

import com.elnoren.mobile.attachment.Attachment;

import java.util.List;

/**
 * Supplies the voice attachments that the voice player steps through; asked again on each use.
 */
public interface AttachmentCallback {
    List<Attachment> getAttachments();
}
