package com.elnoren.reader.epub;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.reader.pages.ChangeInfo;
import app.common.reader.pages.SettingsChangedListener;
import reader.pages.ReaderSettings;

/**
 * The epub reader's side menu: tabs for the table of contents, the bookmarks and the marks, one
 * shown at a time. Its colours follow the style (3 is night).
 */
public class NaviView extends LinearLayout implements View.OnClickListener {

    public interface Callback {
        ReaderSettings getState();

        DrawerLayout getDrawerLayout();
    }

    private static final int SELECTED_COLOR = Color.parseColor("#3D82F0");

    private final TextView[] tabs = new TextView[3];
    private final CatalogView catalogView;
    private final BookmarkView bookmarkView;
    private final DashView dashView;
    private Callback callback;
    private boolean night;
    private int selected;

    public NaviView(Context context) {
        this(context, null);
    }

    public NaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setClickable(true);
        LinearLayout tabRow = new LinearLayout(context);
        tabRow.setOrientation(HORIZONTAL);
        addView(tabRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        String[] titles = {"目录", "书签", "笔记"};
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(context);
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, padding, 0, padding);
            tab.setTag(i);
            tab.setOnClickListener(this);
            tabRow.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            tabs[i] = tab;
        }
        FrameLayout pages = new FrameLayout(context);
        addView(pages, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        catalogView = new CatalogView(context);
        bookmarkView = new BookmarkView(context);
        dashView = new DashView(context);
        pages.addView(catalogView);
        pages.addView(bookmarkView);
        pages.addView(dashView);
        select(0);
    }

    public void setNavigationViewCallback(Callback callback) {
        this.callback = callback;
    }

    public CatalogView getCatalogView() {
        return catalogView;
    }

    public BookmarkView getBookmarkView() {
        return bookmarkView;
    }

    public DashView getDashView() {
        return dashView;
    }

    private void select(int index) {
        selected = index;
        catalogView.setVisibility(index == 0 ? VISIBLE : GONE);
        bookmarkView.setVisibility(index == 1 ? VISIBLE : GONE);
        dashView.setVisibility(index == 2 ? VISIBLE : GONE);
        applyColors();
    }

    private void applyColors() {
        setBackgroundColor(night ? Color.parseColor("#1E1E1E") : Color.WHITE);
        int normal = night ? Color.parseColor("#8A8A8A") : Color.parseColor("#333333");
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(i == selected ? SELECTED_COLOR : normal);
        }
    }

    @Override
    public void onClick(View v) {
        select((Integer) v.getTag());
    }

    public SettingsChangedListener getOnSettingsChangedListener() {
        return settingsChangedListener;
    }

    private final SettingsChangedListener settingsChangedListener = new SettingsChangedListener() {
        @Override
        public void onSettingsChanged(ChangeInfo change) {
            night = change.getNewConfig() != null && change.getNewConfig().getStyle() == 3;
            applyColors();
        }
    };
}
