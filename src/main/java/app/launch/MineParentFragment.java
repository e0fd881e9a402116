/*
 * A tab page that hosts one MineFragment inside the FragmentHub container and passes tab refreshes
 * on to it. onCreateView builds a new MineFragment every time the view is created and adds it
 * through addFragment. refreshPage then forwards to that child, but only while it is attached. The
 * other overrides wrap the framework calls with instrumentation session reporting.
 */
package app.launch;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartetor.widget.FragmentTabHost;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.FragmentHub;
import app.mine.info.MineFragment;

@NBSInstrumented
public class MineParentFragment extends FragmentHub implements FragmentTabHost.TabPage{
    public MineFragment mineFragment;
    public NBSTraceUnit traceUnit;
    /**
     * Nothing happens on first display; the child is already added when the view is created.
     */
    @Override
    public void onFirstShow() {

    }
    @Override
    public void refreshPage() {
        // The guard skips calls made before onCreateView has run or after the child has been
        // detached, so onPageSelected only reaches an attached fragment.
        if (mineFragment != null && mineFragment.isAdded()) {
            mineFragment.onPageSelected(true);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(MineParentFragment.class.getName(), "com.elnoren.mobile.resource.MineParentFragment", container);
        // super builds the view that is returned here; the child fragment is added afterwards.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // A fresh child replaces the field each time the view is created, so refreshPage always
        // targets the most recently added one.
        mineFragment = MineFragment.newInstance();
        addFragment( mineFragment, false, true);
        NBSFragmentSession.fragmentOnCreateViewEnd(MineParentFragment.class.getName(), "com.elnoren.mobile.resource.MineParentFragment");
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and the create-end report follows it, so the pair
        // brackets the framework call.
        NBSTraceEngine.startTracingInFragment(MineParentFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(MineParentFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(MineParentFragment.class.getName(), MineParentFragment.this);
        super.onPause();
    }

    @Override
    public void onResume() {
        // The resume begin and end reports bracket super.onResume in the same way.
        NBSFragmentSession.fragmentSessionResumeBegin(MineParentFragment.class.getName(), "com.elnoren.mobile.resource.MineParentFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(MineParentFragment.class.getName(), "com.elnoren.mobile.resource.MineParentFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(MineParentFragment.class.getName(), "com.elnoren.mobile.resource.MineParentFragment", MineParentFragment.this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(MineParentFragment.class.getName(), "com.elnoren.mobile.resource.MineParentFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, MineParentFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
