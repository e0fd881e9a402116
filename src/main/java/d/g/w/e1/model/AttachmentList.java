/*
 * Wraps a list of Attachment objects; the constructor stores the caller's list itself, so later
 * changes to that list show through the getter.
 */
package d.g.w.e1.model;

import com.elnoren.mobile.attachment.Attachment;

import java.util.ArrayList;

public class AttachmentList {

    public ArrayList<Attachment> attachments;

    public AttachmentList(ArrayList<Attachment> attachments) {
        this.attachments = attachments;
    }

    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }
}
