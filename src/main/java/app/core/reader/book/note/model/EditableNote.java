package app.core.reader.book.note.model;

/**
 * A note the user can move about on the page and put on or take off its view.
 */
public interface EditableNote {

    void move(float dx, float dy);

    /**
     * Moves the note back by a move made before.
     */
    void undoMove(float dx, float dy);

    void refresh();

    void addToView();

    void invalidateView();

    void removeFromView();
}
