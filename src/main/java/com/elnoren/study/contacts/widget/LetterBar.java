package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The column of group letters beside a person list; a click on a letter is handed to the click
 * listener with the LetterRadio as its view.
 */
public class LetterBar extends LinearLayout {

    public OnClickListener clickListener;

    public List<String> letters = new ArrayList<String>();

    public LetterBar(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public LetterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Shows one LetterRadio per letter, in the order given; empty letters are left out.
     */
    public void setListLetter(ArrayList<String> listLetter) {
        letters.clear();
        removeAllViews();
        if (listLetter == null) {
            return;
        }
        for (String letter : listLetter) {
            if (letter == null || letter.length() == 0) {
                continue;
            }
            letters.add(letter);
            LetterRadio radio = new LetterRadio(getContext());
            radio.setLetter(letter);
            radio.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                }
            });
            addView(radio, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    public List<String> getLetters() {
        return letters;
    }
}
