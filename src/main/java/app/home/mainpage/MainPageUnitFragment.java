/*
 * Picks which home page to show inside this fragment from the user's invite codes and hosts it as
 * a child fragment in the fl_main_unit container. When the lazy-load hook fires, lazyLoad reads
 * the invite code data in a background task, filters and orders it, and hands the list to a
 * callback. The callback picks one code and calls openFutureFragment for a role HomeMenuConfig
 * recognises, or openWebFragment otherwise. The chosen child is kept in webFragment or
 * futureFragment. While the view exists, the fragment is registered on the default EventBus so
 * that main tab changes reach the web child.
 */
package app.home.mainpage;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.invitecode.InviteCode;
import com.elnoren.mobile.study.home.invitecode.InviteCodeData;
import com.elnoren.mobile.study.home.invitecode.InviteCodeManager;
import com.elnoren.mobile.study.home.mainpage2.weilaitong.FutureMainPageFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.AppLifecycleManager;
import app.base2.task.TaskExecutor;
import app.base2.task.TaskCallback;
import home.menu.HomeMenuConfig;
import app.home.recommend.LazyLoadFragment;
import app.main.event.MainTabChangeEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * MainPageUnitFragment
 * 处理主页单元，根据用户的邀请码数据选出应显示的主页，再加上 webFragment 或 FutureMainPageFragment
 */
@NBSInstrumented
public class MainPageUnitFragment extends LazyLoadFragment {

    /**
     * Child showing the invite code's web URL. It is set by openWebFragment and read by the tab
     * change handler, which forwards events only while this child is added.
     */
    public WebAppViewerFragment webFragment;

    /**
     * Child used when the code's dwcode is a role HomeMenuConfig knows. Each openFutureFragment
     * call replaces it rather than reusing it.
     */
    public FutureMainPageFragment futureFragment;

    public static MainPageUnitFragment newInstance(){
        return new MainPageUnitFragment();
    }

    /**
     * Set only in the load callback when a code is applied; nothing here resets it to false.
     */
    public boolean codeSelected = false;

    public NBSTraceUnit traceUnit;

