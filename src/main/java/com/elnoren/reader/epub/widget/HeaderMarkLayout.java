package com.elnoren.reader.epub.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * The bookmark header above the epub page: the bookmark icon and the pull-down tip of a
 * BookMarkHeaderView. The setters return the layout, so calls can be chained.
 */
public class HeaderMarkLayout extends FrameLayout {

    private final BookMarkHeaderView headerView;

    public HeaderMarkLayout(Context context) {
        this(context, null);
    }

    public HeaderMarkLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerView = new BookMarkHeaderView(context);
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public HeaderMarkLayout setIcon(int resId) {
        headerView.bookmarkIconIv.setImageResource(resId);
        return this;
    }

    public HeaderMarkLayout setMarkVisibility(int visibility) {
        headerView.bookmarkIconIv.setVisibility(visibility);
        return this;
    }

    public HeaderMarkLayout setTipVisibility(int visibility) {
        headerView.tipsView.setVisibility(visibility);
        return this;
    }

    public void setText(String text) {
        headerView.tipsView.setText(text);
    }

    public void setTextColor(int color) {
        headerView.setTextColor(color);
    }
}
