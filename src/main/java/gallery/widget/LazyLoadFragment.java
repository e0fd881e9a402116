/*
 * Fragment base that defers its data load until the fragment is marked visible and its view
 * exists, and tracks whether the user can really see it. tryLoadData runs onLazyLoad at most once
 * per view, and dataLoaded is cleared when the view is destroyed so a recreated view loads again.
 * userVisible combines the created view, the started state and the visible hint, and
 * onUserVisibleChanged fires only when that combined value flips. Subclasses override the two
 * empty hooks.
 */
package gallery.widget;

import android.os.Bundle;
import android.support.annotation.Nullable;

import app.base.BaseFragment;

public class LazyLoadFragment extends BaseFragment {

    public boolean dataLoaded;

    public boolean viewCreated;

    public boolean started;

    public boolean userVisible;

    private void refreshUserVisible(boolean visible) {
        // All four must hold; e.g. a visible hint while stopped still gives false.
        boolean nextVisible = visible && viewCreated && started && getUserVisibleHint();
        if (userVisible != nextVisible) {
            userVisible = nextVisible;
            onUserVisibleChanged(userVisible);
        }
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    public boolean isUserVisible() {
        return userVisible;
    }

    public void tryLoadData() {
        if (getUserVisibleHint() && viewCreated && !dataLoaded) {
            onLazyLoad();
            // Set only after onLazyLoad returns, so the next call will not load again.
            dataLoaded = true;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewCreated = true;
        // Covers a visible hint that was set before the view existed.
        tryLoadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        // Cleared so the next view creation triggers a fresh load.
        dataLoaded = false;
    }

    @Override
    public void onStart() {
        // Set before refreshUserVisible reads it.
        this.started = true;
        super.onStart();
        refreshUserVisible(true);
    }

    @Override
    public void onStop() {
        this.started = false;
        super.onStop();
        // Passing false forces userVisible to false whatever the hint says.
        refreshUserVisible(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        refreshUserVisible(isVisibleToUser);
        // A hint arriving after the view exists starts the load here.
        tryLoadData();
    }

    public void onLazyLoad() {

    }

    public void onUserVisibleChanged(boolean visible) {

    }

    /**
     * Setting false and then calling tryLoadData forces a reload.
     */
    public void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }
}
