/*
 * Forwards listener registration, image queuing and release to the NoteImageUploader singleton, so
 * every instance of this delegate works on the same uploader state.
 */
package app.bridge;

import com.elnoren.mobile.note.NoteImage;

import app.attachment.NoteImageListener;
import app.note.upload.NoteImageUploader;
import app.window.controller.listener.NoteImageService;

public class NoteImageDelegate implements NoteImageService {

    @Override
    public void registerListener(NoteImageListener listener) {
        NoteImageUploader.getInstance().addListener(listener);
    }

    @Override
    public void release() {
        NoteImageUploader.getInstance().clear();
    }

    @Override
    public void addNoteImage(NoteImage image) {
        NoteImageUploader.getInstance().addImage(image);
    }
}
