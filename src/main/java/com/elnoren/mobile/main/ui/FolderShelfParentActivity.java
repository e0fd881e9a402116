/*
 * Hosts one FolderShelfParentFragment in the flContainer layout and gives back presses to it while
 * it still has earlier content to return to.
 */
package com.elnoren.mobile.main.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;

import app.base.lifecycle.BaseActivity;

@Deprecated
public class FolderShelfParentActivity extends BaseActivity {
    public FolderShelfParentFragment fragment;

    @Override
    public void onBackPressed() {
        // fragment is set in onCreate; if it has nothing to go back to, the default back handling
        // runs.
        if (fragment.hasPrevious()) {
            fragment.onBackPressed();
        } else super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        // After a recreation the framework has already restored the fragment, so it is looked up
        // rather than adding a second copy.
        if (savedInstanceState != null) {
            fragment = (FolderShelfParentFragment) getSupportFragmentManager().findFragmentById(R.id.flContainer);
        }
        if (fragment == null) {
            fragment = new FolderShelfParentFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.flContainer, fragment).commit();
        }
    }
}
