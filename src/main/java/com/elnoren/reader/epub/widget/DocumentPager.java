package com.elnoren.reader.epub.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * The list the epub pages are shown in; it tells its listener when its size changes, as the
 * pages must then be laid out again.
 */
public class DocumentPager extends RecyclerView {

    public interface OnSizeChangedListener {
        void onSizeChanged(View view);
    }

    private OnSizeChangedListener onSizeChangedListener;

    public DocumentPager(Context context) {
        super(context);
    }

    public DocumentPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        this.onSizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onSizeChangedListener != null && (w != oldw || h != oldh)) {
            onSizeChangedListener.onSizeChanged(this);
        }
    }
}
