/*
 * Wraps one NoteImage so it can be passed on as a single holder object.
 */
package editor.holder;

import com.elnoren.mobile.note.NoteImage;

public class NoteImageHolder {
    public NoteImage image;

    public NoteImageHolder(NoteImage image) {
        this.image = image;
    }

    public NoteImage getImage() {
        return image;
    }
}
