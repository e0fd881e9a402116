/*
 * Holds one note string in a public field with a getter.
 */
package app.chat.model;

public class NoteHolder {

    public String note;

    public NoteHolder(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }
}
