/*
 * Builds a vertical, centred, white error panel by inflating
 * R.layout.view_attendance_statistics_error into itself and keeping its message text view and icon
 * view. Each setter returns the same instance so that calls can be chained, as DSHeaderView does
 * with icon, message and visibility.
 */
package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * 考勤统计错误布局
 */
public class ASErrorLayout extends LinearLayout {

    public TextView messageView;
    public ImageView errorIcon;

    public ASErrorLayout(Context context) {
        this(context, null);
    }

    public ASErrorLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ASErrorLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(getResources().getColor(R.color.white));
        // The layout is attached to this view, so the lookups below must run after it. The ids
        // messageTv and errorIv must exist in that layout, otherwise the fields stay null and the
        // setters fail.
        LinearLayout.inflate(getContext(), R.layout.view_attendance_statistics_error, this);
        messageView = (TextView) findViewById(R.id.messageTv);
        errorIcon = (ImageView) findViewById(R.id.errorIv);
    }

    public ASErrorLayout setMessage(String msg) {
        messageView.setText(msg);
        return this;
    }

    public ASErrorLayout setMessageRes(int msgRes) {
        messageView.setText(msgRes);
        return this;
    }

    public ASErrorLayout setIconRes(int iconRes) {
        errorIcon.setImageResource(iconRes);
        return this;
    }

}
