/*
 * Hosts a fixed video web page as a child WebAppViewerFragment inside fl_container, built when the
 * lazy-load hook calls lazyLoad. Each later onVisible asks that web child to refresh, which
 * happens only once lazyLoad has created the child and it is attached. The remaining overrides
 * only wrap the lifecycle calls with NBS tracing hooks around super.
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
public class MainPageVideoWebFragment extends LazyLoadFragment {

    /**
     * The page loaded by the web child; it is the only URL this fragment opens.
     */
    public static final String VIDEO_URL = "https://video.example/res/know/app/video/index.html";
    /**
     * Null until lazyLoad runs, which is why onVisible checks it.
     */
    public WebAppViewerFragment webFragment;
    public NBSTraceUnit traceUnit;

    public static MainPageVideoWebFragment newInstance() {
        return new MainPageVideoWebFragment();
    }

    @Override
    public void lazyLoad() {
        // Unlike the unit page's web child, canPull is not set here, so it keeps whatever
        // WebViewerParams defaults to.
        WebViewerParams params = new WebViewerParams();
        params.setUrl(VIDEO_URL);
        params.setUseClientTool(0);
        webFragment = WebAppViewerFragment.create2(params);
        // replace swaps out anything already in fl_container, so a repeated lazyLoad leaves a
        // single web child. commitAllowingStateLoss lets the change commit even after state was
        // saved, at the cost of losing it on restore.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_container, webFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onVisible() {
        // isAdded covers the window where the child was created but its transaction has not yet
        // run, and the case where it has been removed.
        if (webFragment != null && webFragment.isAdded()) {
            // Runs on every return to visibility, so a refresh is requested each time the fragment
            // is shown again.
            webFragment.sendRefreshEvent(1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The begin and end hooks bracket the inflate of fragment_main_page_video_web, which must
        // contain fl_container for lazyLoad's transaction to find its container.
        NBSFragmentSession.fragmentOnCreateViewBegin(MainPageVideoWebFragment.class.getName(),
                "com.elnoren.mobile.study.home.mainpage2.MainPageVideoWebFragment", container);
        View view = inflater.inflate(R.layout.fragment_main_page_video_web, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(MainPageVideoWebFragment.class.getName(),
                "com.elnoren.mobile.study.home.mainpage2.MainPageVideoWebFragment");
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends after it. onPause, onResume, onStart and
        // setUserVisibleHint below report to the same session, keyed by this class name.
        NBSTraceEngine.startTracingInFragment(MainPageVideoWebFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(MainPageVideoWebFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(MainPageVideoWebFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(MainPageVideoWebFragment.class.getName(),
                "com.elnoren.mobile.study.home.mainpage2.MainPageVideoWebFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(MainPageVideoWebFragment.class.getName(),
                "com.elnoren.mobile.study.home.mainpage2.MainPageVideoWebFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(MainPageVideoWebFragment.class.getName(),
                "com.elnoren.mobile.study.home.mainpage2.MainPageVideoWebFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(MainPageVideoWebFragment.class.getName(),
                "com.elnoren.mobile.study.home.mainpage2.MainPageVideoWebFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, MainPageVideoWebFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
