/*
 * Collects a four-character code shown one character per box: appendDigit and deleteLastDigit keep
 * inputBuilder and digitViews in step, so the builder's length gives the index of the next empty
 * box. appendDigit reports when every box is filled, and getInputText returns what was typed.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util2.DensityUtils;

public class FaceToFaceInputView extends LinearLayout {
    public static final int CODE_LENGTH = 4;
    public static final int START_INDEX = 1;
    public StringBuilder inputBuilder = new StringBuilder();
    public TextView[] digitViews = new TextView[CODE_LENGTH];

    public FaceToFaceInputView(Context context) {
        super(context);
        initViews();
    }

    public FaceToFaceInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {

        // Box size is converted from dp so the row keeps the same physical size across screen
        // densities.
        LinearLayout.LayoutParams params = new LayoutParams(DensityUtils.dp2px(getContext(), 28.0F), DensityUtils.dp2px(getContext(), 50.0F));
        TextView tv;
        for (int i = 0; i < CODE_LENGTH; i++) {
            tv = new FaceToFaceInputItemView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(36);
            tv.setTextColor(0xFF0099FF);

            setDigitText(tv, "");
            if (i > 0) {
                params.leftMargin = DensityUtils.dp2px(getContext(), 7.0F);
            }
            addView(tv, params);
            digitViews[i] = tv;
        }
    }

    public void clearInput() {
        // A fresh builder drops the typed code, so the next digit goes to the first box again.
        inputBuilder = new StringBuilder();
        for (TextView tv : digitViews) {
            tv.setText("");
        }
    }

    public void setDigitText(TextView tv, String digitNumber) {
        tv.setText(digitNumber);
    }

    /**
     * Returns true once the code is complete; a call on a full code also returns true and changes
     * nothing. For example, with "123" typed, appending "4" fills digitViews[3] and returns true.
     */
    public boolean appendDigit(String digit) {
        int size = inputBuilder.length();
        if (size == CODE_LENGTH) {
            return true;
        }
        inputBuilder.append(digit);
        // size was read before the append, so it indexes the box for this digit.
        setDigitText(digitViews[size], digit);
        return inputBuilder.length() == CODE_LENGTH;
    }

    /**
     * Blanks the last filled box, then drops its character; empty input is left untouched. For
     * example, "12" becomes "1" and digitViews[1] is cleared.
     */
    public void deleteLastDigit() {
        int size = inputBuilder.length();
        if (size == 0) {
            return;
        }
        setDigitText(digitViews[size - 1], "");
        inputBuilder.deleteCharAt(inputBuilder.length() - 1);
    }

    public String getInputText() {
        return inputBuilder.toString();
    }
}
