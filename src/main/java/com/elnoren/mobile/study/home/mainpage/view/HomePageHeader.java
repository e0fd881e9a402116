package com.elnoren.mobile.study.home.mainpage.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * Header of the home tab: a title with the zhizhen mark and a search box. In compact mode (a
 * single micro-service tab) the search box is left out.
 */
public class HomePageHeader extends LinearLayout implements View.OnClickListener {

    public interface HomeHeaderClickListener {
        void onSearchClick();
    }

    public TextView titleView;
    public ImageView zhizhenView;
    public View searchLayout;
    public HomeHeaderClickListener clickListener;
    public boolean normalMode = true;
    public boolean searchVisible = true;

    public HomePageHeader(Context context) {
        this(context, null);
    }

    public HomePageHeader(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomePageHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_main_page_header, this);
        titleView = findViewById(R.id.tv_title);
        zhizhenView = findViewById(R.id.iv_zhizhen);
        searchLayout = findViewById(R.id.rl_search);
        searchLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_search && clickListener != null) {
            clickListener.onSearchClick();
        }
    }

    public void setOnHomeHeaderClickListener(HomeHeaderClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setZhizhenVisible(boolean visible) {
        zhizhenView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSearchVisible(boolean visible) {
        searchVisible = visible;
        updateSearch();
    }

    public void setNormalMode(boolean normalMode) {
        this.normalMode = normalMode;
        updateSearch();
    }

    private void updateSearch() {
        searchLayout.setVisibility(normalMode && searchVisible ? VISIBLE : GONE);
    }
}
