/*
 * Pairs a file path with a NoteImage so one list entry carries both; both fields can be replaced
 * through setters without checks.
 */
package app.attachment.menu;

import com.elnoren.mobile.note.NoteImage;

public class NoteImageItem {
    private String path;
    private NoteImage image;

    public NoteImageItem(String path, NoteImage image) {
        this.path = path;
        this.image = image;
    }

    public String getPath() {
        return path;
    }

    public NoteImage getImage() {
        return image;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setImage(NoteImage image) {
        this.image = image;
    }
}
