/*
 * Hosts a web viewer for one fixed activity page. The viewer is built only when lazyLoad runs and
 * then placed in fl_container. Later visibility changes make onVisible ask the viewer to refresh.
 * The remaining lifecycle overrides wrap each super call in NBS instrumentation begin and end
 * calls. onVisible is a no-op until lazyLoad has run and its transaction has attached the viewer.
 */
package app.home.hottopic;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.home.recommend.LazyLoadFragment;

@NBSInstrumented
public class ActivityWebFragment extends LazyLoadFragment {

    /**
     * Every instance loads this same page; no arguments or saved state change it.
     */
    public static final String ACTIVITY_URL = "https://activity.example/res/app/activity/index.html";

    public WebAppViewerFragment webFragment;
    public NBSTraceUnit traceUnit;

    public static ActivityWebFragment newInstance() {
        return new ActivityWebFragment();
    }

    /**
     * Each call builds a new viewer and replaces whatever fl_container holds, so a repeat call
     * swaps the page in rather than stacking it. commitAllowingStateLoss lets the transaction run
     * even after state is saved, so the viewer may be missing after a restore.
     */
    @Override
    public void lazyLoad() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ACTIVITY_URL);
        params.setUseClientTool(0);
        webFragment = WebAppViewerFragment.create(params);
        getChildFragmentManager().beginTransaction().replace(R.id.fl_container, webFragment).commitAllowingStateLoss();
    }

    @Override
    public void onVisible() {
        // webFragment is null before lazyLoad, and isAdded stays false until the transaction
        // executes, so early visibility calls are skipped.
        if (null != webFragment && webFragment.isAdded()) {
            webFragment.sendRefreshEvent(1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The begin and end calls bracket the inflate; their second argument is a fixed label
        // string, not this class's name.
        NBSFragmentSession.fragmentOnCreateViewBegin(ActivityWebFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.active.MainPageActiveWebFragment", container);
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_main_page_active_web, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(ActivityWebFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.active.MainPageActiveWebFragment");
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the parent's work falls inside the traced span.
        NBSTraceEngine.startTracingInFragment(ActivityWebFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(ActivityWebFragment.class.getName());
    }

    @Override
    public void onPause() {
        // The pause is recorded before the parent handles it.
        NBSFragmentSession.getInstance().fragmentSessionPause(ActivityWebFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Resume is bracketed the same way as view creation, with the same label.
        NBSFragmentSession.fragmentSessionResumeBegin(ActivityWebFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.active.MainPageActiveWebFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(ActivityWebFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.active.MainPageActiveWebFragment");
    }

    @Override
    public void onStart() {
        // Start is bracketed like resume, with the session registered before super.onStart.
        NBSFragmentSession.getInstance().fragmentSessionStarted(ActivityWebFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.active.MainPageActiveWebFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(ActivityWebFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.active.MainPageActiveWebFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isEnabled) {
        // The hint is reported before the parent updates its own visibility state.
        NBSFragmentSession.setUserVisibleHint(isEnabled, ActivityWebFragment.class.getName());
        super.setUserVisibleHint(isEnabled);
    }
}
