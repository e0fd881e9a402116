package app.swipeback;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;

import java.util.List;

/**
 * Host of a tab: its pages are stacked in the child fragment manager inside one container, the
 * first one given by loadDefaultFragment. A child NavigationFragment that adds a page reports it
 * here through FragmentCallback; back pops the child stack before leaving the tab.
 */
public abstract class TabHostFragment extends NavigationFragment implements NavigationFragment.FragmentCallback {

    public int backStackCount;

    /**
     * Shows the tab's first page, normally through showFragment(fragment, false).
     */
    public abstract void loadDefaultFragment();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_fragment_container, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final FragmentManager fm = getChildFragmentManager();
        backStackCount = fm.getBackStackEntryCount();
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                int count = fm.getBackStackEntryCount();
                if (count < backStackCount) {
                    dispatchBackStackPopped();
                }
                backStackCount = count;
            }
        });
        if (savedInstanceState == null) {
            loadDefaultFragment();
        }
    }

    public void showFragment(Fragment fragment, boolean isTab) {
        addFragment(fragment, R.id.fl_container, isTab);
    }

    public void addFragment(Fragment fragment, int id, boolean isTab) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(id, fragment, fragment.getClass().getName());
        if (isTab) {
            ft.addToBackStack(fragment.getClass().getName());
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Tells the child pages that the back stack was popped.
     */
    public void dispatchBackStackPopped() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment f : fragments) {
            if (f instanceof NavigationFragment) {
                ((NavigationFragment) f).onBackStackPopped();
            }
        }
    }

    @Override
    public void onFragmentAdded(Fragment fragment) {
        showFragment(fragment, true);
    }

    @Override
    public void onFragmentAddedWithFlag(Fragment fragment, boolean flag) {
        showFragment(fragment, flag);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getChildFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return;
        }
        super.onBackPressed();
    }
}
