/*
 * Full-window chooser for how a recorded voice clip is sent, with modes 0, 1 and 2 matching the
 * send-both, send-voice and send-text rows. The constructor highlights the mode passed in. Tapping
 * a row closes the window, reports the mode number to OnModeSelectListener and moves the
 * highlight, while cancel only closes.
 */
package app.chat.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 语音转文字模式选择窗口
 */
@NBSInstrumented
public class VoiceRecordModePopup extends PopupWindow implements View.OnClickListener {

    public View sendBothLayout, sendVoiceLayout, sendTextLayout;
    public TextView sendBothButton, sendVoiceButton, sendTextButton;
    public ImageView sendBothIcon, sendVoiceIcon, sendTextIcon;
    public TextView cancelButton;
    public OnModeSelectListener listener;

    public VoiceRecordModePopup(Context context, int currentMode) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_voice_record_mode, null);
        setContentView(contentView);
        // initViews must run before updateModeViews below, because that method uses the fields it
        // sets.
        initViews(contentView);

        // MATCH_PARENT for both sizes, so the popup covers the window and the layout positions
        // the panel.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // Focus, outside touch and a transparent background let the popup take input while the
        // inflated layout alone decides what is drawn.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));

        updateModeViews(currentMode);
    }

    private void initViews(View view) {
        sendBothLayout = view.findViewById(R.id.rl_send_both);
        sendVoiceLayout = view.findViewById(R.id.rl_send_voice);
        sendTextLayout = view.findViewById(R.id.rl_send_text);

        sendBothButton = (TextView) view.findViewById(R.id.btn_send_both);
        sendVoiceButton = (TextView) view.findViewById(R.id.btn_send_voice);
        sendTextButton = (TextView) view.findViewById(R.id.btn_send_text);

        sendBothIcon = (ImageView) view.findViewById(R.id.iv_send_both);
        sendVoiceIcon = (ImageView) view.findViewById(R.id.iv_send_voice);
        sendTextIcon = (ImageView) view.findViewById(R.id.iv_send_text);

        cancelButton = (TextView) view.findViewById(R.id.btn_cancel);

        // Listeners go on the row layouts, not the text buttons, so the whole row is the tap
        // target that onClick compares against.
        sendBothLayout.setOnClickListener(this);
        sendVoiceLayout.setOnClickListener(this);
        sendTextLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        // Views are compared by identity against the stored row layouts.
        if (view == sendBothLayout) {
            dismiss();
            if (listener != null) {
                listener.onModeSelected(0);
            }
            // The highlight is updated after dismiss, so showing this same instance again displays
            // the newly chosen mode.
            updateModeViews(0);
        } else if (view == sendVoiceLayout) {
            dismiss();
            if (listener != null) {
                listener.onModeSelected(1);
            }
            updateModeViews(1);
        } else if (view == sendTextLayout) {
            dismiss();
            if (listener != null) {
                listener.onModeSelected(2);
            }
            updateModeViews(2);
        } else if (view == cancelButton) {
            dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Exactly one check icon is made visible and its label colored #ff0099ff, while the other two
     * get #ff333333. For example, mode 1 shows only sendVoiceIcon and colors sendVoiceButton. A
     * mode outside 0 to 2 leaves every view as it was.
     */
    private void updateModeViews(int mode) {
        if (mode == 0) {
            sendBothIcon.setVisibility(View.VISIBLE);
            sendVoiceIcon.setVisibility(View.GONE);
            sendTextIcon.setVisibility(View.GONE);
            sendBothButton.setTextColor(Color.parseColor("#ff0099ff"));
            sendVoiceButton.setTextColor(Color.parseColor("#ff333333"));
            sendTextButton.setTextColor(Color.parseColor("#ff333333"));
        } else if (mode == 1) {
            sendBothIcon.setVisibility(View.GONE);
            sendVoiceIcon.setVisibility(View.VISIBLE);
            sendTextIcon.setVisibility(View.GONE);
            sendBothButton.setTextColor(Color.parseColor("#ff333333"));
            sendVoiceButton.setTextColor(Color.parseColor("#ff0099ff"));
            sendTextButton.setTextColor(Color.parseColor("#ff333333"));
        } else if (mode == 2) {
            sendBothIcon.setVisibility(View.GONE);
            sendVoiceIcon.setVisibility(View.GONE);
            sendTextIcon.setVisibility(View.VISIBLE);
            sendBothButton.setTextColor(Color.parseColor("#ff333333"));
            sendVoiceButton.setTextColor(Color.parseColor("#ff333333"));
            sendTextButton.setTextColor(Color.parseColor("#ff0099ff"));
        }
    }

    public void setListener(OnModeSelectListener listener) {
        this.listener = listener;
    }

    public interface OnModeSelectListener {
        void onModeSelected(int mode);
    }
}
