/*
 * Fragment base class that delays lazyLoad until the view exists and the user-visible hint is
 * true. The load then runs once per view lifetime. It also tracks a combined visibility flag built
 * from the start state, view creation and the hint, and calls onVisibilityChanged only when that
 * flag flips. Subclasses override lazyLoad and onVisibilityChanged.
 */
package app.home.recommend;

import android.os.Bundle;
import android.support.annotation.Nullable;

import app.base.BaseFragment;

public class LazyLoadFragment extends BaseFragment {
    public boolean viewCreated;
    public boolean dataLoaded;
    public boolean started;
    public boolean visibleNow;
    /**
     * Called both after activity creation and when the hint changes, so whichever comes last
     * triggers the load; dataLoaded stops it from repeating.
     */
    public void loadIfReady() {
        if (getUserVisibleHint() && viewCreated && !dataLoaded) {
            lazyLoad();
            dataLoaded = true;
        }
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewCreated = true;
        loadIfReady();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing both flags makes a recreated view load its data again.
        viewCreated = false;
        dataLoaded = false;
    }
    @Override
    public void onStart() {
        // started is set before updateVisibility, so the check below sees it.
        started = true;
        super.onStart();
        updateVisibility(true);
    }
    @Override
    public void onStop() {
        started = false;
        super.onStop();
        updateVisibility(false);
    }
    private void updateVisibility(boolean visible) {
        // Every condition must hold for visible; when the value is unchanged, no callback fires.
        boolean visibleNow = visible && viewCreated && started && getUserVisibleHint();
        if (this.visibleNow != visibleNow) {
            this.visibleNow = visibleNow;
            onVisibilityChanged(this.visibleNow);
        }
    }
    public void onVisibilityChanged(boolean visible) {

    }
    /**
     * Nothing in this class calls onVisible or onInvisible.
     */
    public void onVisible(){

    }
    public void onInvisible(){

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateVisibility(isVisibleToUser);
        loadIfReady();
    }

    public void lazyLoad() {

    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }
    public void setDataLoaded(boolean dataLoaded) {
        // Setting false lets the next loadIfReady load again while the view exists.
        this.dataLoaded = dataLoaded;
    }
    public boolean isVisibleNow() {
        return visibleNow;
    }
}
