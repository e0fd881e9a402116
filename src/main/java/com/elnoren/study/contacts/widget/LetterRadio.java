package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One letter of the LetterBar.
 */
public class LetterRadio extends TextView {

    public String letter;

    public LetterRadio(Context context) {
        super(context);
        init();
    }

    public LetterRadio(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
        setText(letter);
    }
}
