package com.elnoren.mobile.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The title bar of a list screen: a back button and a second left button, the centered title,
 * an action button on the right with a checkable one (select all) beside it, and below the bar
 * an anchor for popups shown under it. Screens name the same views differently, so each view
 * is kept under each of its names.
 */
public class TitleBarView extends LinearLayout {

    public ImageView leftActionIcon;
    public ImageView ivClose;
    public Button btnLeft;
    public Button backButton;
    public Button leftAction;
    public Button leftAction2;
    public TextView tvTitle;
    public TextView titleView;
    public TextView titleText;
    public TextView centerAction;
    public Button rightAction;
    public Button forwardButton;
    public Button okButton;
    public CheckedTextView rightAction2;
    public CheckedTextView rightButton;
    public CheckedTextView selectAllBox;
    public View actionAnchor;

    public TitleBarView(Context context) {
        super(context);
        initViews();
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_title_bar, this);
        leftActionIcon = (ImageView) findViewById(R.id.ivLeftIcon);
        ivClose = (ImageView) findViewById(R.id.ivClose);
        btnLeft = (Button) findViewById(R.id.btnLeft);
        backButton = btnLeft;
        leftAction = btnLeft;
        leftAction2 = (Button) findViewById(R.id.btnLeft2);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        titleView = tvTitle;
        titleText = tvTitle;
        centerAction = tvTitle;
        rightAction = (Button) findViewById(R.id.btnRight);
        forwardButton = rightAction;
        okButton = rightAction;
        rightAction2 = (CheckedTextView) findViewById(R.id.btnRight2);
        rightButton = rightAction2;
        selectAllBox = rightAction2;
        actionAnchor = findViewById(R.id.viewActionAnchor);
    }
}
