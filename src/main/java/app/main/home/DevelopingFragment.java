/*
 * Shows a simple screen inflated from the developing layout, with its done button hidden and its
 * title taken from the "title" argument. The view is built once and reused while the fragment
 * still holds it, and it is detached from any old parent before being returned. Each lifecycle
 * callback is wrapped in begin and end calls to the tracing session, keyed by the class name,
 * around the superclass call.
 */
package app.main.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.swipeback.BaseFragment;

@NBSInstrumented
public class DevelopingFragment extends BaseFragment {

    public TextView titleView;
    public NBSTraceUnit traceUnit;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(DevelopingFragment.class.getName(),
                "com.elnoren.mobile.main.ui.DevelopingFragment", container);
        // If the fragment still holds a view, that view is reused as is; the title is then not
        // reapplied, so later argument changes are not shown.
        View fragView = getView();
        if (fragView == null) {
            fragView = inflater.inflate(R.layout.developing, null);
            View btnDone = findViewIn(fragView, R.id.btnDone);
            btnDone.setVisibility(View.GONE);
            titleView = (TextView) findViewIn(fragView, com.elnoren.ocr.R.id.tvTitle);
            applyTitleArgument();
        }
        // A view can have only one parent, and returning one still attached elsewhere would make
        // the container's add fail, so it is detached first.
        ViewGroup parent = (ViewGroup) fragView.getParent();
        if (parent != null) {
            parent.removeView(fragView);
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(DevelopingFragment.class.getName(),
                "com.elnoren.mobile.main.ui.DevelopingFragment");
        return fragView;
    }

    /**
     * Copies the "title" argument into titleView, so it must run after titleView is found; with no
     * arguments bundle the text is left unchanged.
     */
    public void applyTitleArgument() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String title = bundle.getString("title");
            titleView.setText(title);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, DevelopingFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(DevelopingFragment.class.getName(),
                "com.elnoren.mobile.main.ui.DevelopingFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(DevelopingFragment.class.getName(), "com.elnoren.mobile.main.ui.DevelopingFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(DevelopingFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(DevelopingFragment.class.getName());

    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(DevelopingFragment.class.getName(), "com.elnoren.mobile.main.ui.DevelopingFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(DevelopingFragment.class.getName(), "com.elnoren.mobile.main.ui.DevelopingFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(DevelopingFragment.class.getName(), this);
        super.onPause();
    }
}
