/*
 * Hosts one HomeGroupFragment inside a FragmentHub container and passes tab visibility changes on
 * to it. onCreateView builds the hub's own view, then creates the child and adds it through
 * addFragment. After that, onTabShown and onTabHidden reach the child through the hubFragment
 * field. The remaining lifecycle overrides wrap each superclass call in tracing hooks that mark
 * the start and end of that phase.
 */
package app.attachment.convert;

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
import app.group.listing.HomeGroupFragment;

@NBSInstrumented
public class GroupHubFragment extends FragmentHub implements FragmentTabHost.TabVisibilityListener {

    /**
     * Set only in onCreateView and replaced each time the view is rebuilt. It stays null until
     * then, so the tab callbacks must check it before use.
     */
    public HomeGroupFragment hubFragment;
    public NBSTraceUnit traceUnit;

    @Override
    public void onTabHidden() {
        // Skips the forward when the child does not exist yet or is not attached to this hub. A
        // tab change that arrives early or after detach is then ignored rather than reaching a
        // fragment with no host.
        if (hubFragment != null && hubFragment.isAdded()) {
            hubFragment.refreshIfVisible(false);
        }
    }

    @Override
    public void onTabShown() {
        if (hubFragment != null && hubFragment.isAdded()) {
            hubFragment.refreshIfVisible(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(GroupHubFragment.class.getName(),"com.elnoren.mobile.group.HomeGroupHubFragment",container);
        View view = super.onCreateView(inflater, container,
                savedInstanceState);
        // The child is created after super.onCreateView, so the hub's container view already
        // exists when addFragment places the child in it.
        hubFragment = HomeGroupFragment.newInstance();
        addFragment(hubFragment, false, true);
        NBSFragmentSession.fragmentOnCreateViewEnd(GroupHubFragment.class.getName(),"com.elnoren.mobile.group.HomeGroupHubFragment");
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so that the superclass work falls inside the
        // measured span. The end hook runs after it.
        NBSTraceEngine.startTracingInFragment(GroupHubFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(GroupHubFragment.class.getName());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The hook records the visibility flag before the superclass stores it.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, GroupHubFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);

    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(GroupHubFragment.class.getName(),"com.elnoren.mobile.group.HomeGroupHubFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(GroupHubFragment.class.getName(),"com.elnoren.mobile.group.HomeGroupHubFragment");
    }

    @Override
    public void onPause() {
        // Unlike resume and start, pause has only a begin hook, called before the superclass.
        NBSFragmentSession.getInstance().fragmentSessionPause(GroupHubFragment.class.getName(),this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(GroupHubFragment.class.getName(),"com.elnoren.mobile.group.HomeGroupHubFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(GroupHubFragment.class.getName(),"com.elnoren.mobile.group.HomeGroupHubFragment");
    }

}
