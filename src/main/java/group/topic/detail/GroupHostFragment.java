/*
 * Hosts child fragments in a tab host, starting with a group list, and tracks the most recently
 * added or shown child in currentFragment. Keyboard handling and back presses go to that child
 * first when it is an added BaseFragment; otherwise the TabHostFragment behavior applies. Child
 * NavigationFragments get this host as their callback and are told when the back stack pops.
 */
package group.topic.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.elnoren.mobile.group.branch.GroupListFragment;
import com.gartetor.widget.FragmentTabHost;

import app.swipeback.BaseFragment;
import app.swipeback.NavigationFragment;
import app.swipeback.TabHostFragment;

import java.util.List;

public class GroupHostFragment extends TabHostFragment implements FragmentTabHost.OnFragmentSwitchListener {


    public Fragment currentFragment;

    public GroupHostFragment() {

    }

    @Override
    public void addFragment(Fragment fragment, int id, boolean isTab) {
        // currentFragment is updated before the commit, so it names the new child even while the
        // transaction is still pending.
        currentFragment = fragment;
        FragmentManager fm = getChildFragmentManager();
        if (fragment instanceof NavigationFragment) {
            ((NavigationFragment) fragment).setCallback(this);
        }
        FragmentTransaction ft = fm.beginTransaction();
        // Each child is tagged with its class name, which is also the back-stack entry name when
        // isTab is true.
        ft.add(id, fragment, fragment.getClass().getName());
        if (isTab) {
            ft.addToBackStack(fragment.getClass().getName());
        }
        // commitAllowingStateLoss lets the add go through even after state has been saved, but
        // then the change is not part of that saved state.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onFragmentChanged() {
    }


    @Override
    public void dispatchBackStackPopped() {
        FragmentManager fm = getChildFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        // Every child NavigationFragment is notified, not just currentFragment.
        for (Fragment f : fragments) {
            if (f instanceof NavigationFragment) {
                ((NavigationFragment) f).onBackStackPopped();
            }
        }
    }

    @Override
    public boolean shouldIgnoreKeyboard() {
        if (currentFragment != null && currentFragment.isAdded() && BaseFragment.class.isInstance(currentFragment)) {
            BaseFragment fragment = (BaseFragment) currentFragment;
            return fragment.shouldIgnoreKeyboard();
        }
        return super.shouldIgnoreKeyboard();
    }


    @Override
    public void loadDefaultFragment() {
        Bundle args = new Bundle();
        args.putInt("toolbarStyle", GroupListFragment.ToolbarStyle.NORMAL.ordinal());
        currentFragment = GroupListFragment.newInstance(args);
        showFragment(currentFragment, false);
    }

    @Override
    public void onBackPressed() {
        if (currentFragment != null && currentFragment.isAdded() &&
                BaseFragment.class.isInstance(currentFragment)) {
            BaseFragment fragment = (BaseFragment) currentFragment;
            // The child handles the back press only when it reports shouldIgnoreKeyboard as true,
            // and in that case the host's own back handling is skipped.
            if (fragment.shouldIgnoreKeyboard()) {
                fragment.onBackPressed();
                return;
            }

        }
        super.onBackPressed();
    }
}
