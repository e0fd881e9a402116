package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.callback.IAttVoiceManager;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttVoice;

import app.attachment.AttachmentManagerHolder;
import attachment.manager.PlaybackListener;

import java.util.List;

/**
 * Card of a voice recording (type 26, or an audio file of the cloud disk, type 18): title,
 * length and a play / pause button that goes through the host's voice manager. While the view
 * is attached it shows the playing progress.
 */
public class ViewAttachmentNewVoice extends AttachmentCardView {

    /**
     * Gives the voices that play one after the other, starting from the tapped one.
     */
    public interface VoiceListProvider {
        List<Attachment> getVoiceList();
    }

    public VoiceListProvider voiceListProvider;
    public long voiceLength;

    public PlaybackListener playbackListener = new PlaybackListener() {
        @Override
        public void onPlayComplete() {
            post(new Runnable() {
                @Override
                public void run() {
                    refreshPlayState();
                }
            });
        }

        @Override
        public void onPlayProgress(final int duration, final int currentamout) {
            post(new Runnable() {
                @Override
                public void run() {
                    showProgress(duration, currentamout);
                }
            });
        }
    };

    public ViewAttachmentNewVoice(@NonNull Context context) {
        this(context, null);
    }

    public ViewAttachmentNewVoice(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewAttachmentNewVoice(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        playView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
    }

    @Override
    protected boolean bindCard(Attachment attachment) {
        AttVoice voice = attachment.getAtt_voice();
        if (voice != null) {
            setTitle(voice.getFileTitle());
            voiceLength = voice.getVoiceLength();
        } else {
            AttDalneTiaFile file = attachment.getAtt_dalnetia();
            if (file == null) {
                return false;
            }
            setTitle(file.getName());
            voiceLength = file.getDuration();
        }
        iconView.setImageResource(R.drawable.lib_attachment_icon_voice);
        setContent(voiceLength > 0 ? ViewAttachmentNewVideo.formatLength(voiceLength) : null);
        setTagText(null);
        playView.setVisibility(VISIBLE);
        refreshPlayState();
        return true;
    }

    /**
     * Pauses, resumes or starts this voice; nothing happens while no voice manager is set.
     */
    public void togglePlay() {
        IAttVoiceManager voiceManager = AttachmentManagerHolder.getVoiceManager();
        if (voiceManager == null || attachment == null) {
            return;
        }
        voiceManager.togglePlay(this, attachment);
        refreshPlayState();
    }

    /**
     * Shows the pause button while this voice plays, else the play button.
     */
    public void refreshPlayState() {
        IAttVoiceManager voiceManager = AttachmentManagerHolder.getVoiceManager();
        IAttVoiceManager.VoicePlayStatus status = voiceManager != null && attachment != null
                ? voiceManager.getPlayStatus(attachment) : null;
        if (status == IAttVoiceManager.VoicePlayStatus.PLAY) {
            playView.setImageResource(R.drawable.lib_attachment_icon_voice_pause);
        } else {
            playView.setImageResource(R.drawable.lib_attachment_icon_voice_play);
            if (status != IAttVoiceManager.VoicePlayStatus.PAUSE) {
                setTagText(null);
            }
        }
    }

    /**
     * Shows how far this voice has played, both values in milliseconds.
     */
    public void showProgress(int duration, int current) {
        IAttVoiceManager voiceManager = AttachmentManagerHolder.getVoiceManager();
        if (voiceManager == null || attachment == null
                || voiceManager.getPlayStatus(attachment) != IAttVoiceManager.VoicePlayStatus.PLAY) {
            return;
        }
        setTagText(ViewAttachmentNewVideo.formatLength(current / 1000) + " / " + ViewAttachmentNewVideo.formatLength(duration / 1000));
        refreshPlayState();
    }

    /**
     * The voices to play in a row, or null to play this one alone.
     */
    public List<Attachment> getPlayList() {
        return voiceListProvider != null ? voiceListProvider.getVoiceList() : null;
    }

    public void setVoiceListProvider(VoiceListProvider voiceListProvider) {
        this.voiceListProvider = voiceListProvider;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IAttVoiceManager voiceManager = AttachmentManagerHolder.getVoiceManager();
        if (voiceManager != null) {
            voiceManager.addPlayListener(playbackListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        IAttVoiceManager voiceManager = AttachmentManagerHolder.getVoiceManager();
        if (voiceManager != null) {
            voiceManager.removePlayListener(playbackListener);
        }
        super.onDetachedFromWindow();
    }
}
