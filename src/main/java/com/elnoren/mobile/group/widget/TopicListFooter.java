package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.gartetor.widget.ListFooter;

/**
 * The load-more footer of topic lists.
 */
public class TopicListFooter extends ListFooter {

    public TopicListFooter(Context context) {
        super(context);
    }

    public TopicListFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads the next page as if the footer was tapped (when the list is scrolled to its end).
     */
    public void triggerLoadMore() {
        loadMore();
    }

    /**
     * Shows that the list has no more pages.
     */
    public void showLoadEnd() {
        showNoMore();
    }
}
