package app.window.controller.listener;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.editor.bean.PlayVoiceAttachment;

import java.util.List;

/**
 * Reaches the shared voice player: the playlist, the current attachment, its state and seeking.
 */
public interface AudioBridge {
    List<PlayVoiceAttachment> getPlaylist();
    /**
     * The position is in seconds.
     */
    void seekTo(long position);
    Attachment getCurrentAttachment();
    /**
     * Stops the voice only when the given attachment is the one playing.
     */
    void stopVoice(Attachment attachment);
    int getPlayState();
    void stopAudio(Attachment attachment);
    /**
     * The playable url arrives through the callback.
     */
    void getVideoUrl(Attachment attachment, AudioCallback callback);

    default void stop(Attachment attachment) {
        stopVoice(attachment);
    }

    interface AudioCallback {
        void onSuccess(String url);
        void onError(String message);
    }

    AudioBridge NO_OP = new NoOpAudioBridge();

    /**
     * Nothing plays: the playlist is empty, there is no current attachment and the state is 0.
     */
    class NoOpAudioBridge implements AudioBridge {
        @Override
        public List<PlayVoiceAttachment> getPlaylist() {
            return new java.util.ArrayList<>();
        }

        @Override
        public void seekTo(long position) {

        }

        @Override
        public Attachment getCurrentAttachment() {
            return null;
        }

        @Override
        public void stopVoice(Attachment attachment) {

        }

        @Override
        public int getPlayState() {
            return 0;
        }

        @Override
        public void stopAudio(Attachment attachment) {

        }

        @Override
        public void getVideoUrl(Attachment attachment, AudioCallback callback) {

        }
    }
}
