/*
 * Fragment base that holds back loadData until the view exists and the user visible hint is true,
 * and runs it at most once per view. onDestroyView clears both flags, so a recreated view loads
 * again. Subclasses override loadData, and setDataLoaded lets them mark the data as done or allow
 * a reload.
 */
package app.group.listing;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import app.base.BaseFragment;

/**
 * 懒加载Fragment
 */

public class LazyLoadFragment extends BaseFragment {
    public boolean viewCreated;
    public boolean dataLoaded;


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        dataLoaded = false;
    }

    public void loadData(){}

    public void loadIfReady(){
        // The hint change and onViewCreated can arrive in either order, so both call this and the
        // later one triggers the load.
        if(getUserVisibleHint() && viewCreated && dataLoaded==false){
            loadData();
            dataLoaded = true;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        loadIfReady();

    }

    public void setDataLoaded(boolean dataLoaded){
        this.dataLoaded = dataLoaded;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        loadIfReady();
    }
}
