/*
 * Shelf book view that shows a cover and the author text. After inflation it finds its author text
 * and info container by resource name, and the info container hosts the inflated download progress
 * layout. Row backgrounds alternate by position parity.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.document.Book;

import app.util2.Logger2;
import app.swipeback.ResourceUtils;
import app.swipeback.view.ViewUtils;

public class BookView1 extends BookView {
    public Context context;
    public TextView authorView;
    public ViewGroup infoContainer;


    public BookView1(Context context) {
        super(context);
        this.context = context;
    }

    public BookView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


    public BookView1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public void bindBook(Book book, Bitmap cover, Bitmap defaultCover) {
        Logger2.info(pCode, "change out info in book view 1");
        // Falls back to the default cover when no cover bitmap is given.
        if (cover != null) {
            coverView.setImageBitmap(cover);
        } else {
            coverView.setImageBitmap(defaultCover);
        }
        authorView.setText(book.author);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain views with the ids author and info, because they are
        // looked up by name at run time rather than through R.
        authorView = ViewUtils.findView(this, ResourceUtils.getResourceId(context, "id", "author"));
        infoContainer = ViewUtils.findView(this, ResourceUtils.getResourceId(context, "id", "info"));
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    public ViewGroup getProcessContainer() {
        return infoContainer;
    }

    @Override
    public int getProcessLayoutId() {
        // The progress layout is also found by name; its views are placed in infoContainer, which
        // getProcessContainer returns.
        return ResourceUtils.getResourceId(context, "layout", "book_dl_process1");
    }

    @Override
    public void setPosition(int position) {
        super.setPosition(position);
        // Even positions such as 0 and 2 get list_bg1 and odd ones such as 1 and 3 get list_bg0;
        // the bit test also gives 1 for negative odd numbers.
        if ((position & 1) == 0)
            setBackgroundResource(ResourceUtils.getResourceId(context, "drawable", "list_bg1"));
        else
            setBackgroundResource(ResourceUtils.getResourceId(context, "drawable", "list_bg0"));

    }
}
