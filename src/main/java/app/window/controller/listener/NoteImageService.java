package app.window.controller.listener;

import com.elnoren.mobile.note.NoteImage;

import app.attachment.NoteImageListener;

/**
 * Queues note images for upload and reports their progress to registered listeners.
 */
public interface NoteImageService {
    void registerListener(NoteImageListener listener);
    /**
     * Clears the shared uploader.
     */
    void release();
    void addNoteImage(NoteImage image);

    default void uploadImage(NoteImage image) {
        addNoteImage(image);
    }

    NoteImageService NO_OP = new NoOpNoteImageService();

    /**
     * Uploads nothing and never calls a listener.
     */
    class NoOpNoteImageService implements NoteImageService {
        @Override
        public void registerListener(NoteImageListener listener) {

        }

        @Override
        public void release() {

        }

        @Override
        public void addNoteImage(NoteImage image) {

        }
    }
}
