/*
 * A six-cell PIN-style input row. appendDigit shows the typed character in the next cell and posts
 * a message that, 500 ms later, replaces it with a dot. deleteLast blanks the last cell and drops
 * its character, and clear empties the buffer, every cell and any pending messages. The buffer's
 * length always equals the index of the next cell to fill.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.common.util.tools.DensityUtil;

/**
 * 密码输入框   输入的字符先显示，稍后替换为圆点
 */

public class VerifyPwdInputView extends LinearLayout {
    public static final int maxLength = 6;

    public StringBuilder inputBuffer = new StringBuilder();

    public static final int MSG_SHOW_DOT = 1;

    /**
     * Size matches maxLength; initViews fills every slot.
     */
    public TextView[] dotViews = new TextView[6];


    public VerifyPwdInputView(Context context) {
        super(context);
        initViews();
    }


    public VerifyPwdInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setBackgroundResource(R.drawable.border_verify_pwd_input_view);
        // Each cell takes an equal share of the width through weight 1. A 1px line sits between
        // neighbouring cells, so 6 cells get 5 lines.
        LinearLayout.LayoutParams lpDot = new LayoutParams(0, DensityUtil.dp2px(getContext(), 47f));
        lpDot.weight = 1;
        LinearLayout.LayoutParams lpLine = new LayoutParams(1, DensityUtil.dp2px(getContext(), 47f));
        for (int i = 0; i < maxLength; i++) {
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(16);
            tv.setTextColor(0xFF333333);
            addView(tv, lpDot);
            dotViews[i] = tv;
            if (i < maxLength - 1) {
                View v = new View(getContext());
                v.setBackgroundColor(0xffb3b3b3);
                addView(v, lpLine);
            }
        }
    }

    public String getInputText() {
        return inputBuffer.toString();
    }

    /**
     * Input beyond six characters is ignored. After "12" has been typed, cur is 2: the third cell
     * shows the digit, and the delayed message carries arg1 = 2.
     */
    public void appendDigit(String digit) {
        int cur = inputBuffer.length();
        if (cur == maxLength) {
            return;
        }
        inputBuffer.append(digit);
        dotViews[cur].setText(digit);

        Message msg = new Message();
        msg.what = MSG_SHOW_DOT;
        msg.arg1 = cur;
        dotHandler.sendMessageDelayed(msg, 500);
    }

    public void deleteLast() {
        if (inputBuffer.length() == 0) {
            return;
        }
        dotViews[inputBuffer.length() - 1].setText("");
        inputBuffer.deleteCharAt(inputBuffer.length() - 1);
    }

    public Handler dotHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_DOT:
                    // If the character at that index was deleted or cleared during the delay, the
                    // cell stays blank.
                    if (inputBuffer.length() > msg.arg1) {
                        dotViews[msg.arg1].setText("\u25cf");
                    }
                    break;
            }
        }
    };

    public void clear() {
        // Removing pending messages here stops a dot from reappearing in a cell that was just
        // cleared.
        inputBuffer = new StringBuilder();
        dotHandler.removeMessages(MSG_SHOW_DOT);
        for (TextView v : dotViews) {
            v.setText("");
        }
    }
}
