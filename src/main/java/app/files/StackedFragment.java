/*
 * Hosts a stack of child fragments in its fragment_host container, pushing each with add and a
 * back-stack entry named after its class, and popping them on back presses. Because add leaves the
 * covered fragment resumed, the class calls onPause on the covered fragment's whole tree when
 * pushing and onResume on the exposed one's tree after popping. restoredState suppresses that
 * pausing or resuming once after the fragment is recreated from saved state. Lifecycle callbacks
 * are wrapped with tracing-session calls.
 */
package app.files;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.files.R;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayDeque;
import java.util.Queue;

@NBSInstrumented
public class StackedFragment extends Fragment implements BackHandler {

    /**
     * Set in onCreate from the saved flag and cleared by the next showFragment or onBackPressed,
     * whichever comes first.
     */
    public boolean restoredState;
    public NBSTraceUnit _nbs_trace;

    public void showFragment(@NonNull Fragment fragment, boolean enter, boolean exit) {
        boolean recreated = restoredState;
        restoredState = false;

        // Only the top of the stack is paused here; lower entries were paused by earlier pushes.
        if (!recreated && getChildFragmentManager().getBackStackEntryCount() > 0) {
            FragmentManager childFragmentManager = getChildFragmentManager();
            FragmentManager.BackStackEntry backStackEntry = childFragmentManager.getBackStackEntryAt(childFragmentManager.getBackStackEntryCount() - 1);
            // The lookup works because the tag and the back-stack entry name are both the class
            // name; two fragments of one class share a tag, so the lookup cannot tell them apart.
            Fragment previousFragment = childFragmentManager.findFragmentByTag(backStackEntry.getName());

            if (previousFragment != null) {
                pauseChildren(previousFragment);
            }
        }

        String name = fragment.getClass().getName();

        // Of the four animations only enter and pop-exit can be non-empty: enter animates the new
        // fragment in, exit animates it out when it is later popped. commitAllowingStateLoss lets
        // the push run after state is saved, at the risk of the transaction being lost on
        // recreation.
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(enter ? R.anim.cx_files_fragment_open_enter : R.anim.cx_files_empty,
                        R.anim.cx_files_empty,
                        R.anim.cx_files_empty,
                        exit ? R.anim.cx_files_fragment_close_exit : R.anim.cx_files_empty)
                .add(R.id.fragment_host, fragment, name)
                .addToBackStack(name)
                .commitAllowingStateLoss();
    }

    public void pushFragment(@NonNull Fragment fragment) {
        showFragment(fragment, true, true);
    }

    public void pauseChildren(Fragment fragment) {
        // Breadth-first walk: targets are collected parent before children, skipping fragments
        // that are not added or are being removed, and onPause is then called directly on each,
        // outside the FragmentManager's own state changes.
        Queue<Fragment> fragmentQueue = new ArrayDeque<>();
        Queue<Fragment> uncheckedQueue = new ArrayDeque<>();
        uncheckedQueue.add(fragment);
        while (uncheckedQueue.size() > 0) {
            Fragment target = uncheckedQueue.poll();
            if (target == null || !target.isAdded() || target.isRemoving()) {
                continue;
            }
            fragmentQueue.add(target);
            for (Fragment currchild : target.getChildFragmentManager().getFragments()) {
                if (currchild == null || !currchild.isAdded() || currchild.isRemoving()) {
                    continue;
                }
                uncheckedQueue.add(currchild);
            }
        }

        for (Fragment _fragment : fragmentQueue) {
            _fragment.onPause();
        }
    }

    /**
     * Same walk as pauseChildren, calling onResume instead.
     */
    public void resumeChildren(Fragment fragment) {
        Queue<Fragment> fragmentQueue = new ArrayDeque<>();
        Queue<Fragment> uncheckedQueue = new ArrayDeque<>();
        uncheckedQueue.add(fragment);
        while (uncheckedQueue.size() > 0) {
            Fragment target = uncheckedQueue.poll();
            if (target == null || !target.isAdded() || target.isRemoving()) {
                continue;
            }
            fragmentQueue.add(target);
            for (Fragment currchild : target.getChildFragmentManager().getFragments()) {
                if (currchild == null || !currchild.isAdded() || currchild.isRemoving()) {
                    continue;
                }
                uncheckedQueue.add(currchild);
            }
        }

        for (Fragment _fragment : fragmentQueue) {
            _fragment.onResume();
        }
    }

    @Override
    public boolean hasPrevious() {
        // With a single entry back is not handled here, so the first pushed fragment is never
        // popped by onBackPressed.
        return getChildFragmentManager().getBackStackEntryCount() > 1;
    }

    @Override
    public boolean onBackPressed() {
        boolean recreated = restoredState;
        restoredState = false;

        boolean done = false;
        if (hasPrevious()) {
            FragmentManager childFragmentManager = getChildFragmentManager();
            FragmentManager.BackStackEntry backStackEntry = childFragmentManager.getBackStackEntryAt(childFragmentManager.getBackStackEntryCount() - 1);
            Fragment previousFragment = childFragmentManager.findFragmentByTag(backStackEntry.getName());

            // The top fragment gets the first chance; if it handles the press, nothing is popped.
            if (previousFragment instanceof BackHandler && ((BackHandler) previousFragment).onBackPressed()) {
                done = true;
            } else {
                // Popping runs immediately, so the entry count read next already reflects the pop.
                done = childFragmentManager.popBackStackImmediate();
                if (done) {
                    // Right after recreation resuming is skipped, matching the skipped pause in
                    // showFragment.
                    if (!recreated && childFragmentManager.getBackStackEntryCount() > 0) {
                        backStackEntry = childFragmentManager.getBackStackEntryAt(childFragmentManager.getBackStackEntryCount() - 1);
                        Fragment currentFragment = childFragmentManager.findFragmentByTag(backStackEntry.getName());

                        if (previousFragment != null) {
                            resumeChildren(currentFragment);
                        }
                    }
                }
            }
        }

        return done;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // True only when the bundle carries the flag written by onSaveInstanceState.
            restoredState = savedInstanceState.getBoolean("saveInstanceState");
        }
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),"com.elnoren.files.FilesHubFragment",container);
        // The inflated layout must contain fragment_host, because showFragment adds children into
        // that container.
        View v = inflater.inflate(R.layout.cx_files_fragment_files_hub, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),"com.elnoren.files.FilesHubFragment");
        return  v;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks the bundle so onCreate can tell a recreation from a fresh start.
        outState.putBoolean("saveInstanceState", true);
    }

    @Override
    public void onPause() {
        // Tracing-session hooks surround the superclass lifecycle calls here and in the methods
        // below.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(),this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),"com.elnoren.files.FilesHubFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),"com.elnoren.files.FilesHubFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),"com.elnoren.files.FilesHubFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),"com.elnoren.files.FilesHubFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
