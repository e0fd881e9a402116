package com.elnoren.mobile.resource;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Footer of a subject's chapter list with the "add unit" entry. With no chapters yet it asks for
 * the first unit; otherwise it offers another one.
 */
public class AddChapterFooter extends LinearLayout {

    private TextView textView;

    public AddChapterFooter(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setNotEmpty();
    }

    public void setEmpty() {
        textView.setText("+ 添加第一个单元");
    }

    public void setNotEmpty() {
        textView.setText("+ 添加单元");
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
