/*
 * Search screen that shows a MineSearchFragment as its results page and passes each query to it.
 * Auto search is turned off before the base onCreate runs. The action text gets a click handler
 * that calls performSearch, but it starts hidden.
 */
package com.elnoren.mobile.main.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.elnoren.mobile.R;

import app.core.base.lifecycle.statusbar.StatusBarHelper;
import app.list.BaseSearchActivity;

public class MineSearchActivity extends BaseSearchActivity {

    public MineSearchFragment searchFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the setting is already in place while the base class sets
        // itself up.
        setAutoSearch(false);

        super.onCreate(savedInstanceState);


        StatusBarHelper.with(this).setDarkMode(false);

        actionText.setText(getString(R.string.comment_serarch));
        actionText.setTextColor(Color.parseColor("#999999"));
        actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSearch();
            }
        });
        actionText.setVisibility(View.GONE);
    }

    @Override
    public void doSearch(String query) {
        // A query that arrives before the fragment is attached is dropped.
        if (searchFragment != null && searchFragment.isAdded()) {
            searchFragment.search(query);
        }
    }

    @Override
    public Fragment createResultFragment() {
        // Built once and reused, so doSearch and the base class refer to the same fragment. The
        // fragment gets a "from" value of 1.
        if (searchFragment == null) {
            Bundle args = new Bundle();
            args.putInt("from", 1);
            searchFragment = MineSearchFragment.newInstance(args);
        }
        return searchFragment;
    }
}
