package app.mobile.core.note;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttNote;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the type 2 note attachment that is sent or forwarded in place of a note.
 */
public class NoteAttachmentFactory {

    /**
     * Copies the note and its creator into an AttNote. The text is the note's plain text, with
     * the image markers removed. The images are the URLs of the note's own images, or of the
     * images found in its content when the note carries none. Returns null for a null note.
     */
    public static Attachment createAttachment(Context context, NoteInfo note) {
        if (note == null) {
            return null;
        }

        AttNote attNote = new AttNote();
        attNote.setCid(note.getCid());
        attNote.setTitle(note.getTitle());

        ContentItems contentItems = new ContentItems(context);
        contentItems.setContentText(note.getContent());
        attNote.setContentTxt(contentItems.getTxtContentText());

        List<NoteImage> noteImages = note.getImgs();
        if (noteImages == null || noteImages.isEmpty()) {
            noteImages = contentItems.getAllNoteImages();
        }
        List<String> images = new ArrayList<>();
        for (NoteImage noteImage : noteImages) {
            if (!TextUtils.isEmpty(noteImage.getImgUrl())) {
                images.add(noteImage.getImgUrl());
            }
        }
        attNote.setImages(images);

        attNote.setCreatorId(note.getCreaterId());
        attNote.setCreaterPuid(note.getCreaterPuid());
        attNote.setCreatorName(note.getCreaterName());
        attNote.setCreatorAvatar(note.getCreaterPic());
        attNote.setCreatorOrganization(note.getSchoolname());
        attNote.setNoteBookCid(note.getNotebookCid());
        attNote.setNoteBookName(note.getNotebookName());
        attNote.setNoteBookOpenState(note.getOpenedState() + "");
        attNote.setCreateTime(note.getCreateTime());
        attNote.setShareUrl(note.getShareUrl());
        attNote.setIsRtf(note.getIsRtf());

        Attachment attachment = new Attachment();
        attachment.setAttachmentType(2);
        attachment.setAtt_note(attNote);
        return attachment;
    }
}
