/*
 * Shows the three recording controls, recognize, mark and end, and turns taps on them into calls
 * on a RecordVoiceListener. initView wires all three buttons to this fragment's single onClick,
 * which tells them apart by identity. setRecordEnabled does nothing before the view exists, and
 * updateRecognizeIcon does nothing while the fragment is detached or its activity destroyed.
 */
package note.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnoren.libhtmleditor.R;

import app.base.BaseFragment;
import app.util2.CommonUtils2;

public class EditorRecordVoiceFragment extends BaseFragment implements View.OnClickListener {

    public ImageView recognizeButton;
    public ImageView markButton;
    public ImageView endButton;

    public View recordingPanel;

    public RecordVoiceListener listener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fra_editor_record_voice, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // The setOnClickListener calls below need all three button ids present in the layout,
        // since findViewById returns null for a missing one.
        recordingPanel = view.findViewById(R.id.rl_recording);
        recognizeButton = (ImageView) view.findViewById(R.id.iv_recognize);
        markButton = (ImageView) view.findViewById(R.id.iv_recording_mark);
        endButton = (ImageView) view.findViewById(R.id.iv_recording_end);

        recognizeButton.setOnClickListener(this);
        markButton.setOnClickListener(this);
        endButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Identity checks against the stored views; a tap with no listener set is ignored.
        if (v == recognizeButton) {
            if (listener != null) {
                listener.onRecognize();
            }
        } else if (v == markButton) {
            if (listener != null) {
                listener.onRecordingMark();
            }
        } else if (v == endButton) {
            if (listener != null) {
                listener.onRecordingEnd();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setListener(RecordVoiceListener listener) {
        this.listener = listener;
    }

    /**
     * Recording off (e.g. while another page records): the buttons stop taking taps.
     */
    public void setRecordEnabled(boolean enabled) {
        // Only recognizeButton is tested because initView assigns all three together; before
        // onCreateView the call has no effect and the requested state is not remembered.
        if (recognizeButton != null) {
            recognizeButton.setEnabled(enabled);
            markButton.setEnabled(enabled);
            endButton.setEnabled(enabled);
        }
    }

    public void updateRecognizeIcon(boolean recognizing) {
        // Guards against late calls reaching a view whose fragment or activity is already gone.
        if (isAdded() && !CommonUtils2.isActivityDestroyed(getContext())) {
            if (recognizing) {
                recognizeButton.setImageResource(R.drawable.icon_recognize_end);
            } else {
                recognizeButton.setImageResource(R.drawable.icon_recognize_start);
            }
        }
    }

    /**
     * Implemented by the host; onClick maps each button to exactly one of these methods.
     */
    public interface RecordVoiceListener {
        void onRecordingEnd();

        void onRecognize();

        void onRecordingMark();
    }

}
