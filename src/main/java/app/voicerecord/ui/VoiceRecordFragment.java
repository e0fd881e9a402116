package app.voicerecord.ui;

import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.mirror.bean.MirrorConfig;

import app.base.BaseFragment;
import app.util2.ToastUtils2;
import app.voicerecord.AudioRecordManager;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * 语音录制面板
 * <p>
 * Records through the shared AudioRecordManager (MediaRecorder, AMR segments): record / pause,
 * finish, listen to what is recorded, insert (the recording is joined, uploaded when sync upload
 * is on, and handed over as an attachment) and cancel (the recording and its files are dropped).
 * The host follows the panel through RecordPanelListener. Arguments: "record_uuid" (owner of the
 * recording) and "mirrorConfig".
 */
public class VoiceRecordFragment extends BaseFragment implements View.OnClickListener, AudioRecordManager.RecordListener {
    public static final int REQUEST_CODE_RECORD = 40979;

    public TextView timeView;
    public TextView toggleView;
    public TextView stopView;
    public TextView playView;
    public TextView sendView;
    public TextView cancelView;
    public TextView closeView;

    public RecordPanelListener panelListener;
    public AudioRecordManager recordManager;
    public MediaPlayer player;
    public String recordUuid;
    public MirrorConfig mirrorConfig;
    /**
     * A voice for a picture note: it is handed over as a local attachment, without upload.
     */
    public boolean forPhoto = false;
    public boolean started = false;

    public void setPanelListener(RecordPanelListener panelListener) {
        this.panelListener = panelListener;
    }

    public void setRecordPanelListener(RecordPanelListener panelListener) {
        setPanelListener(panelListener);
    }

