package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.elnoren.mobile.search.widget.SearchBar;

/**
 * A SwipeListView that shows a search bar as its first header; the bar scrolls with the rows.
 */
public class SearchListView extends SwipeListView {

    public SearchBar searchBar;

    public SearchListView(Context context) {
        super(context);
    }

    public SearchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Puts searchBar at the top of the list, in place of the bar set before.
     */
    public void setSearchBar(SearchBar searchBar) {
        if (this.searchBar == searchBar) {
            return;
        }
        if (this.searchBar != null) {
            removeHeaderView(this.searchBar);
        }
        this.searchBar = searchBar;
        if (searchBar != null) {
            addHeaderView(searchBar, null, false);
        }
    }

    public void addSearchBar(SearchBar searchBar) {
        setSearchBar(searchBar);
    }
}