    @Override
    public void lazyLoad() {
        // The application context is fetched here, before the task is submitted, so the loader
        // gets the application rather than an activity context.
        Context context = AppLifecycleManager.getInstance().getApplication();
        TaskExecutor.getInstance().submit(() -> {
            InviteCodeData codeData = InviteCodeManager.getInstance().loadInviteCodeData(context);
            List<InviteCode> list = new ArrayList<>();
            // A null data object and a null list both yield an empty list, which the callback then
            // ignores.
            if (codeData != null && codeData.getList() != null) {
                list.addAll(codeData.getList());
            }
            // 去掉 000000，已激活的邀请码排在前面
            List<InviteCode> finalList = new ArrayList<>();
            // An explicit Iterator is used so codes can be removed from list while walking it.
            // After the loop, list holds only the inactive codes in their original order. Example:
            // [A with dwcode 000000, B inactive, C active, D active] gives finalList [C, D] and
            // list [B], so the result is [C, D, B].
            for (Iterator<InviteCode> iter = list.iterator(); iter.hasNext(); ) {
                InviteCode code = iter.next();
                if (Objects.equals(code.getDwcode(), "000000")) {
                    iter.remove();
                } else if (code.getIsActive() == 1) {
                    finalList.add(code);
                    iter.remove();
                }
            }
            finalList.addAll(list);
            return finalList;
        }).observe(this, new TaskCallback<List<InviteCode>>() {
            @Override
            public void onComplete(List<InviteCode> inviteCodes) {
                // An empty or null result leaves the container empty and codeSelected false.
                // onError is likewise a no-op.
                if (inviteCodes != null && !inviteCodes.isEmpty()) {
                    // Because active codes were moved to the front, this returns the first of
                    // them. If none is active, the first code is used instead, so for [B, E] with
                    // neither active, B is opened.
                    InviteCode active = pickActiveCode(inviteCodes);
                    if (active == null) {
                        active = inviteCodes.get(0);
                    }
                    if (active != null) {
                        codeSelected = true;
                        // The dwcode decides the kind of page: a known role opens the future page,
                        // and anything else loads the code's web URL.
                        if (HomeMenuConfig.isKnownRole(active.getDwcode())) {
                            openFutureFragment(active);
                        } else {
                            openWebFragment(active);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The begin and end tracing calls bracket the inflate, so the measured span covers only
        // view creation.
        NBSFragmentSession.fragmentOnCreateViewBegin(MainPageUnitFragment.class.getName(),
                "com.elnoren.mobile.study.home.mainpage2.MainPageUnitFragment", container);
        View view = inflater.inflate(R.layout.fragment_main_page_unit, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(MainPageUnitFragment.class.getName(),
                "com.elnoren.mobile.study.home.mainpage2.MainPageUnitFragment");
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistering here pairs with the registration in onViewCreated, so events stop arriving
        // once the view and its child fragments are torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The isRegistered guard matters because onViewCreated runs again each time the view is
        // recreated, and EventBus rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void openWebFragment(InviteCode inviteCode){
        // A previous web child is removed and dropped first, so a second call builds a new
        // fragment for the new URL rather than reusing the old one.
        if (webFragment != null && webFragment.isAdded()){
            getChildFragmentManager().beginTransaction()
                    .remove(webFragment).commitAllowingStateLoss();
            webFragment = null;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(inviteCode.getWeburl());
        params.setUseClientTool(0);
        params.setCanPull(true);
        webFragment = WebAppViewerFragment.create2(params);
        // commitAllowingStateLoss lets the transaction run even when the callback arrives after
        // state has been saved. The cost is that the change may not survive a state restore.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_main_unit, webFragment)
                .commitAllowingStateLoss();
    }

    private void openFutureFragment(InviteCode inviteCode) {
        if (futureFragment != null && futureFragment.isAdded() ) {
            getChildFragmentManager().beginTransaction()
                    .remove(futureFragment)
                    .commitAllowingStateLoss();
            futureFragment = null;
        }
        // Only the dwcode is passed to the future page; the code's web URL is not used on this
        // path.
        FutureMainPageFragment.Params futureParams
                = FutureMainPageFragment.Params.create(inviteCode.getDwcode());
        futureFragment = FutureMainPageFragment.newInstance(futureParams);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_main_unit, futureFragment)
                .commitAllowingStateLoss();
    }

    @Subscribe
    public void onReceiveMainTabChangeEvent(MainTabChangeEvent event){
        if (event == null){
            return;
        }
        // Events are ignored while this fragment is detached or not currently visible, so a hidden
        // home page does not react to tab switches.
        if (!isAdded() || !isVisibleNow()){
            return;
        }
        if (webFragment != null && webFragment.isAdded()){
            try {
                final int index = event.index;
                // The tab index is sent to the web page as a JSON string such as {"index": 2}
                // under the CLIENT_MAIN_TAB_INDEX_CHANGED name. The future page is not notified.
                JSONObject jo = new JSONObject();
                jo.put("index", index);
                webFragment.callClient("CLIENT_MAIN_TAB_INDEX_CHANGED", NBSJSONObjectInstrumentation.toString(jo));
            }catch (Throwable e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the first non-null code whose isActive equals 1, or null when none qualifies. Null
     * entries are skipped.
     */
    private InviteCode pickActiveCode(List<InviteCode> inviteCodes) {
        Iterator<InviteCode> iter = inviteCodes.iterator();
        while (iter.hasNext()) {
            InviteCode code = iter.next();
            if (code != null) {
                if (code.getIsActive() == 1) {
                    return code;
                }
            }
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends after it, so the span includes the
        // framework's own creation work.
        NBSTraceEngine.startTracingInFragment(MainPageUnitFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(MainPageUnitFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(MainPageUnitFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Follows the same pattern as onCreate: begin before super and end after it. onStart below
        // does the same.
        NBSFragmentSession.fragmentSessionResumeBegin(MainPageUnitFragment.class.getName(),
                "com.elnoren.mobile.study.home.mainpage2.MainPageUnitFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(MainPageUnitFragment.class.getName(),
                "com.elnoren.mobile.study.home.mainpage2.MainPageUnitFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(MainPageUnitFragment.class.getName(),
                "com.elnoren.mobile.study.home.mainpage2.MainPageUnitFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(MainPageUnitFragment.class.getName(),
                "com.elnoren.mobile.study.home.mainpage2.MainPageUnitFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, MainPageUnitFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
