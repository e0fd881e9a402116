package com.elnoren.reader.epub.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.WindowInsets;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.reader.CReader;
import com.elnoren.reader.epub.EpubViewModel;
import com.elnoren.router.reader.bean.CBook;

/**
 * The epub reader's top bar: back, the book title and a right button (sharing the book, shown
 * only for books that can be shared). Its colours follow the style (3 is night).
 */
public class TopBar extends LinearLayout {

    private final ImageButton backButton;
    private final TextView titleView;
    private final ImageButton rightButton;
    private EpubViewModel viewModel;
    private View pageContainer;

    public TopBar(Context context) {
        this(context, null);
    }

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        backButton = new ImageButton(context);
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        backButton.setBackgroundColor(Color.TRANSPARENT);
        addView(backButton, new LayoutParams(size, size));
        titleView = new TextView(context);
        titleView.setSingleLine(true);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        rightButton = new ImageButton(context);
        rightButton.setBackgroundColor(Color.TRANSPARENT);
        rightButton.setVisibility(GONE);
        addView(rightButton, new LayoutParams(size, size));
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CBook book = viewModel == null ? null : viewModel.getReaderState().getBook();
                if (book != null && getContext() instanceof Activity && CReader.get().getCallback() != null) {
                    CReader.get().getCallback().share((Activity) getContext(), book);
                }
            }
        });
        setTheme(0);
    }

    public TopBar setViewModel(EpubViewModel viewModel) {
        this.viewModel = viewModel;
        return this;
    }

    /**
     * The pages below the bar, which move down with it past a display cutout.
     */
    public TopBar setPageContainer(View pageContainer) {
        this.pageContainer = pageContainer;
        return this;
    }

    public void setTheme(int style) {
        boolean night = style == 3;
        setBackgroundColor(night ? Color.parseColor("#1E1E1E") : Color.WHITE);
        titleView.setTextColor(night ? Color.parseColor("#8A8A8A") : Color.parseColor("#333333"));
    }

    public void setTopTitle(String title) {
        titleView.setText(title);
    }

    public ImageButton getRightButton() {
        return rightButton;
    }

    public View getTopToolBar() {
        return this;
    }

    /**
     * Keeps the bar and the pages clear of a display cutout at the top.
     */
    public void adaptCutout() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        WindowInsets insets = getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        int top = cutout == null ? (int) (24 * getResources().getDisplayMetrics().density) : cutout.getSafeInsetTop();
        setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
        if (pageContainer != null) {
            pageContainer.setPadding(pageContainer.getPaddingLeft(), top, pageContainer.getPaddingRight(),
                    pageContainer.getPaddingBottom());
        }
    }
}
