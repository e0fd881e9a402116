/*
 * Wraps a tips footer layout in a RelativeLayout. A tap anywhere on the footer goes to an optional
 * FooterListener, and callers can show or hide an inner content view. Every constructor inflates
 * and binds the views, so the fields are set before showContent, hideContent or setListener are
 * called.
 */
package com.elnoren.mobile.course.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class CourseTipsFooter extends RelativeLayout {
    public View inflatedView;
    public View contentView;
    public TextView helpTipsText;

    public FooterListener listener;

    public CourseTipsFooter(Context context) {
        super(context);
        initView(context);
    }

    public CourseTipsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CourseTipsFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // With attachToRoot true, inflate returns this footer, so the click listener below covers
        // the whole footer.
        inflatedView = LayoutInflater.from(context).inflate(R.layout.course_help_tips_footer, this, true);
        bindViews(inflatedView);
    }

    private void bindViews(View view) {
        helpTipsText = (TextView) findViewById(R.id.help_tips);
        // A single listener on the whole footer, so taps on any child without its own listener
        // count as footer taps.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                // The listener is null until setListener is called, and taps are ignored until
                // then.
                if (listener != null) {
                    listener.onFooterClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        contentView = view.findViewById(R.id.content_view);
    }

    public void showContent() {
        // The footer itself stays visible; only the inner content view changes.
        contentView.setVisibility(VISIBLE);
    }

    public void hideContent() {
        contentView.setVisibility(GONE);
    }

    public void setListener(FooterListener listener) {
        this.listener = listener;
    }

    public interface FooterListener {
        void onFooterClick();
    }
}
