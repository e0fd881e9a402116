package com.elnoren.bookshelf.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The list of shelf books in the batch-edit screen.
 */
public class BookShelfRecyclerView extends RecyclerView {

    public BookShelfRecyclerView(Context context) {
        super(context);
    }

    public BookShelfRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BookShelfRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
