/*
 * A container fragment that, each time its view is created, builds a CloudFolderFragment from its
 * own arguments and adds it through the FragmentHub base class. Each lifecycle override wraps the
 * base call in performance-tracing session hooks keyed by this class name. Create, start and
 * resume are bracketed by a begin call before super and an end call after it, so the measured span
 * covers the base work. Pause and the visibility hint are reported once, before the base call.
 */
package app.dalnetia.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.FragmentHub;

@NBSInstrumented
public class CloudFolderHubFragment extends FragmentHub {

    public CloudFolderFragment folderFragment;
    public NBSTraceUnit traceUnit;

    /**
     * The arguments set here are passed unchanged to the nested folder fragment in onCreateView.
     */
    public static CloudFolderHubFragment newInstance(Bundle args) {
        CloudFolderHubFragment f = new CloudFolderHubFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(CloudFolderHubFragment.class.getName(), "com.elnoren.mobile.dalnetia.ui.CloudFolderHubFragment", container);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // A new nested fragment is built on every view creation and replaces the one held in
        // folderFragment.
        folderFragment = (CloudFolderFragment) CloudFolderFragment.newInstance(getArguments());
        addFragment(folderFragment, false, true);
        NBSFragmentSession.fragmentOnCreateViewEnd(CloudFolderHubFragment.class.getName(), "com.elnoren.mobile.dalnetia.ui.CloudFolderHubFragment");
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so that the base creation work falls inside the
        // traced span.
        NBSTraceEngine.startTracingInFragment(CloudFolderHubFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(CloudFolderHubFragment.class.getName());
    }

    @Override
    public void onPause() {
        // Pause is reported before the base call, with no matching end call.
        NBSFragmentSession.getInstance().fragmentSessionPause(CloudFolderHubFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(CloudFolderHubFragment.class.getName(), "com.elnoren.mobile.dalnetia.ui.CloudFolderHubFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(CloudFolderHubFragment.class.getName(), "com.elnoren.mobile.dalnetia.ui.CloudFolderHubFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(CloudFolderHubFragment.class.getName(), "com.elnoren.mobile.dalnetia.ui.CloudFolderHubFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(CloudFolderHubFragment.class.getName(), "com.elnoren.mobile.dalnetia.ui.CloudFolderHubFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The hint goes to tracing first and then to the base fragment.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, CloudFolderHubFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