    public void setForPhoto(boolean forPhoto) {
        this.forPhoto = forPhoto;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voice_record_panel, container, false);
        timeView = (TextView) view.findViewById(R.id.tv_record_time);
        toggleView = (TextView) view.findViewById(R.id.tv_record_toggle);
        stopView = (TextView) view.findViewById(R.id.tv_record_stop);
        playView = (TextView) view.findViewById(R.id.tv_record_play);
        sendView = (TextView) view.findViewById(R.id.tv_record_send);
        cancelView = (TextView) view.findViewById(R.id.tv_record_cancel);
        closeView = (TextView) view.findViewById(R.id.tv_record_close);
        toggleView.setOnClickListener(this);
        stopView.setOnClickListener(this);
        playView.setOnClickListener(this);
        sendView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            recordUuid = arguments.getString("record_uuid");
            mirrorConfig = arguments.getParcelable("mirrorConfig");
        }
        // Another page's recording is under way: this panel can't record (the user was told).
        if (AudioRecordManager.isOtherRecordActive(getActivity(), recordUuid)) {
            toggleView.setEnabled(false);
            return;
        }
        recordManager = AudioRecordManager.create(getActivity());
        recordManager.setRecordOwner(recordUuid);
        recordManager.setAttachMode(forPhoto);
        if (mirrorConfig != null) {
            recordManager.setMirrorConfig(mirrorConfig);
        }
        recordManager.setRecordListener(this);
        started = recordManager.getState() != AudioRecordManager.STATE_IDLE;
        updateViews();
    }

    @Override
    public void onClick(View v) {
        if (v == toggleView) {
            toggleRecord();
        } else if (v == stopView) {
            stopPlaying();
            recordManager.onRecordEnd();
        } else if (v == playView) {
            if (player != null) {
                stopPlaying();
            } else {
                startPlaying();
            }
        } else if (v == sendView) {
            stopPlaying();
            recordManager.stopAndSubmit();
        } else if (v == cancelView) {
            stopPlaying();
            AudioRecordManager.release(recordUuid);
            recordManager = null;
            if (panelListener != null) {
                panelListener.clearDraftAndClose();
            }
        } else if (v == closeView) {
            stopPlaying();
            if (panelListener != null) {
                panelListener.closeVoicePanel();
            }
        }
    }

    /**
     * Starts, pauses or resumes the recording; the microphone permission is asked first.
     */
    public void toggleRecord() {
        if (recordManager == null) {
            return;
        }
        if (recordManager.getState() == AudioRecordManager.STATE_RECORDING) {
            recordManager.pauseRecording();
            return;
        }
        stopPlaying();
        recordManager.checkPermissionAndRecord(this, false, REQUEST_CODE_RECORD, new AudioRecordManager.ResultCallback2() {
            @Override
            public void onResult(boolean granted) {
                if (granted && recordManager != null) {
                    recordManager.startRecord(false);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_RECORD && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && recordManager != null) {
            recordManager.startRecord(false);
        }
    }

    /**
     * Plays the joined recording; it is there once the recording was finished.
     */
    public void startPlaying() {
        File file = recordManager == null ? null : recordManager.getOutputFile();
        if (file == null || !file.exists()) {
            return;
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(file.getAbsolutePath());
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlaying();
                }
            });
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            player.release();
            player = null;
            return;
        }
        playView.setText(R.string.voice_panel_stop_play);
        if (panelListener != null) {
            panelListener.onInputShown();
        }
    }

    public void stopPlaying() {
        if (player == null) {
            return;
        }
        try {
            player.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        player.release();
        player = null;
        playView.setText(R.string.voice_panel_play);
        if (panelListener != null) {
            panelListener.onInputHidden();
        }
    }

    public void updateViews() {
        if (recordManager == null || getView() == null) {
            return;
        }
        int state = recordManager.getState();
        toggleView.setText(state == AudioRecordManager.STATE_RECORDING ? R.string.voice_panel_pause : R.string.voice_panel_record);
        toggleView.setEnabled(state != AudioRecordManager.STATE_SENDING);
        stopView.setEnabled(state == AudioRecordManager.STATE_RECORDING || state == AudioRecordManager.STATE_PAUSED);
        sendView.setEnabled(state == AudioRecordManager.STATE_PAUSED || state == AudioRecordManager.STATE_FINISHED);
        playView.setEnabled(state == AudioRecordManager.STATE_FINISHED && recordManager.getOutputFile() != null);
        timeView.setText(formatTime(recordManager.getElapsedTime()));
    }

    /**
     * 毫秒转 mm:ss, e.g. 75000 -> "01:15".
     */
    public static String formatTime(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }

    //------------------------------------------------ AudioRecordManager.RecordListener ------------------------------------------------

    @Override
    public void onRecordStart() {
        if (panelListener != null) {
            if (started) {
                panelListener.openPanel();
            } else {
                panelListener.onEditorCleared();
            }
            panelListener.onInputToggled(true);
        }
        started = true;
        updateViews();
    }

    @Override
    public void onRecordPaused() {
        if (panelListener != null) {
            panelListener.onPanelCollapsed();
            panelListener.onInputToggled(false);
        }
        updateViews();
    }

    @Override
    public void onTimeUpdate(long ms) {
        if (timeView != null) {
            timeView.setText(formatTime(ms));
        }
    }

    @Override
    public void onRecordStopped() {
        if (panelListener != null) {
            panelListener.onRecordingStopped();
            panelListener.onInputToggled(false);
        }
        updateViews();
    }

    @Override
    public void onRecordFinished() {
        updateViews();
    }

    @Override
    public void onStartRequested() {
    }

    @Override
    public void onAttachmentReady(Attachment attachment) {
        if (panelListener != null) {
            panelListener.onAttachmentReady(attachment);
        }
    }

    @Override
    public void onUploadStart() {
        updateViews();
        if (panelListener != null) {
            panelListener.showUploading();
        }
    }

    @Override
    public void onUploadFailed() {
        updateViews();
        if (getActivity() != null) {
            ToastUtils2.showToast(getActivity(), "语音上传失败，请重试");
        }
        if (panelListener != null) {
            panelListener.hideUploading();
        }
    }

    @Override
    public void onCancelUpload() {
        updateViews();
        if (panelListener != null) {
            panelListener.hideUploading();
        }
    }

    @Override
    public void onError(Throwable e) {
        if (getActivity() != null) {
            ToastUtils2.showToast(getActivity(), "录音失败，请检查录音权限");
        }
        updateViews();
    }

    @Override
    public void onDestroyView() {
        stopPlaying();
        if (recordManager != null && recordManager.recordListener == this) {
            recordManager.setRecordListener(null);
        }
        super.onDestroyView();
    }

    /**
     * What the host hears from the panel.
     */
    public interface RecordPanelListener {
        /**
         * A new recording started.
         */
        void onEditorCleared();

        /**
         * A paused recording goes on.
         */
        void openPanel();

        /**
         * The recording was paused.
         */
        void onPanelCollapsed();

        /**
         * The recording was dropped with its files; the panel should go.
         */
        void clearDraftAndClose();

        /**
         * The recording was finished (it can be listened to and inserted).
         */
        void onRecordingStopped();

        /**
         * The user closed the panel; the recording is kept.
         */
        default void closeVoicePanel() {
        }

        /**
         * The record state changed: true while recording.
         */
        default void onInputToggled(boolean recording) {
        }

        /**
         * The recorded voice plays / stopped playing.
         */
        default void onInputShown() {
        }

        default void onInputHidden() {
        }

        default void showUploading() {
        }

        default void hideUploading() {
        }

        /**
         * The recording, uploaded or local, as a voice attachment.
         */
        default void onAttachmentReady(Attachment attachment) {
        }
    }
}
