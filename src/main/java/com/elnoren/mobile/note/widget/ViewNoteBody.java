package com.elnoren.mobile.note.widget;

/**
 * The body of a note's detail view; its Listener takes the clicks on the note's header row.
 */
public class ViewNoteBody {

    /**
     * Clicks on the parts of a note's header: the header itself, an edit action (with its code),
     * the praise count, delete and the author.
     */
    public interface Listener {
        void onHeaderClick();

        void onEditClick(int actionCode);

        void onPraiseClick();

        void onDeleteClick();

        void onAuthorClick();
    }
}
