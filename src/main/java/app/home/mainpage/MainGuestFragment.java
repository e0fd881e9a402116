/*
 * Shows a fixed web page to guest users by hosting a web viewer fragment inside this fragment's
 * own container. onViewCreated builds the viewer parameters and swaps the viewer into fl_container
 * through the child fragment manager, so the viewer lives and dies with this fragment's view. The
 * other lifecycle overrides only wrap the normal super calls with the tracing agent's begin and
 * end hooks, so each hook call must stay on its side of super.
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

import app.base.BaseFragment;

@NBSInstrumented
public class MainGuestFragment extends BaseFragment {

    public MainGuestFragment() {
    }

    public static MainGuestFragment newInstance() {
        return new MainGuestFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The begin and end hooks bracket the inflation so the agent times view creation; attach
        // is false because the fragment system adds the returned view itself.
        NBSFragmentSession.fragmentOnCreateViewBegin(MainGuestFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainGuestFragment", container);
        View view = inflater.inflate(R.layout.fragment_guest, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(MainGuestFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainGuestFragment");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl("https://guest.portal.example/res/know/app/video/index.html");
        params.setUseClientTool(0);
        WebAppViewerFragment fragment = WebAppViewerFragment.create2(params);
        // replace rather than add means a recreated view ends up with one viewer, not a second one
        // stacked on the first. commitAllowingStateLoss lets the commit go through after state has
        // been saved, where commit would throw, at the cost of the transaction not being kept in
        // saved state.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commitAllowingStateLoss();

    }

    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super so the agent also covers the base class's onCreate work.
        NBSTraceEngine.startTracingInFragment(MainGuestFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(MainGuestFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(MainGuestFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
NBSFragmentSession.fragmentSessionResumeBegin(MainGuestFragment.class.getName(),"com.elnoren.mobile.study.home.mainpage2.MainGuestFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(MainGuestFragment.class.getName(),"com.elnoren.mobile.study.home.mainpage2.MainGuestFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(MainGuestFragment.class.getName(),"com.elnoren.mobile.study.home.mainpage2.MainGuestFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(MainGuestFragment.class.getName(),"com.elnoren.mobile.study.home.mainpage2.MainGuestFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,MainGuestFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
