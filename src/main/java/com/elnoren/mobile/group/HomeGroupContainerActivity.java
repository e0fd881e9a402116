package com.elnoren.mobile.group;

import android.os.Bundle;

import com.elnoren.mobile.R;

import app.base.lifecycle.BaseActivity;
import app.group.listing.HomeGroupFragment;

/**
 * Shows the group list (HomeGroupFragment) as a screen of its own, with its back button enabled.
 */
public class HomeGroupContainerActivity extends BaseActivity {

    public HomeGroupFragment groupFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_group_container);
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putBoolean(HomeGroupFragment.ARG_BACK_ENABLE, true);
            groupFragment = HomeGroupFragment.newInstanceWithArgs(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.flGroupContainer, groupFragment).commit();
        }
    }
}
