/*
 * Receives media playback events: a seek target, extras, an attachment, a status change carrying
 * two strings, and plain events for start, pause, resume, stop, prepared, completion, error,
 * release, buffering and reset. ServiceHub.getMediaListener stores NO_OP, which ignores every
 * event, when no listener is set.
 */
package app.window.controller.listener;

import android.os.Bundle;

import com.elnoren.mobile.attachment.Attachment;

public interface MediaEventListener {
    void onSeek(long targetPosMs);
    void onExtras(Bundle extras);
    void onAttachment(Attachment attachment);
    void onStatus(String content, String old);

    void onStart();
    void onPause();
    void onResume();
    void onStop();

    void onPrepared();
    void onCompletion();
    void onError();
    void onRelease();

    void onBuffering();
    void onReset();

    MediaEventListener NO_OP = new NoOpMediaEventListener();

    /**
     * Every method is empty and the class is not final, so a listener can extend it and override
     * only the events it needs.
     */
    class NoOpMediaEventListener implements MediaEventListener {
        @Override
        public void onSeek(long targetPosMs) {

        }

        @Override
        public void onExtras(Bundle extras) {

        }

        @Override
        public void onAttachment(Attachment attachment) {

        }

        @Override
        public void onStatus(String content, String old) {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onStop() {

        }

        @Override
        public void onPrepared() {

        }

        @Override
        public void onCompletion() {

        }

        @Override
        public void onError() {

        }

        @Override
        public void onRelease() {

        }

        @Override
        public void onBuffering() {

        }

        @Override
        public void onReset() {

        }
    }
}
