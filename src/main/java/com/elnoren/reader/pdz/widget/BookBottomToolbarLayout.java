package com.elnoren.reader.pdz.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import app.common.reader.core.model.BookContext;
import app.common.reader.core.model.PageInfo;
import app.module.reader.core.util.PageTypeFormatter;

/**
 * The pdz reader's bottom bar: where reading is (the read tip) above four buttons for the
 * catalog, notes, settings and progress.
 */
public class BookBottomToolbarLayout extends LinearLayout implements View.OnClickListener {

    public interface OnPdgBottombarClickListener {
        void onCatalogClick();

        void onNoteClick();

        void onSettingClick();

        void onProgressClick();
    }

    private final TextView readTipView;
    private final TextView catalogButton;
    private final TextView noteButton;
    private final TextView settingButton;
    private final TextView progressButton;
    private OnPdgBottombarClickListener listener;

    public BookBottomToolbarLayout(Context context) {
        this(context, null);
    }

    public BookBottomToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        readTipView = new TextView(context);
        readTipView.setGravity(Gravity.CENTER);
        readTipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(readTipView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(HORIZONTAL);
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        catalogButton = addButton(buttons, "目录");
        noteButton = addButton(buttons, "笔记");
        settingButton = addButton(buttons, "设置");
        progressButton = addButton(buttons, "进度");
    }

    private TextView addButton(LinearLayout parent, String text) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        button.setPadding(0, padding, 0, padding);
        button.setOnClickListener(this);
        parent.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public void setOnPdgBottombarClickListener(OnPdgBottombarClickListener listener) {
        this.listener = listener;
    }

    /**
     * The tip of the page shown: "page/last page" on body text, else the name of the page type.
     */
    public void setReadTip(BookContext context) {
        PageInfo page = context.getCurrentPage();
        if (page == null) {
            readTipView.setText(null);
        } else if (page.getPageType() == BookContext.PAGE_TYPE_BODY) {
            readTipView.setText(String.format(Locale.getDefault(), "%d/%d", page.getPageNo(), context.getPageCount()));
        } else {
            readTipView.setText(PageTypeFormatter.getName(page.getPageType()));
        }
    }

    public void setReadTip(String tip) {
        readTipView.setText(tip);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v == catalogButton) {
            listener.onCatalogClick();
        } else if (v == noteButton) {
            listener.onNoteClick();
        } else if (v == settingButton) {
            listener.onSettingClick();
        } else if (v == progressButton) {
            listener.onProgressClick();
        }
    }
}
