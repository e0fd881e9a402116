package app.speech.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;

import com.elnoren.libspeechrecognizer.widget.RecordPanelView;

import app.speech.VoiceRecordListener;

/**
 * A bottom dialog holding a RecordPanelView for voice input.
 */
public class VoiceRecordDialog extends Dialog {

    private RecordPanelView panelView;

    public VoiceRecordDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        panelView = new RecordPanelView(context);
        setContentView(panelView);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }
    }

    public RecordPanelView getPanelView() {
        return panelView;
    }

    public void setRecordListener(VoiceRecordListener listener) {
        panelView.setOnRecordListener(listener);
    }

    /**
     * Back press cancels the recording in progress, which reports onRecordCancel.
     */
    @Override
    public void onBackPressed() {
        panelView.cancelRecord();
    }
}
