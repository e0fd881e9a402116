/*
 * Hosts the subject-editing fragment. On view creation it builds the hub's base view, creates a
 * SubjectEditFragment that carries this fragment's own arguments, and adds it as a child. Each
 * lifecycle override wraps its superclass call in instrumentation session calls keyed by the class
 * name and a fixed fragment label, so the framework's work is recorded between the begin and end
 * calls.
 */
package app.subject.edit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.FragmentHub;

@NBSInstrumented
public class SubjectEditHubFragment extends FragmentHub {
    public NBSTraceUnit traceUnit;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(SubjectEditHubFragment.class.getName(), "com.elnoren.mobile.resource.subject.SubjectEditHubFragment", container);
        // The base view from the superclass is returned unchanged, and the child is added only
        // after that view is built.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Arguments are forwarded as they are, so whatever launched the hub also configures the
        // inner editing fragment.
        Fragment fragment = new SubjectEditFragment();
        fragment.setArguments(getArguments());
        addFragment(fragment, false, true);
        NBSFragmentSession.fragmentOnCreateViewEnd(SubjectEditHubFragment.class.getName(), "com.elnoren.mobile.resource.subject.SubjectEditHubFragment");
        return root;
    }

    /*
    NBS兼容
    */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the superclass work falls inside the traced
        // span, and fragmentOnCreateEnd closes it afterwards.
        NBSTraceEngine.startTracingInFragment(SubjectEditHubFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(SubjectEditHubFragment.class.getName());
    }

    @Override
    public void onPause() {
        // Here the pause is reported only before the superclass call, not on both sides of it.
        NBSFragmentSession.getInstance().fragmentSessionPause(SubjectEditHubFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(SubjectEditHubFragment.class.getName(), "com.elnoren.mobile.resource.subject.SubjectEditHubFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(SubjectEditHubFragment.class.getName(), "com.elnoren.mobile.resource.subject.SubjectEditHubFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(SubjectEditHubFragment.class.getName(), "com.elnoren.mobile.resource.subject.SubjectEditHubFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(SubjectEditHubFragment.class.getName(), "com.elnoren.mobile.resource.subject.SubjectEditHubFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The visibility change is reported before it is passed on to the superclass.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, SubjectEditHubFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
