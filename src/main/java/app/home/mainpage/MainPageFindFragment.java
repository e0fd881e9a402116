/*
 * Hosts the home web page in a web viewer fragment that is created only on the first lazy load,
 * then asks that viewer to refresh each time this tab becomes visible. lazyLoad builds the viewer
 * parameters with pulling disabled and swaps the viewer into fl_container through the child
 * fragment manager. onVisible depends on the webFragment field that lazyLoad sets. The lifecycle
 * overrides wrap their super calls with the tracing agent's begin and end hooks.
 */
package app.home.mainpage;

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
public class MainPageFindFragment extends LazyLoadFragment {
    public static final String HOME_URL = "https://home.portal.example/home/getHomePage?incode=app&v=1";

    /**
     * Null until lazyLoad runs, and replaced with a new viewer if lazyLoad runs again.
     */
    public WebAppViewerFragment webFragment;

    public MainPageFindFragment() {
    }

    public static MainPageFindFragment newInstance() {
        return new MainPageFindFragment();
    }

    @Override
    public void lazyLoad() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(HOME_URL);
        params.setUseClientTool(0);
        params.setCanPull(false);
        webFragment = WebAppViewerFragment.create2(params);
        // commitAllowingStateLoss avoids the exception a plain commit throws after state is saved.
        // The transaction is applied later rather than during this call, which is why onVisible
        // checks isAdded.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_container, webFragment).commitAllowingStateLoss();
    }

    @Override
    public void onVisible() {
        // Skips the refresh before the first lazy load and while the committed transaction has not
        // yet attached the viewer.
        if (webFragment != null && webFragment.isAdded()) {
            webFragment.sendRefreshEvent(1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(MainPageFindFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageFindFragment", container);
        // Only the layout holding fl_container is inflated here; the viewer is added to it later
        // by lazyLoad.
        View view = inflater.inflate(R.layout.fragment_main_page_find_web, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(MainPageFindFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageFindFragment");
        return view;
    }

    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super so the agent also covers the base class's onCreate work.
        NBSTraceEngine.startTracingInFragment(MainPageFindFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(MainPageFindFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(MainPageFindFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
NBSFragmentSession.fragmentSessionResumeBegin(MainPageFindFragment.class.getName(),"com.elnoren.mobile.study.home.mainpage2.MainPageFindFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(MainPageFindFragment.class.getName(),"com.elnoren.mobile.study.home.mainpage2.MainPageFindFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(MainPageFindFragment.class.getName(),"com.elnoren.mobile.study.home.mainpage2.MainPageFindFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(MainPageFindFragment.class.getName(),"com.elnoren.mobile.study.home.mainpage2.MainPageFindFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,MainPageFindFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
