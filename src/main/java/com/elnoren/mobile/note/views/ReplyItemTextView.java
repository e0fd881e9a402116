package com.elnoren.mobile.note.views;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Reply text that folds to a few lines. After each layout it reports through
 * getIsEllipsizedLiveData() whether the text is longer than the folded height, so the owner can
 * show or hide its show-more toggle.
 */
public class ReplyItemTextView extends TextView {

    /**
     * Lines shown while folded.
     */
    public static final int COLLAPSED_LINES = 6;

    public boolean showAll;
    public final MutableLiveData<Boolean> isEllipsizedLiveData = new MutableLiveData<>();

    public ReplyItemTextView(Context context) {
        this(context, null);
    }

    public ReplyItemTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(COLLAPSED_LINES);
    }

    public boolean isShowAll() {
        return showAll;
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
        setMaxLines(showAll ? Integer.MAX_VALUE : COLLAPSED_LINES);
    }

    public MutableLiveData<Boolean> getIsEllipsizedLiveData() {
        return isEllipsizedLiveData;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Layout layout = getLayout();
        if (layout == null) {
            return;
        }
        int lineCount = layout.getLineCount();
        boolean ellipsized;
        if (showAll) {
            // Unfolded: the toggle stays while the text would not fit the folded height.
            ellipsized = lineCount > COLLAPSED_LINES;
        } else {
            ellipsized = lineCount > 0 && layout.getEllipsisCount(lineCount - 1) > 0;
        }
        Boolean old = isEllipsizedLiveData.getValue();
        if (old == null || old != ellipsized) {
            isEllipsizedLiveData.setValue(ellipsized);
        }
    }
}
