package com.elnoren.reader.pdz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.reader.R;


/**
 * The pdz reader's top bar: back on the left, the bookmark of the page shown and "more" on the
 * right, the book title in the middle.
 */
public class BookTopToolbarLayout extends FrameLayout implements CToolbar.OnActionClickListener {

    public interface OnPdgTopbarClickListener {
        void onBookmarkClick();

        void onBackClick();

        void onMoreClick(CToolbar view);
    }

    private final CToolbar toolbar;
    private OnPdgTopbarClickListener listener;
    private String title;
    private boolean marking;

    public BookTopToolbarLayout(Context context) {
        this(context, null);
    }

    public BookTopToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        toolbar = new CToolbar(context);
        addView(toolbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        toolbar.getRightAction2().setVisibility(View.VISIBLE);
        toolbar.getRightAction2().setActionIcon(toolbar.getIconMore());
        toolbar.setOnActionClickListener(this);
        setMarking(false);
    }

    public void setOnPdgTopbarClickListener(OnPdgTopbarClickListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
        toolbar.setTitle(title);
    }

    /**
     * Shows the book type after the title, as its extension (for example "name.pdz").
     */
    public void setBookType(int bookType) {
        String ext = com.elnoren.document.Book.getBookExt(bookType);
        String name = title == null ? "" : title;
        toolbar.setTitle(name.toLowerCase().endsWith(ext) ? name : name + ext);
    }

    /**
     * Shows whether the page shown has a bookmark.
     */
    public void setMarking(boolean marking) {
        this.marking = marking;
        toolbar.getRightAction().setActionIcon(marking ? R.mipmap.lib_reader_header_bookmark_add_icon
                : R.mipmap.lib_reader_header_bookmark_unadd_icon);
    }

    public boolean isMarking() {
        return marking;
    }

    @Override
    public void onActionClick(CToolbar toolbar, View view) {
        if (listener == null) {
            return;
        }
        if (view == toolbar.getLeftAction()) {
            listener.onBackClick();
        } else if (view == toolbar.getRightAction()) {
            listener.onBookmarkClick();
        } else if (view == toolbar.getRightAction2()) {
            listener.onMoreClick(toolbar);
        }
    }
}
