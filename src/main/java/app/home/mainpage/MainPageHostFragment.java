/*
 * Hub fragment for the home tab: once its activity is created, it creates a MainPageFragment,
 * keeps a reference to it and adds it through FragmentHub.addFragment. The tab-selection callbacks
 * do nothing.
 */
package app.home.mainpage;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.gartetor.widget.FragmentTabHost;

import app.base.FragmentHub;

public class MainPageHostFragment extends FragmentHub implements FragmentTabHost.TabFragmentListener {

    public MainPageFragment mainPageFragment;

    @Override
    public void onTabUnselected() {
        // Do nothing
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mainPageFragment = MainPageFragment.newInstance();
        addFragment(mainPageFragment, true, false);
    }

    @Override
    public void onTabSelected() {
        // Do nothing
    }
}
