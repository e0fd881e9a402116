/*
 * Callbacks that report a note image being added, progressing toward a maximum, given a URL,
 * removed or clicked.
 */
package app.attachment;

import com.elnoren.mobile.note.NoteImage;

public interface NoteImageListener {
    void onImageAdded(NoteImage noteImage);

    void onImageProgress(NoteImage noteImage, long progress, long max);

    void onImageUpdated(NoteImage noteImage, String url);

    void onImageRemoved(NoteImage noteImage);

    void onImageClicked(NoteImage noteImage);
}
