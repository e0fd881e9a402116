package com.gartetor.bookstore.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.opds.model.Section;

/**
 * A section title with its icon and coloured line above a row of books that scrolls sideways; a tap on the
 * title reports the section.
 */
public class TitleHorizonScrollView extends LinearLayout {

    public interface OnSectionClickListener {
        void onSectionClick(Section section);
    }

    private final ImageView bookIcon;
    private final TextView tvTitle;
    private final View lineDivider;
    private final LinearLayout llcontainer;
    private Section section;
    private OnSectionClickListener listener;

    public TitleHorizonScrollView(Context context) {
        this(context, null);
    }

    public TitleHorizonScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        LinearLayout titleRow = new LinearLayout(context);
        titleRow.setOrientation(HORIZONTAL);
        addView(titleRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        lineDivider = new View(context);
        lineDivider.setBackgroundColor(Color.GRAY);
        titleRow.addView(lineDivider, new LayoutParams((int) (3 * density), (int) (16 * density)));
        bookIcon = new ImageView(context);
        titleRow.addView(bookIcon, new LayoutParams((int) (20 * density), (int) (20 * density)));
        tvTitle = new TextView(context);
        titleRow.addView(tvTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        titleRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSectionClick(section);
                }
            }
        });
        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        llcontainer = new LinearLayout(context);
        llcontainer.setOrientation(HORIZONTAL);
        scrollView.addView(llcontainer);
    }

    public TextView getTvTitle() {
        return tvTitle;
    }

    public View getLineDivider() {
        return lineDivider;
    }

    public ImageView getBook_icon() {
        return bookIcon;
    }

    public LinearLayout getLlcontainer() {
        return llcontainer;
    }

    public void setHotBookInfo(Section section) {
        this.section = section;
    }

    public void setListener(OnSectionClickListener listener) {
        this.listener = listener;
    }
}
