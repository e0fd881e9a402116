package com.elnoren.mobile.attachment.callback;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.ViewAttachmentNewVoice;

import attachment.manager.PlaybackListener;
import attachment.manager.UploadListener;

/**
 * Voice attachments: upload state and listeners, playback state and listeners, and the play /
 * pause toggle of a voice view.
 */
public interface IAttVoiceManager {

    enum VoicePlayStatus {
        STOP, PLAY, PAUSE, CLOSE
    }

    /**
     * Saves the voice's edited title into the note with this cid.
     */
    void saveVoiceTitle(String cid, Attachment attachment);

    void removeUploadListener(UploadListener listener);

    void addUploadListener(UploadListener listener);

    void addPlayListener(PlaybackListener listener);

    void removePlayListener(PlaybackListener listener);

    void addVoiceAttachment(Attachment attachment, String id, int playType);

    int getUploadState(Attachment attachment, int playType, String ctx);

    /**
     * Stops the player only while it is playing this attachment.
     */
    void stopPlaying(Attachment attachment);

    VoicePlayStatus getPlayStatus(Attachment attachment);

    /**
     * Pauses, resumes or starts this attachment, starting from the view's play list.
     */
    void togglePlay(ViewAttachmentNewVoice view, Attachment attachment);
}
