package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The window shown while a voice message is recorded: the input level, and a hint that tells
 * whether releasing sends or cancels; in the last seconds it counts down.
 */
public class VoiceRcdWindow extends LinearLayout {

    public VoiceLevelView levelView;
    public TextView hintView;
    public boolean cancelRecord;
    public int countdown;

    public VoiceRcdWindow(Context context) {
        super(context);
        init(context);
    }

    public VoiceRcdWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        levelView = new VoiceLevelView(context);
        addView(levelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        hintView = new TextView(context);
        hintView.setGravity(Gravity.CENTER);
        addView(hintView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        updateHint();
    }

    /**
     * The input level in the recorder's steps.
     */
    public void setVoiceLevel(int level) {
        levelView.setLevel(level);
    }

    /**
     * True while the finger is outside the record area, so releasing cancels.
     */
    public void setCancelRecord(boolean cancelRecord) {
        this.cancelRecord = cancelRecord;
        updateHint();
    }

    /**
     * Seconds left before the recording stops by itself.
     */
    public void setCountdown(int seconds) {
        this.countdown = seconds;
        updateHint();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility != VISIBLE) {
            // a new recording starts without the old state
            cancelRecord = false;
            countdown = 0;
            updateHint();
        }
    }

    private void updateHint() {
        if (hintView == null) {
            return;
        }
        if (cancelRecord) {
            hintView.setText(R.string.voice_release_to_cancel);
            hintView.setBackgroundColor(0xffd9534f);
        } else if (countdown > 0) {
            hintView.setText(getContext().getString(R.string.voice_record_countdown, countdown));
            hintView.setBackgroundColor(0x00000000);
        } else {
            hintView.setText(R.string.voice_move_up_to_cancel);
            hintView.setBackgroundColor(0x00000000);
        }
    }
}
