package com.elnoren.mobile.common;

import android.content.Context;
import android.util.AttributeSet;

import com.gartetor.widget.ListFooter;

/**
 * Load-more footer of paged lists: ready to load the next page, or finished after the last one.
 */
public class BaseFooter extends ListFooter {

    public BaseFooter(Context context) {
        super(context);
    }

    public BaseFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The last page has been loaded.
     */
    public void loadFinished() {
        showNoMore();
    }

    /**
     * A page has been loaded (or failed) and the next one can be requested.
     */
    public void loadReady() {
        loadComplete();
    }
}
