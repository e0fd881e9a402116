/*
 * Hosts a stack of child fragments in its own layout, each added with its class name as both tag
 * and back-stack name. addFragment calls onPause across the current top fragment's tree before
 * adding the new one. onBackPressed first lets the top fragment consume the press; otherwise it
 * pops and calls onResume across the tree that is now on top. The backStackPending flag is set
 * when the hub is recreated from saved state. It skips that one pause or resume and is cleared by
 * the first addFragment or onBackPressed.
 */
package app.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.res.R;

import java.util.ArrayDeque;
import java.util.Queue;

public class FragmentHub extends BaseFragment implements BackHandler {

    /**
     * True only after onCreate restores from a saved bundle; the next addFragment or onBackPressed
     * reads it and resets it to false.
     */
    public boolean backStackPending;

    public void addFragment(@NonNull Fragment fragment, boolean enterTransition, boolean exitTransition) {
        // When the hub is not added, the given fragment is dropped and backStackPending is left as
        // it was.
        if (!isAdded()) {
            return;
        }

        // Read and cleared first so the flag affects only this one call.
        boolean backStackPending2 = backStackPending;
        backStackPending = false;

        // Pauses the tree of the current top entry, found by its back-stack name, which is also
        // its tag; skipped when the stack is empty or the flag was set.
        if (!backStackPending2 && getChildFragmentManager().getBackStackEntryCount() > 0) {
            FragmentManager manager = getChildFragmentManager();
            String topTag = manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getName();
            Fragment cur = manager.findFragmentByTag(topTag);
            if (cur != null) {
                pauseFragmentTree(cur);
            }
        }

        // The class name is both tag and entry name, so two pushed fragments of the same class
        // share one tag.
        String tag = fragment.getClass().getName();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The flags choose only the enter and pop-exit animations; exit and pop-enter always use
        // the empty one. commitAllowingStateLoss lets the add run even after state has been saved,
        // without throwing.
        transaction
                .setCustomAnimations(
                        enterTransition ? R.anim.cx_fragment_open_enter : R.anim.cx_empty,
                        R.anim.cx_empty,
                        R.anim.cx_empty,
                        exitTransition ? R.anim.cx_fragment_close_exit : R.anim.cx_empty)
                .add(com.elnoren.library.R.id.fragment_host, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    /**
     * Adds the fragment with both the enter and the pop-exit animation turned on.
     */
    public void pushFragment(@NonNull Fragment fragment) {
        addFragment(fragment, true, true);
    }

    /**
     * Collects the fragment and its added, non-removing descendants breadth-first, then calls
     * onPause on each in that order, parents before children. A null, detached or removing
     * fragment is skipped together with its whole subtree.
     */
    public void pauseFragmentTree(Fragment fragment) {
        Queue<Fragment> traverseQueue = new ArrayDeque<>();
        Queue<Fragment> callbackQueue = new ArrayDeque<>();
        traverseQueue.add(fragment);
        while (traverseQueue.size() > 0) {
            Fragment queueFragment = traverseQueue.poll();
            if (queueFragment != null && queueFragment.isAdded() && !queueFragment.isRemoving()) {
                callbackQueue.add(queueFragment);
                for (Fragment childFragment : queueFragment.getChildFragmentManager().getFragments()) {
                    if (childFragment != null && childFragment.isAdded() && !childFragment.isRemoving()) {
                        traverseQueue.add(childFragment);
                    }
                }
            }
        }
        // Callbacks wait until the walk ends, so the whole tree is read before any onPause runs.
        for (Fragment queueFragment : callbackQueue) {
            queueFragment.onPause();
        }
    }

    /**
     * Same breadth-first walk as pauseFragmentTree, calling onResume instead.
     */
    public void resumeFragmentTree(Fragment fragment) {
        Queue<Fragment> traverseQueue = new ArrayDeque<>();
        Queue<Fragment> callbackQueue = new ArrayDeque<>();
        traverseQueue.add(fragment);
        while (traverseQueue.size() > 0) {
            Fragment queueFragment = traverseQueue.poll();
            if (queueFragment != null && queueFragment.isAdded() && !queueFragment.isRemoving()) {
                callbackQueue.add(queueFragment);
                for (Fragment childFragment : queueFragment.getChildFragmentManager().getFragments()) {
                    if (childFragment != null && childFragment.isAdded() && !childFragment.isRemoving()) {
                        traverseQueue.add(childFragment);
                    }
                }
            }
        }
        for (Fragment queueFragment : callbackQueue) {
            queueFragment.onResume();
        }
    }

    @Override
    public boolean hasPrevious() {
        if (!isAdded()) {
            return false;
        }
        return getChildFragmentManager().getBackStackEntryCount() > 1;
    }

    @Override
    public boolean onBackPressed() {
        // The flag is cleared even when nothing can be popped.
        boolean backStackPending2 = backStackPending;
        backStackPending = false;

        if (hasPrevious()) {
            FragmentManager manager = getChildFragmentManager();
            String topTag = manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getName();
            Fragment cur = manager.findFragmentByTag(topTag);
            // If the top fragment handles the press, nothing is popped or resumed.
            if (cur instanceof BackHandler && ((BackHandler) cur).onBackPressed()) {
                return true;
            }
            // popBackStackImmediate pops synchronously, so the count and lookup below already see
            // the new top.
            boolean result = manager.popBackStackImmediate();
            // Resumes the revealed tree, matching the pause done when it was covered; skipped when
            // the flag was set.
            if (result && !backStackPending2 && manager.getBackStackEntryCount() > 0) {
                String topTag2 = manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getName();
                Fragment pushToFront = manager.findFragmentByTag(topTag2);
                if (pushToFront != null) {
                    resumeFragmentTree(pushToFront);
                }
            }
            return result;
        }
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated hub has a bundle, and onSaveInstanceState always writes true under this
        // key, so here the flag becomes true.
        if (savedInstanceState != null) {
            backStackPending = savedInstanceState.getBoolean("saveInstanceState");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Children added by addFragment are placed into the fragment_host container id.
        return inflater.inflate(com.elnoren.library.R.layout.cx_android_fragment_hub, container, false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onCreate of a recreated hub set backStackPending.
        outState.putBoolean("saveInstanceState", true);
    }
}
