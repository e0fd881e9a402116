/*
 * Hosts a stack of child fragments in R.id.fragment_host and drives a multi-level push and pop on
 * it. pushFragment adds a child under a tag equal to its class name, records a back-stack entry
 * with the same name, and then pauses the fragment tree it covers. onBackPressed gives the top
 * child the first chance to consume back; otherwise it pops that child and resumes the tree below.
 * The lifecycle overrides only wrap the superclass calls in instrumentation session calls.
 */
package app.fragment.hub;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

/**
 * 提供push和pop,以实现HubFragment的多级弹出效果.
 */
@Deprecated
@NBSInstrumented
public class HubFragment extends Fragment implements BackStackHandler {

    /**
     * Public handle for the trace instrumentation; nothing in this class reads or writes it.
     */
    public NBSTraceUnit traceUnit;

    /**
     * Run a transaction to push the fragment to the fragment host.
     *
     * @param fragment      the target fragment.
     * @param enterAnimated whether the transaction has entering animation.
     * @param exitAnimated  whether the transaction has exiting animation.
     */
    public void pushFragment(@NonNull Fragment fragment,
                             boolean enterAnimated,
                             boolean exitAnimated) {
        // The push is silently ignored unless this fragment is currently added.
        if (!isAdded()) {
            return;
        }

        // The class name serves as both the fragment tag and the back-stack entry name, so later
        // lookups go from entry name to fragment by tag, and two pushes of the same class share
        // one tag.
        final String tag = fragment.getClass().getName();
        // public FragmentTransaction setCustomAnimations (int enter, int exit, int popEnter, int popExit) 给进入动画,退出动画,再次进入动画,返回动画添加资源
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(
                        enterAnimated ? R.anim.cx_fragment_open_enter : R.anim.cx_empty,// 根据函数参数里的判断 如果说进入动画有
                        R.anim.cx_empty,
                        R.anim.cx_empty,
                        exitAnimated ? R.anim.cx_fragment_close_exit : R.anim.cx_empty)
                .add(R.id.fragment_host, fragment, tag)// 把fragment添加进R.id.fragment_host里面
                .addToBackStack(tag)// 可以让当前这个事物加入到 Fragment回退栈 当按下按键之后,我们可以自动的回到事物之前的样子
                .commitAllowingStateLoss();

        // commitAllowingStateLoss only schedules the transaction, so the count read here still
        // excludes the new entry and the top entry is the fragment being covered, which is paused
        // with its nested tree; on the first push the stack is empty and nothing is paused.
        final int backStackCount = getChildFragmentManager().getBackStackEntryCount();
        if (backStackCount > 0) {
            FragmentManager fm = getChildFragmentManager();
            FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(backStackCount - 1);
            Fragment previous = fm.findFragmentByTag(entry.getName());
            if (previous != null) {
                pauseFragmentTree(previous);
            }
        }
    }

    /**
     * Shorthand for a push that uses both the enter animation and the pop-exit animation.
     */
    public void pushFragmentAnimated(@NonNull Fragment fragment) {
        pushFragment(fragment, true, true);
    }

    /**
     * Walks the fragment and every added descendant breadth-first and collects them all before any
     * callback runs; it then calls onPause on each, parents before children. Fragments that are
     * not added are skipped along with their subtrees, and these are direct method calls, not
     * lifecycle transitions driven by the FragmentManager.
     */
    public void pauseFragmentTree(Fragment fragment) {
        Queue<Fragment> list = new ArrayDeque<>();
        Queue<Fragment> queue = new ArrayDeque<>();
        queue.add(fragment);
        // 使用广度遍历的方式
        while (queue.size() > 0) {
            Fragment f = queue.poll();
            if (f != null && f.isAdded()) {
                list.add(f);
                List<Fragment> nested = f.getChildFragmentManager().getFragments();
                //noinspection ConstantConditions
                for (Fragment n : nested) {
                    if (n != null && n.isAdded()) {
                        queue.add(n);
                    }
                }
            }
        }
        for (Fragment f : list) {
            f.onPause();
        }
    }

    /**
     * Mirror of pauseFragmentTree with the same breadth-first collection, calling onResume
     * instead.
     */
    public void resumeFragmentTree(Fragment fragment) {
        Queue<Fragment> list = new ArrayDeque<>();
        Queue<Fragment> queue = new ArrayDeque<>();
        queue.add(fragment);
        while (queue.size() > 0) {
            Fragment f = queue.poll();
            if (f != null && f.isAdded()) {
                list.add(f);
                List<Fragment> nested = f.getChildFragmentManager().getFragments();
                //noinspection ConstantConditions
                for (Fragment n : nested) {
                    if (n != null && n.isAdded()) {
                        queue.add(n);
                    }
                }
            }
        }
        for (Fragment f : list) {
            f.onResume();
        }
    }

    @Override
    public boolean hasPrevious() {
        return isAdded() && getChildFragmentManager().getBackStackEntryCount() > 1;
    }

    @Override
    public boolean onBackPressed() {
        if (hasPrevious()) {
            // 获取到ChildFragmentManager
            FragmentManager fm = getChildFragmentManager();
            // 找到回退栈顶部的Fragment(通过Tag)
            int count = fm.getBackStackEntryCount();
            FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(count - 1);
            Fragment top = fm.findFragmentByTag(entry.getName());
            // A top child that itself implements BackStackHandler, such as a nested HubFragment,
            // may consume back first; the top is popped here only when it returns false.
            if (top instanceof BackStackHandler) {
                BackStackHandler h = (BackStackHandler) top;// 如果顶部Fragment自己处理了返回事件
                if (h.onBackPressed()) {// 那就不再弹出
                    return true;
                }
            }

            boolean result = fm.popBackStackImmediate();// 弹出栈顶的Fragment

            // popBackStackImmediate runs synchronously, so the count below already reflects the
            // pop; the new top tree is resumed to undo the pause applied when it was covered.
            if (result && fm.getBackStackEntryCount() > 0) {// 让新的栈顶Fragment恢复
                entry = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1);
                Fragment previous = fm.findFragmentByTag(entry.getName());
                if (previous != null) {
                    resumeFragmentTree(previous);
                }
            }
            return result;
        }
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(HubFragment.class.getName(), "com.elnoren.android.fragment.HubFragment", container);
        // The layout is inflated without attaching it to the container, between paired
        // instrumentation begin and end calls.
        View view = inflater.inflate(R.layout.cx_android_fragment_hub, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(HubFragment.class.getName(), "com.elnoren.android.fragment.HubFragment");
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(HubFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(HubFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(HubFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(HubFragment.class.getName(), "com.elnoren.android.fragment.HubFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(HubFragment.class.getName(), "com.elnoren.android.fragment.HubFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(HubFragment.class.getName(), "com.elnoren.android.fragment.HubFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(HubFragment.class.getName(), "com.elnoren.android.fragment.HubFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, HubFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
