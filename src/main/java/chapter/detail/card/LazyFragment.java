/*
 * Defers a subclass's loading until its view exists and the user can see it. Visibility comes from
 * setUserVisibleHint for pager pages and from onHiddenChanged for show and hide, and both set
 * userVisible. tryLoadContent runs loadContent once per created view, and once more after
 * setReloadPending(true) at the next visible check.
 */
package chapter.detail.card;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.base.BaseFragment;

@NBSInstrumented
public abstract class LazyFragment extends BaseFragment {
    public boolean firstLoad = true;
    public boolean reloadPending;
    public boolean userVisible;
    public boolean viewCreated;


    public boolean isUserVisible() {
        return userVisible;
    }


    public abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void loadContent();

    /**
     * Both conditions must hold. A page whose hint turns true before its view exists loads at the
     * end of onCreateView, while a page whose view came first loads when the hint arrives. The
     * flags are cleared before loadContent, so later shows do not load again.
     */
    public void tryLoadContent() {
        if (viewCreated && isUserVisible()) {
            if (firstLoad || reloadPending) {
                firstLoad = false;
                reloadPending = false;
                loadContent();
            }
        }
    }

    public void onUserHidden() {
        userVisible = false;
    }

    public void onUserShown() {
        userVisible = true;
        tryLoadContent();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * firstLoad is reset for each new view, so after the view is destroyed and rebuilt the content
     * loads again into the fresh layout.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //重置标识 需要加载
        firstLoad = true;
        //子类实现
        View view = createContentView(inflater, container, savedInstanceState);
        //创建完成
        viewCreated = true;
        //尝试请求数据
        tryLoadContent();
        return view;

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that a visibility change while the view is gone does not load into a missing
        // layout.
        viewCreated = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onUserShown();
        } else {
            onUserHidden();
        }
    }

    public boolean isFirstLoad() {
        return firstLoad;
    }

    public void setReloadPending(boolean reloadPending) {
        this.reloadPending = reloadPending;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView; it then only records visibility, and the load
        // waits for the tryLoadContent call in onCreateView.
        if (getUserVisibleHint()) {
            onUserShown();
        } else {
            onUserHidden();
        }
    }
}
