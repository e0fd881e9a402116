/*
 * Task posted by ImageUploadCallback 500 ms after an attachment is added to the fragment; run
 * hands the stored UploadAttachment to the service hub helper's uploadAttachment.
 */
package note.editor;

import com.elnoren.mobile.attachment.bean.UploadAttachment;

import app.window.controller.ServiceHub;

public class UploadAttachmentTask implements Runnable {
    public final ImageUploadCallback owner;
    public final UploadAttachment attachment;

    public UploadAttachmentTask(ImageUploadCallback owner, UploadAttachment attachment) {
        this.owner = owner;
        this.attachment = attachment;
    }

    @Override
    public void run() {
        ServiceHub.getDalneTiaHelper().uploadAttachment(attachment);
    }
}
