package com.gartetor.bookstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.opds.model.BookItem;

/**
 * A cover above a title, reporting a tap with its book.
 */
public class NewBookView extends LinearLayout {

    public interface OnBookViewClickListener {
        void onBookViewClick(BookItem info);
    }

    private final ImageView coverView;
    private final TextView titleView;
    private BookItem book;
    private OnBookViewClickListener listener;

    public NewBookView(Context context) {
        this(context, null);
    }

    public NewBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverView, new LayoutParams((int) (80 * density), (int) (110 * density)));
        titleView = new TextView(context);
        titleView.setMaxLines(2);
        addView(titleView, new LayoutParams((int) (80 * density), LayoutParams.WRAP_CONTENT));
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBookViewClick(book);
                }
            }
        });
    }

    public void setOnBookViewClickListener(OnBookViewClickListener listener) {
        this.listener = listener;
    }

    public void setBookInfo(BookItem book) {
        this.book = book;
        titleView.setText(book == null ? null : book.getTitle());
    }

    public ImageView getCoverView() {
        return coverView;
    }
}
