/*
 * Builds a horizontal bar that shows one line of content text next to a report label with an icon,
 * all styled in code after inflating view_live_report. Lifting a finger from the report label
 * calls the OnReportListener. After layout, the content's maximum width is set to the screen width
 * minus a margin, this view's padding, a 15dp gap and the report label's width. As a result, long
 * content is cut with an ellipsis instead of crowding out the label.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.util2.DensityUtils;

public class LiveReportView extends LinearLayout {


    public TextView contentText;
    public TextView reportText;
    public OnReportListener reportListener;

    public LiveReportView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public LiveReportView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveReportView(Context context) {
        super(context);
        initView();
    }

    public void setContent(int textId) {
        contentText.setText(textId);
    }

    public void setContent(String content) {
        contentText.setText(content);
    }

    public void setOnReportListener(OnReportListener listener) {
        reportListener = listener;
    }

    private void initView() {
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.drawable.bg_live_report);
        // Sets RelativeLayout params with wrap_content in both directions.
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        // The padding is 6dp on the left, top and bottom and 10dp on the right. At a density of 3
        // that is 18, 18, 30 and 18 px, and the left and right values feed the width formula
        // below.
        setPadding(DensityUtils.dp2px(getContext(), 6f), DensityUtils.dp2px(getContext(), 6f),
                DensityUtils.dp2px(getContext(), 10f), DensityUtils.dp2px(getContext(), 6f));
        inflate(getContext(), R.layout.view_live_report, this);
        contentText = (TextView) findViewById(R.id.content);
        contentText.setTextColor(getResources().getColor(R.color.white));
        // The single-argument setTextSize is in sp.
        contentText.setTextSize(16);
        contentText.setSingleLine();
        contentText.setEllipsize(TextUtils.TruncateAt.END);
        reportText = (TextView) findViewById(R.id.report);
        reportText.setText(R.string.topic_Report);
        reportText.setTextColor(getResources().getColor(R.color.white));
        reportText.setTextSize(16);
        Drawable drawable = getResources().getDrawable(R.drawable.live_more_report);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        reportText.setCompoundDrawables(drawable, null, null, null);
        reportText.setCompoundDrawablePadding(DensityUtils.dp2px(getContext(), 6f));
        // Returning true for every action claims the whole gesture. The report therefore fires on
        // ACTION_UP even if the finger has moved off the label.
        reportText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (reportListener != null) {
                        reportListener.onReport();
                    }
                }
                return true;
            }
        });
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener keeps firing on each layout until reportText has a non-zero width,
                // and then removes itself. The max width below is still applied on that final
                // pass.
                if (getViewTreeObserver().isAlive() && reportText.getWidth() > 0) { 
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                // The margin is 80dp when the screen is wider than tall, and 60dp otherwise. For
                // example, on a 1080 px-wide landscape screen at density 3 with a 200 px label,
                // the result is 1080 - 240 - 18 - 30 - 45 - 200 = 547 px.
                if (DensityUtils.getScreenWidth(getContext()) > DensityUtils.getScreenHeight(getContext())) {
                    contentText.setMaxWidth(DensityUtils.getScreenWidth(getContext()) - DensityUtils.dp2px(getContext(), 80f) -
                            getPaddingLeft() - getPaddingRight() -
                            DensityUtils.dp2px(getContext(), 15f) - reportText.getWidth());
                } else { 
                    contentText.setMaxWidth(DensityUtils.getScreenWidth(getContext()) - DensityUtils.dp2px(getContext(), 60f) -
                            getPaddingLeft() - getPaddingRight() -
                            DensityUtils.dp2px(getContext(), 15f) - reportText.getWidth());
                }
            }
        });
    }

    /**
     * Receives a finger lift on the report label. It is set through setOnReportListener and may
     * stay null, in which case the touch does nothing.
     */
    public interface OnReportListener {
        void onReport();
    }
}
