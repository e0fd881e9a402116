/*
 * Shows a bottom panel, inflated from a layout, with a result text, a tips text and three buttons:
 * write note, re-capture and close. Each button hides the panel and then calls the matching method
 * on the listener set through setOnOptionsClickedListener, if one is set. setText and setTips
 * switch between showing a result and showing a tip, so only one of the two is visible at a time.
 * show and hide change the visibility of the inflated content.
 */
package com.elnoren.mobile.common.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class BottomTextWindow extends ConstraintLayout {

    /**
     * Optional; a click with no listener set only hides the panel.
     */
    public OptionsListener listener;

    public interface OptionsListener {
        /**
         * 写笔记
         */
        void onWriteNote();

        /**
         * 重新识别
         */
        void onReCapture();

        /**
         * 关闭
         */
        void onClose();
    }

    public View contentView;
    public TextView resultText, tipsText;

    public BottomTextWindow(Context context) {
        this(context, null);
    }

    public BottomTextWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomTextWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        // With this view as root, inflate attaches the layout here and returns this view itself,
        // so contentView is the window and hide() hides the whole window.
        contentView = inflate(context, R.layout.dialog_ocr_result_bootomsheet, this);
        resultText = contentView.findViewById(R.id.result_text);
        tipsText = contentView.findViewById(R.id.tv_tips);
        // Tips start hidden, so the panel opens in result mode.
        tipsText.setVisibility(GONE);

        TextView mRecapture = contentView.findViewById(R.id.reCapture);
        TextView mWriteNote = contentView.findViewById(R.id.write_note);

        mWriteNote.setOnClickListener(v -> {
            hide();
            if (null != listener) {
                listener.onWriteNote();
            }
        });

        mRecapture.setOnClickListener(v -> {
            hide();
            if (null != listener) {
                listener.onReCapture();
            }
        });

        contentView.findViewById(R.id.button_close).setOnClickListener(v -> {
            hide();
            if (null != listener) {
                listener.onClose();
            }
        });
    }

    /**
     * Switches to result mode by hiding the tips and showing the result text.
     */
    public void setText(String text) {
        tipsText.setVisibility(GONE);
        resultText.setVisibility(VISIBLE);
        if (resultText != null) {
            resultText.setText(text);
        }
    }

    /**
     * 设置提示文字
     */
    public void setTips(String text) {
        // Tip mode clears the previous result, so getText returns an empty string afterwards.
        tipsText.setText(text);
        tipsText.setVisibility(VISIBLE);

        resultText.setText("");
        resultText.setVisibility(GONE);
    }

    public String getText() {
        // Returns the current result text, or an empty string when the result view is null.
        return resultText != null ? resultText.getText().toString() : "";
    }

    public void show() {
        contentView.setVisibility(VISIBLE);
    }

    public void hide() {
        if (contentView != null) {
            contentView.setVisibility(GONE);
        }
    }


    public void setOnOptionsClickedListener(OptionsListener listener) {
        this.listener = listener;
    }


    /**
     * Callback for selecting or removing one result line; each call passes the line's text and its
     * line number.
     */
    public interface ResultListener2 {

        void onItemSelected(String result, int line);

        void onItemRemoved(String result, int line);
    }

}
