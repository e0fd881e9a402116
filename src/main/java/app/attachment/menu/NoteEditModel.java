/*
 * Plain mutable holder for a note being edited: title, summary, images, note id, creator id and
 * tag, each read and written through its own getter and setter with no checks.
 */
package app.attachment.menu;

import com.elnoren.mobile.note.NoteImage;

import java.util.List;

public class NoteEditModel {
    private String title;
    private String summary;
    /**
     * The list reference is stored and returned as given, so a caller's later changes to it show
     * through the model.
     */
    private List<NoteImage> images;
    private String noteId;
    private String createrId;
    private String tag;

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public List<NoteImage> getImages() {
        return images;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public String getCreaterId() {
        return createrId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getNoteId() {
        return noteId;
    }

    public void setCreaterId(String createrId) {
        this.createrId = createrId;
    }

    public void setImages(List<NoteImage> images) {
        this.images = images;
    }
}
