/*
 * Fragment whose view is a SwipeBackLayout wrapping subclass content and which runs its own stack
 * of child pages inside that content. The first onCreateView builds and caches the layout and, if
 * the child manager holds no fragments, calls initRootFragment. showFragment then replaces pages
 * in fl_container, tagging each page and its back-stack entry with its class name, which
 * popToFragment uses to find a page. Back returns one child page while canGoBack holds and
 * otherwise pops this fragment from its parent manager, as a swipe does. The lifecycle overrides
 * wrap super calls in tracing begin and end calls.
 */
package app.swipeback;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartetor.widget.SwipeBackLayout;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public abstract class SwipeBackFragment extends BaseFragment implements SwipeBackLayout.OnSwipeBackListener {

    public SwipeBackLayout swipeBackLayout;
    public NBSTraceUnit traceUnit;
    public static final int MODE_FORBID_SLIDE = 0;
    public static final int MODE_FREE_SLIDE = 1;
    public static final int MODE_EDGE_SLIDE = 2;

    @Override
    public View onCreateView(LayoutInflater rewriteInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(SwipeBackFragment.class.getName(),
                "com.elnoren.core.BaseSwipeBackFragment", container);
        // Built once and cached, so later view creations return the same layout without calling
        // createContentView again.
        if (swipeBackLayout == null) {
            swipeBackLayout = (SwipeBackLayout) (rewriteInflater
                    .inflate(R.layout.swipe_back_layout, null));
            View contentView = createContentView(rewriteInflater, container, savedInstanceState);
            // If the content is null, the empty layout is still cached and returned, with no
            // listener and no root page, and later calls do not retry.
            if (swipeBackLayout != null && contentView != null) {
                swipeBackLayout.setCallBackListener(this);
                swipeBackLayout.addView(contentView);
                // After recreation the restored child fragments make this list non-empty, so the
                // root page is not added a second time.
                if (getChildFragmentManager().getFragments().isEmpty()) {
                    initRootFragment();
                }
            }
        }
        SwipeBackLayout layout = swipeBackLayout;
        NBSFragmentSession.fragmentOnCreateViewEnd(SwipeBackFragment.class.getName(),
                "com.elnoren.core.BaseSwipeBackFragment");
        return layout;
    }

    /**
     * 创建内容视图
     *
     * @return
     */
    public abstract View createContentView(LayoutInflater rewriteInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);


    /**
     * 设置滑动模式{@link SwipeBackChildFragment#MODE_EDGE_SLIDE},,,,
     *
     * @param mode
     */
    public void setSlideMode(int mode) {
        if (null == swipeBackLayout) {
            return;
        }
        if (mode == MODE_FORBID_SLIDE) {
            swipeBackLayout.setForbidSlide(true);
        } else if (mode == MODE_FREE_SLIDE) {
            swipeBackLayout.setScreenEdge(false);
            swipeBackLayout.setForbidSlide(false);
        } else if (mode == MODE_EDGE_SLIDE) {
            swipeBackLayout.setForbidSlide(false);
            swipeBackLayout.setScreenEdge(true);
        }
    }

    public void onBeforeFinish() {
    }

    /**
     * Shows the first child page; called once the content view exists and holds no page yet.
     */
    public void initRootFragment() {
    }

    /**
     * Shows a child page in the content view's container (id fl_container), tagged with its class
     * name; with addToBackStack the back key returns to the page shown before.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack) {
        String tag = fragment.getClass().getName();
        android.support.v4.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_container, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        // Commits even after state is saved, so it does not throw then, but such a change can be
        // lost when the host state is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Whether a child page is left to go back from.
     */
    public boolean canGoBack() {
        // isAdded is checked first so that a detached fragment reports false without asking its
        // child manager.
        return isAdded() && getChildFragmentManager().getBackStackEntryCount() > 0;
    }

    /**
     * Goes back one child page; with none left the page itself is closed as by a swipe.
     */
    @Override
    public void onBackPressed() {
        if (canGoBack()) {
            // The pop is immediate, so the previous page is showing when this returns.
            getChildFragmentManager().popBackStackImmediate();
        } else {
            onSwipeBack();
        }
    }

    /**
     * Drops every child page shown after fragment, which is shown again.
     */
    public void popToFragment(Fragment fragment) {
        FragmentManager manager = getChildFragmentManager();
        String tag = fragment.getClass().getName();
        // Scans from the top entry down, so with several entries of the same class the most recent
        // one wins. Example: with entries A, B, C and a fragment of class B, C is popped and B is
        // left on top; flag 0 keeps B's own entry.
        for (int i = manager.getBackStackEntryCount() - 1; i >= 0; i--) {
            if (tag.equals(manager.getBackStackEntryAt(i).getName())) {
                manager.popBackStackImmediate(tag, 0);
                return;
            }
        }
        // The page is not on the back stack: it is the root, under every entry.
        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onSwipeBack() {
        try {
            onBeforeFinish();

            // onBeforeFinish runs before this check, so it is called even when nothing is popped.
            if (isDetachedOrFinishing()) {
                return;
            }

            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                // Pops the parent manager's stack, which holds this fragment, asynchronously;
                // exceptions are printed and swallowed.
                fragmentManager.popBackStack();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(SwipeBackFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(SwipeBackFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(SwipeBackFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(SwipeBackFragment.class.getName(),
                "com.elnoren.core.BaseSwipeBackFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(SwipeBackFragment.class.getName(),
                "com.elnoren.core.BaseSwipeBackFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(SwipeBackFragment.class.getName(),
                "com.elnoren.core.BaseSwipeBackFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(SwipeBackFragment.class.getName(),
                "com.elnoren.core.BaseSwipeBackFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, SwipeBackFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

}
