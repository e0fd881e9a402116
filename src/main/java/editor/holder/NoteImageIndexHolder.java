/*
 * Pairs a NoteImage with an int index; unlike the other holders, the index can change after
 * construction.
 */
package editor.holder;

import com.elnoren.mobile.note.NoteImage;

public class NoteImageIndexHolder {
    public NoteImage image;
    public int index;

    public NoteImageIndexHolder(NoteImage image, int index) {
        this.image = image;
        this.index = index;
    }

    public NoteImage getImage() {
        return image;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Stores any int without a range check, negatives included.
     */
    public void setIndex(int index) {
        this.index = index;
    }
}
