package app.callback;

/**
 * Receives the choice made in the long-press popup of a text message: select all, edit or delete.
 */
public interface AttachmentActionListener {
    void onSelectAll();

    void onEdit();

    void onDelete();
}
