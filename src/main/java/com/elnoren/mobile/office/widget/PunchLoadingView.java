/*
 * Wraps a progress bar and an empty-state text inflated from view_punch_loading, with chainable
 * setters that show or hide each one and set the text.
 */
package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class PunchLoadingView extends RelativeLayout {

    public TextView emptyText;

    public ProgressBar progressBar;

    public PunchLoadingView(Context context) {
        super(context);
    }

    public PunchLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PunchLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_punch_loading, this);

        emptyText = findViewById(R.id.emptyTextView);
        progressBar = findViewById(R.id.progressLoadingView);
    }

    /**
     * True only while the progress bar is VISIBLE. INVISIBLE and GONE both count as not showing.
     */
    public boolean isProgressShowing() {
        return progressBar.getVisibility() == View.VISIBLE;
    }

    public PunchLoadingView setEmptyText(int textId) {
        emptyText.setText(textId);
        return this;
    }

    public PunchLoadingView setProgressVisibility(int visibility) {
        progressBar.setVisibility(visibility);
        return this;
    }

    /**
     * Identical to setProgressVisibility: the loading indicator is the progress bar.
     */
    public PunchLoadingView setLoadingVisibility(int visibility) {
        return setProgressVisibility(visibility);
    }

    public PunchLoadingView setEmptyVisibility(int visibility) {
        emptyText.setVisibility(visibility);
        return this;
    }

    /**
     * The children are looked up only here, when inflation from XML finishes. A view built through
     * the constructors alone never runs this, and every other method needs these views to be set.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }
}
