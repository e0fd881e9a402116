package reader.pages;

import com.elnoren.reader.epub.MarkNote;

import java.util.List;

/**
 * Receives the loaded mark notes and the note the user selects.
 */
public interface MarkNoteListener {

    void onNotesLoaded(List<MarkNote> notes);

    void onNoteSelected(MarkNote note);

}
