// Stand-in for com.scwang.smartrefresh.layout.header.ClassicsHeader of SmartRefreshLayout 1.x (not served by the
// registry): the header with a state line and a last-update line. The static texts may be replaced by the app
// (for its language) before headers are made.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ClassicsHeader extends LinearLayout {

    public static String REFRESH_HEADER_PULLING = "Pull down to refresh";
    public static String REFRESH_HEADER_REFRESHING = "Refreshing...";
    public static String REFRESH_HEADER_LOADING = "Loading...";
    public static String REFRESH_HEADER_RELEASE = "Release to refresh";
    public static String REFRESH_HEADER_FINISH = "Refresh finished";
    public static String REFRESH_HEADER_FAILED = "Refresh failed";
    public static String REFRESH_HEADER_UPDATE = "'Last update' M-d HH:mm";
    public static String REFRESH_HEADER_SECONDARY = "Release to second floor";

    /** Pulled less than the header height. */
    public static final int STATE_PULLING = 0;
    /** Pulled far enough that letting go refreshes. */
    public static final int STATE_RELEASE = 1;
    /** Refresh running. */
    public static final int STATE_REFRESHING = 2;
    /** Refresh ended well. */
    public static final int STATE_FINISH = 3;
    /** Refresh ended with a failure. */
    public static final int STATE_FAILED = 4;

    private final TextView mTitleText;
    private final TextView mLastUpdateText;
    private Date mLastTime;

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                context.getResources().getDisplayMetrics());
        setMinimumHeight(height);
        mTitleText = new TextView(context);
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTitleText.setText(REFRESH_HEADER_PULLING);
        mLastUpdateText = new TextView(context);
        mLastUpdateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mLastUpdateText.setVisibility(GONE);
        addView(mTitleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mLastUpdateText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the text of the state; a successful finish also stamps the last-update line.
     */
    public void onStateChanged(int state) {
        switch (state) {
            case STATE_RELEASE:
                mTitleText.setText(REFRESH_HEADER_RELEASE);
                break;
            case STATE_REFRESHING:
                mTitleText.setText(REFRESH_HEADER_REFRESHING);
                break;
            case STATE_FINISH:
                mTitleText.setText(REFRESH_HEADER_FINISH);
                mLastTime = new Date();
                break;
            case STATE_FAILED:
                mTitleText.setText(REFRESH_HEADER_FAILED);
                break;
            default:
                mTitleText.setText(REFRESH_HEADER_PULLING);
                break;
        }
        if (mLastTime != null) {
            mLastUpdateText.setText(new SimpleDateFormat(REFRESH_HEADER_UPDATE, Locale.getDefault())
                    .format(mLastTime));
            mLastUpdateText.setVisibility(VISIBLE);
        }
    }
}
