/*
 * Compound search-bar view that inflates a fixed layout into itself and colours its outer
 * container, centre container and text from a theme mode and a style. applyTheme picks each
 * resource through ResourceUrlResolver using the mode. Style 1 gives the outer container a flat
 * light colour, and any other style gives it a drawable. setStyle re-applies the theme, while
 * setMode only stores the mode until the next applyTheme or setStyle call. The remaining setters
 * override single backgrounds, margins, visibility or text after theming.
 */
package com.elnoren.mobile.search.widget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gartetor.R;

import app.common.util.ResourceUrlResolver;

public class SearchBar extends FrameLayout {

    public View container;
    public View centerContainer;
    public TextView searchTextView;
    public int mode;
    public int style;

    public SearchBar(@NonNull Context context) {
        super(context);
        init(context);
    }

    public SearchBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchBar(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors end here. The views must be looked up before applyTheme, because it
     * dereferences them. At this point mode and style still hold 0, so the non-1 style branch
     * applies.
     */
    private void init(Context context) {
        inflate(context, R.layout.widget_search_bar, this);
        searchTextView = (TextView) findViewById(R.id.tvSearchText);
        container = findViewById(R.id.container);
        centerContainer = findViewById(R.id.cneterContainer);
        applyTheme(mode);
    }

    /**
     * The mode is stored first, so the resolver calls below and any later setStyle use the new
     * value. The text colour is set for every style.
     */
    public void applyTheme(int mode) {
        this.mode = mode;
        searchTextView.setTextColor(ResourceUrlResolver.getColor(getContext(), R.color.CommentSearchTextColor, this.mode));
        if (style == 1) {
            // Opaque ARGB colour, with the alpha byte at FF.
            container.setBackgroundColor(0xFFf9f9f9);
            centerContainer.setBackgroundResource(ResourceUrlResolver.getDrawableId(getContext(), R.drawable.search_bg_white, this.mode));
        } else {
            container.setBackgroundResource(ResourceUrlResolver.getDrawableId(getContext(), R.drawable.search_bar_rect_bg_1, this.mode));
            centerContainer.setBackgroundResource(ResourceUrlResolver.getDrawableId(getContext(), R.drawable.search_bg_night, this.mode));
        }
    }

    /**
     * GONE also removes the container from layout, unlike INVISIBLE.
     */
    public void showContainer() {
        container.setVisibility(VISIBLE);
    }

    public void hideContainer() {
        container.setVisibility(GONE);
    }

    public void setViewlineVisible(int visibility) {
    }

    /**
     * These overrides last only until the next applyTheme or setStyle call, which resets both
     * backgrounds.
     */
    public void setContainerColor(int color) {
        container.setBackgroundColor(color);
    }

    public void setCenterContainerColor(int color) {
        centerContainer.setBackgroundColor(color);
    }

    public void setCenterContainerResource(int resource) {
        centerContainer.setBackgroundResource(resource);
    }

    /**
     * Arguments run top, right, bottom, left. If the centre container has no params yet,
     * MATCH_PARENT by WRAP_CONTENT params are created before the margins are applied.
     */
    public void setCenterMargins(int topMargin, int rightMargin, int bottomMargin, int leftMargin) {
        ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) centerContainer.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        layoutParams.topMargin = topMargin;
        layoutParams.rightMargin = rightMargin;
        layoutParams.bottomMargin = bottomMargin;
        layoutParams.leftMargin = leftMargin;
        centerContainer.setLayoutParams(layoutParams);
    }

    /**
     * Changes nothing on screen until applyTheme or setStyle runs.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * searchTextView is null when the inflated layout has no view with that id. The text is then
     * dropped quietly.
     */
    public void setSearchText(CharSequence text) {
        if (searchTextView == null) {
            return;
        }
        searchTextView.setText(text);
    }

    public void setSearchText(int resId) {
        if (searchTextView == null) {
            return;
        }
        searchTextView.setText(resId);
    }

    /**
     * Re-themes at once with the stored mode, so the new style shows immediately.
     */
    public void setStyle(int style) {
        this.style = style;
        applyTheme(mode);
    }
}
