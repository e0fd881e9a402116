package com.elnoren.mobile.study.home.mainpage.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The floating back-to-top button of the home lists: shown once a list has scrolled away from its
 * top, hidden again when it is back there.
 */
public class HomePageFloatButton extends ImageView {

    public HomePageFloatButton(Context context) {
        this(context, null);
    }

    public HomePageFloatButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomePageFloatButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void showButton() {
        show();
    }

    public void hideButton() {
        hide();
    }
}
