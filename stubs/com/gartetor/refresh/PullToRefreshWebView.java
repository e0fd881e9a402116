/*
 * Stand-in for the old pull-to-refresh library (PullToRefreshWebView), which this app ships under
 * com.gartetor.refresh and which no served registry holds. Written from this app's callers: a
 * WebView that refreshes when pulled down from the top of the page, and the callback a WebView
 * uses to report its over-scrolls.
 */
package com.gartetor.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

    /** Told of each overScrollBy of the page, with its arguments. */
    public interface PullOverScrollCallback {
        void onOverScroll(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                          int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent);
    }

    public PullToRefreshWebView(Context context) {
        super(context);
    }

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected WebView createRefreshableView(Context context, AttributeSet attrs) {
        return new WebView(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }
}
