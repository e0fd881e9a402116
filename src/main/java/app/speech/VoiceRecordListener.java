package app.speech;

import com.elnoren.libspeechrecognizer.widget.RecordPanelView;

/**
 * Results of a VoiceRecordDialog: the recorded file with its recognized text and length, a
 * cancel, or an error.
 */
public interface VoiceRecordListener extends RecordPanelView.OnRecordListener {
}
