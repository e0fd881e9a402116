/*
 * Callback interface that reports a click at a position together with the current selection.
 */
package app.gallery.preview;

import app.gallery.preview.selection.AlbumSelection;

public interface AlbumPreviewListener {
    // 选择/非选择
    void onItemClick(AlbumSelection selection, int position);
}
