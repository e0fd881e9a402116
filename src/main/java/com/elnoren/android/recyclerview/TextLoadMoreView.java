package com.elnoren.android.recyclerview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.library.R;

import widget.loadmore.LoadMoreState;
import widget.loadmore.LoadMoreView;

/**
 * Default load-more view: one text line whose message follows the loading and hasMore flags.
 */
public class TextLoadMoreView extends FrameLayout implements LoadMoreView {

    @Nullable
    public TextView textView;

    public TextLoadMoreView(@NonNull Context context) {
        this(context, null);
    }

    public TextLoadMoreView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextLoadMoreView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TextLoadMoreView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public void initView(Context context) {
        inflate(context, R.layout.cx_android_view_load_more, this);
        // A background set through attributes or a style is kept; the light grey fill is used only
        // when none was given.
        if (getBackground() == null) {
            setBackgroundColor(0xfff5f6f8);
        }
        textView = findViewById(R.id.load_more_view_tv_text);
    }

    @Override
    public void setLoadMoreState(@NonNull LoadMoreState loadMoreState) {
        // loading is checked first, so a running load shows its text even when more items remain.
        if (loadMoreState.loading) {
            textView.setText(R.string.cx_android_load_more_view_loading);
        } else if (loadMoreState.hasMore) {
            textView.setText(R.string.cx_android_load_more_view_load_more);
        } else {
            textView.setText(R.string.cx_android_load_more_view_no_more);
        }
        // The view is visible only when enabled and overflowsScreen are both true; in every other state it
        // is GONE, which the footer counts when checking for the last position.
        setVisibility(loadMoreState.enabled && loadMoreState.overflowsScreen ? View.VISIBLE : View.GONE);
    }

    @NonNull
    @Override
    public <T extends View> T getView() {
        // Unchecked cast: the caller picks T, and a type other than a superclass of this view
        // fails with ClassCastException at the call site.
        return (T) this;
    }
}
