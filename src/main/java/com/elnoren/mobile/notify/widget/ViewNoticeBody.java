package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The body of an opened notice above its replies: the notice itself (NoticeBaseItem), then its
 * likers, edit hint and reply bar (NoticeBodySecondItem).
 */
public class ViewNoticeBody extends LinearLayout {

    /**
     * Taps on the reply bar's order button and on the load-all footer.
     */
    public interface NoticeBodyListener {
        void onReplyOrderClick();

        void onLoadAllClick();
    }

    public ViewNoticeBody(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ViewNoticeBody(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
