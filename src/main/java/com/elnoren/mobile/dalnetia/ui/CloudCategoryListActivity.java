package com.elnoren.mobile.dalnetia.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;

import app.base.lifecycle.BaseActivity;
import app.dalnetia.adapter.CloudListHubFragment;

/**
 * Lists the cloud disk files of one category (the "type" extra, a CloudFragment.Category name),
 * for picking them through the DataSelector whose id the extras carry.
 */
public class CloudCategoryListActivity extends BaseActivity {

    private CloudListHubFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        if (savedInstanceState != null) {
            fragment = (CloudListHubFragment) getSupportFragmentManager().findFragmentById(R.id.flContainer);
            return;
        }
        // The extras, with the category and the select id, are passed on to the list unchanged.
        Bundle args = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        fragment = CloudListHubFragment.newInstance(args);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.flContainer, fragment)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // A folder opened from the category list is closed before the screen.
        if (fragment != null && fragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
