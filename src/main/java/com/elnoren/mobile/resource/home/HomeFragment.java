/*
 * Hosts the home tab. A toolbar with an invite-code title and actions sits above a ViewFlipper,
 * which shows either a web app page (child 0) or a native page (child 4). refreshPage is the
 * central path: guests get the guest page; otherwise the active invite code sets the title and
 * candidate URL, loadHomeUrl picks web app or native page, and the toolbar is then styled from
 * toolbarColor. Account, invite-code, page-mode and EventBus listeners registered in
 * onActivityCreated trigger refreshes, and a LoadController with a one-shot lifecycle observer
 * defers refreshes until it is ready. Child fragments are swapped with commitAllowingStateLoss and
 * dropped on logout.
 */
package com.elnoren.mobile.resource.home;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.common.utils.CommonUtils;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.ui.InvitationCodeActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.study.home.invitecode.InviteCode;
import com.elnoren.mobile.study.home.invitecode.InviteCodeListener;
import com.elnoren.mobile.study.home.invitecode.InviteCodeManager;
import com.elnoren.mobile.study.home.mainpage2.MainPageConfigManager;
import com.elnoren.mobile.study.record.ui.RecentRecordActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.scan.ScanOptions;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.MsAccount;
import com.gartetor.widget.SwipeBackLayout;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;

import app.util2.AppConfig;
import app.core.stat.page.StatisticsHelper;
import app.util2.HttpUtils2;
import app.util2.Md5Utils;
import app.util2.StringUtils3;
import account.AccountCallback;
import account.AccountStateListener;
import account.ConfirmCallback;
import account.MsAccountMatcher;
import app.cache.store.Logger2;
import app.base.BaseFragment;
import app.base.lifecycle.AppLifecycleManager;
import app.util2.DensityUtils;
import app.base2.util.StringUtils2;
import app.util.TaskRunner;
import app.util.ThrowingRunnable;
import app.core.menu.OptionMenu;
import app.list.LocaleManager;
import app.main.mobile.event.ManagerHub;
import app.main.event.ScrollToTopEvent;
import app.main.event.MainTabChangeEvent;
import app.invitecode.popup.InviteCodeMenu;
import app.home.mainpage.MainGuestFragment;
import app.home.mainpage.MainPageFragment;
import app.main.mobile.loader.state.LoadController;
import app.main.mobile.shelf.prefs.ShelfPrefs;
import app.course.track.HomeReporter;
import app.webviewer.callback.WebViewListener;
import app.reader.scan.ScanHelper;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

@NBSInstrumented
public class HomeFragment extends BaseFragment {
    /**
     * Call types passed to refreshPage, which forwards them through loadHomeUrl and
     * showSecondaryFragment to MainPageFragment.onTabSwitched when the native page is already
     * attached. REFRESH_ON_RESUME comes from the first refresh, login and the resume observer.
     * REFRESH_ON_INVITE comes from a menu selection, and REFRESH_ON_INVITE_LOADED from the invite
     * listener.
     */
    public static final int REFRESH_ON_RESUME = 0;
    public static final int REFRESH_ON_INVITE = 1;
    public static final int REFRESH_ON_INVITE_LOADED = 2;

    private CToolbar toolbar;
    private MainTabTitle titleView;
    /**
     * Child 0 holds fragment_container for the web app. Child 4 holds fragment_container4, which
     * the guest page and MainPageFragment share, so showing either one replaces the other.
     */
    public ViewFlipper viewFlipper;
    /**
     * webAppFragment and secondaryFragment are removed and set to null on logout. openWebApp
     * replaces webAppFragment with a new instance on every call.
     */
    private WebAppViewerFragment webAppFragment;
    private MainGuestFragment mainPageFragment;
    private MainPageFragment secondaryFragment;
    private InviteCodeMenu inviteController;
    /**
     * Set by onVisibilityChanged, and forced to true by onResume when the controller needs a
     * refresh. While true, every resume refreshes the load controller.
     */
    private boolean userVisible;
    /**
     * Picks dark or light styling. Wherever this equals the home_toolbar color resource, icons and
     * text use dark variants; any other value uses white ones. loadHomeUrl resets it to white
     * before each page load.
     */
    private int toolbarColor = Color.WHITE;

    public NBSTraceUnit _nbs_trace;

    private InviteCodeMenu.SelectionCallback inviteCallback = new InviteCodeMenu.SelectionCallback() {
        @Override
        public void onCodeSelected(InviteCode inviteCode) {
            // The held code is cleared before the isAdded check, so it is dropped even if the
            // fragment has already left its host.
            InviteCodeMenu.saveHoldCode(null);

            // The menu can report a selection after the fragment is detached, and refreshPage
            // needs resources and views.
            if (!HomeFragment.this.isAdded()) return;

            refreshPage(REFRESH_ON_INVITE);
        }

        @Override
        public void onMenuDismissed() {
            if (!HomeFragment.this.isAdded()) return;

            updateArrowState();
        }
    };

    /**
     * One-shot observer. It removes itself on the first ON_RESUME and refreshes then, or on
     * ON_DESTROY without refreshing, so it fires at most once per registration.
     */
    private GenericLifecycleObserver resumeObserver = new GenericLifecycleObserver() {
        @Override
        public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_RESUME) {
                owner.getLifecycle().removeObserver(this);

                refreshPage(REFRESH_ON_RESUME);
            } else if (event == Lifecycle.Event.ON_DESTROY) {
                owner.getLifecycle().removeObserver(this);
            }
        }
    };

    private LoadController loadController = new LoadController();

    private AccountCallback accountListener = new AccountCallback() {
        @Override
        public void onLoggedIn() {
            // If the load controller is not ready, the refresh waits for its next ON_RESUME.
            // Removing before adding keeps the observer registered at most once when several
            // logins arrive first.
            if (loadController.isReady()) {
                refreshPage(REFRESH_ON_RESUME);
            } else {
                loadController.getLifecycle().removeObserver(resumeObserver);
                loadController.getLifecycle().addObserver(resumeObserver);
            }

            // inviteListener unregisters itself after its first event, so each login registers it
            // again to catch the next invite-code load.
            InviteCodeManager.getInstance().addListener(HomeFragment.this, inviteListener);
        }

        @Override
        public void onLoggedOut() {
            // Removing and clearing both logged-in fragments forces fresh instances on the next
            // refresh. commitAllowingStateLoss lets the removal run even after the host has saved
            // its state.
            if (webAppFragment != null && webAppFragment.isAdded()) {
                getChildFragmentManager().beginTransaction().remove(webAppFragment).commitAllowingStateLoss();
            }
            webAppFragment = null;

            if (secondaryFragment != null && secondaryFragment.isAdded()) {
                getChildFragmentManager().beginTransaction().remove(secondaryFragment).commitAllowingStateLoss();
            }
            secondaryFragment = null;

            // Shows the guest page if the account now reports as guest; otherwise this only makes
            // the right action layout visible.
            tryShowMainPage();
        }

        @Override
        public void onDetached() {
            InviteCodeManager.getInstance().removeListener(HomeFragment.this);
        }
    };

    private InviteCodeListener inviteListener = new InviteCodeListener() {
        @Override
        public void onReasonChanged(Reason reason) {
            // Only a finished load triggers a refresh, but the listener is removed after any
            // reason, so it reacts to a single event per registration.
            if (reason == Reason.INVITE_LOADED) {
                refreshPage(REFRESH_ON_INVITE_LOADED);
            }

            InviteCodeManager.getInstance().removeListener(HomeFragment.this);
        }

        @Override
        public boolean checkCode(String code) {
            return false;
        }
    };

    private CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View action) {
            // Views are matched by identity. Two independent checks: the left action goes back
            // inside HomeActivity and otherwise opens recent records with argument 1, and the
            // second right action opens the option menu.
            if (action == HomeFragment.this.toolbar.getLeftAction()) {
                if (isInHomeActivity()) {
                    getActivity().onBackPressed();
                } else {
                    RecentRecordActivity.start(getContext(), 1);
                }
            }
            if (action == HomeFragment.this.toolbar.getRightAction2()) {
                showPopupMenu();
            }
        }
    };

    private View.OnClickListener titleClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);

            // Rapid repeat clicks are ignored. The exit hook is still reported before returning,
            // so each enter call stays paired with an exit.
            if (CommonUtils.isFastClick()) {
                NBSActionInstrumentation.onClickEventExit();

                return;
            }

            if (v == titleView) {
                // The invite menu opens only after login is confirmed. updateArrowState runs right
                // after show, so the arrow and right actions reflect the open menu.
                AccountManager.getInstance().requireLogin(HomeFragment.this, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        if (inviteController != null) {
                            inviteController.show(toolbar);
                        }

                        updateArrowState();

                        MobclickAgent.onEvent(AppLifecycleManager.getInstance().getApplication(), "home_iclist");
                    }
                });
            }

            NBSActionInstrumentation.onClickEventExit();
        }
    };

    private MainPageConfigManager.OnModeChangeListener pageConfigListener = new MainPageConfigManager.OnModeChangeListener() {
        @Override
        public void onModeChanged(int currentMode) {
            if (titleView != null) {
                // Mode 2 shows the fixed home page title; any other mode shows the invite title
                // stored by refreshPage. getActiveInviteCode uses the same mode test to decide
                // whether to normalize codes.
                String title = currentMode == 2 ? getResources().getString(R.string.string_home_page) : titleView.getInviteTitle();
                titleView.setTitle(title);
            }

            if (inviteController != null) {
                inviteController.refreshList(currentMode);
            }
        }
    };

    private WebViewListener scrollListener = new WebViewListener() {
        @Override
        public void onWebViewReady(WebView webView) {
            int distance = webView.getScrollY();
            // The go-to-top control is considered only beyond three screen heights of scroll. On a
            // 2000-pixel-tall screen, a scrollY of 6001 qualifies and 6000 does not, and
            // ManagerHub still has the final say.
            int startDistance = getResources().getDisplayMetrics().heightPixels * 3;
            boolean canShowToTop = false;
            if (distance > startDistance) {
                canShowToTop = ManagerHub.getInstance().canShowGoToTop(getContext());
            }
            if (canShowToTop) {
                ManagerHub.getInstance().setGoToTopState(0);
                ManagerHub.getInstance().showGoToTop();
            }
        }
    };

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(HomeFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(HomeFragment.class.getName());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Registers the listeners owned by this fragment, then defers EventBus registration and
        // the first refresh. The Handler post runs after the current main-loop message, and that
        // work is then handed to TaskRunner. A separate post 400 ms later updates the right
        // actions for logged-in users.
        super.onActivityCreated(savedInstanceState);

        // 监听账号消息
        AccountManager.getInstance().registerAccountListener(this, accountListener);

        // 初始化邀请码菜单
        inviteController = new InviteCodeMenu(this);
        // inviteController must exist before its callback is set and before the delayed toolbar
        // update reads it. The invite listener is added here and again on each login.
        InviteCodeManager.getInstance().addListener(this, inviteListener);
        inviteController.setCallback(inviteCallback);

        MainPageConfigManager.registerListener(this, pageConfigListener);

        (new Handler()).post(new Runnable() {
            @Override
            public void run() {
                TaskRunner.execute(new ThrowingRunnable() {
                    @Override
                    public void run() throws Throwable {
                        registerAndRefresh();
                    }
                });
            }
        });

        this.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!AccountManager.getInstance().isGuest()) {
                    updateToolbarState();
                }
            }
        }, 400L);
    }

    private void registerAndRefresh() {
        try {
            // EventBus rejects a second registration of the same subscriber, so registration is
            // guarded. Any failure is logged and the refresh still runs.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        refreshPage(REFRESH_ON_RESUME);
    }

    @Override
    public void onDestroyView() {
        // Releases the load controller, unregisters from EventBus (registered in
        // registerAndRefresh) and removes this fragment's account lifecycle callback. Page
        // statistics are then ended with empty names.
        loadController.release();

        EventBus.getDefault().unregister(this);
        AccountManager.getInstance().unregisterLifecycleCallback(this);
        StatisticsHelper.onPageEnd(this.getActivity(), "", "");

        super.onDestroyView();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(HomeFragment.class.getName(), "com.elnoren.mobile.resource.home.HomeFragment", container);
        // Inside HomeActivity, the inflated view is wrapped in a SwipeBackLayout whose swipe-back
        // goes to the activity's back handling. Both return paths close the view trace opened
        // above.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        initView(view);

        if (isInHomeActivity()) {
            AccountManager.getInstance().getMsAccount();

            SwipeBackLayout wrapper = new SwipeBackLayout(getContext());
            wrapper.setup();

            if (getActivity() instanceof HomeActivity) {
                wrapper.setEnableGesture(false);
            }

            wrapper.setOnSwipeBackListener(new SwipeBackLayout.SwipeBackListener() {
                @Override
                public void onSwipeBack() {
                    getActivity().onBackPressed();
                }
            });
            View wrapView = wrapper.wrap(view);

            NBSFragmentSession.fragmentOnCreateViewEnd(HomeFragment.class.getName(), "com.elnoren.mobile.resource.home.HomeFragment");

            return wrapView;
        }

        NBSFragmentSession.fragmentOnCreateViewEnd(HomeFragment.class.getName(), "com.elnoren.mobile.resource.home.HomeFragment");

        return view;
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(HomeFragment.class.getName(), "com.elnoren.mobile.resource.home.HomeFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(HomeFragment.class.getName(), "com.elnoren.mobile.resource.home.HomeFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(HomeFragment.class.getName(), "com.elnoren.mobile.resource.home.HomeFragment");
        super.onResume();

        // A resume refreshes only when the tab is visible or the controller reports pending work;
        // in the second case the tab is also marked visible.
        if (userVisible || loadController.needsRefresh()) {
            userVisible = true;
            loadController.refresh();
        }

        NBSFragmentSession.fragmentSessionResumeEnd(HomeFragment.class.getName(), "com.elnoren.mobile.resource.home.HomeFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(HomeFragment.class.getName(), this);
        super.onPause();
        // The controller is paused on every pause, regardless of visibility.
        loadController.pause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, HomeFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Called when the tab is shown or hidden. Showing first restores web app state and then
     * resumes loading; hiding pauses loading.
     */
    public void onVisibilityChanged(boolean visible) {
        userVisible = visible;

        if (visible) {
            restoreWebAppState();
        }

        if (userVisible) {
            loadController.refresh();
        } else {
            loadController.pause();
        }
    }

    private void restoreWebAppState() {
        // Sends a refresh event at most once per saved shelf id. A positive id is consumed by
        // resetting it to 0 only after the web app in fragment_container gets the event. Guests
        // get the refresh whenever none was sent. If no WebAppViewerFragment is in the container,
        // nothing is sent and the shelf id stays saved.
        boolean restored = false;
        long shelfId = ShelfPrefs.getShelfId(this.getActivity());

        if (shelfId > 0) {
            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragment_container);

            if (fragment != null && fragment instanceof WebAppViewerFragment) {
                ((WebAppViewerFragment) fragment).sendRefreshEvent(1);
                ShelfPrefs.setShelfId(this.getActivity(), 0L);
                restored = true;
            }
        }

        if (!restored && AccountManager.getInstance().isGuest()) {
            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragment_container);

            if (fragment != null && fragment instanceof WebAppViewerFragment) {
                ((WebAppViewerFragment) fragment).sendRefreshEvent(1);
            }
        }
    }

    private void initView(View view) {
        toolbar = view.findViewById(R.id.toolbar);

        // Adds 10 dp of extra right padding to the left action layout so it sits further from the
        // title.
        View leftLayout = toolbar.getLeftActionLayout();
        leftLayout.setPadding(leftLayout.getPaddingLeft(), leftLayout.getPaddingTop(),
                leftLayout.getPaddingRight() + DensityUtils.dp2px(this.getContext(), 10),
                leftLayout.getPaddingBottom());
        toolbar.getBottomLine().setVisibility(View.VISIBLE);

        // Tapping the toolbar scrolls an attached web app to its top; it does nothing when the
        // native page is shown.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);

                if (webAppFragment != null && webAppFragment.isAdded()) {
                    webAppFragment.scrollToTop();
                }

                NBSActionInstrumentation.onClickEventExit();
            }
        });
        toolbar.setOnActionClickListener(toolbarActionListener);

        if (isInHomeActivity()) {
            toolbar.getLeftAction().setVisibility(View.VISIBLE);
        } else {
            toolbar.getLeftAction().setVisibility(View.GONE);
        }

        // The title view goes into the toolbar's title layout and is restyled later by refreshPage
        // and updateArrowState.
        titleView = new MainTabTitle(this.getContext());
        toolbar.getTitleLayout().addView(titleView, new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The initial state assumes the invite menu is closed.
        updateRightActions(false);

        viewFlipper = (ViewFlipper) view.findViewById(R.id.vf_fragment);
    }

    private boolean isInHomeActivity() {
        return getActivity() instanceof HomeActivity;
    }

    private void showPopupMenu() {
        List<String> stringList = new ArrayList<>();
        stringList.addAll(Arrays.asList(getResources().getStringArray(R.array.home_popupwindow_unit)));
        new OptionMenu().setItems(stringList).setOnItemClickListener(
                new OptionMenu.OnItemClickListener() {
                    @Override
                    public void onItemClick(String value) {
                        // Items are matched by their displayed text against string resources, so
                        // the array entries must match these strings exactly. An item that matches
                        // neither does nothing.
                        if (Objects.equals(value, getString(R.string.to_scan))) {
                            // 统计
                            HomeReporter.reportScan();
                            openScanner();
                        } else if (StringUtils3.isEqual(value, getString(R.string.inviteCode_title))) {
                            // Guests are sent to not-logged-in handling instead of the invite-code
                            // screen.
                            if (AccountManager.getInstance().isGuest()) {
                                AccountManager.getInstance().handleNotLoggedIn();
                            } else {
                                // 统计
                                HomeReporter.reportInviteCode();
                                Intent intent = new Intent(getContext(), InvitationCodeActivity.class);
                                intent.putExtra("fromWhere", "home_update");
                                intent.putExtra("mustBindHome", 0);
                                // Started through the activity with request code 889, so the
                                // result is delivered to the activity rather than to this
                                // fragment.
                                getActivity().startActivityForResult(intent, 889);
                            }
                        }
                    }
                }).show(toolbar.getRightAction2(), 0, 0, Gravity.END);
    }

    private void updateArrowState() {
        // While the menu is open, the arrow points up, the first right action is hidden and the
        // second shows its hide label. While closed, the arrow points down and the normal entry
        // returns. Blue arrows are used on the home_toolbar color, white on any other.
        boolean visible = inviteController != null && inviteController.isShowing();

        if (visible) {
            if (toolbarColor == getResources().getColor(R.color.home_toolbar)) {
                titleView.setArrow(R.drawable.blue_ic_up);
            } else {
                titleView.setArrow(R.drawable.white_ic_up);
            }
            toolbar.getRightAction().setVisibility(View.GONE);
            updateRightActions(true);
        } else {
            if (toolbarColor == getResources().getColor(R.color.home_toolbar)) {
                titleView.setArrow(R.drawable.blue_ic_down);
            } else {
                titleView.setArrow(R.drawable.white_ic_down);
            }
            toolbar.getRightAction().setVisibility(View.VISIBLE);
            updateRightActions(false);
        }
    }

    private void updateToolbarState() {
        // Like updateArrowState, but it touches only the right actions and leaves the arrow and
        // first right action as they are.
        boolean visible = inviteController != null && inviteController.isShowing();

        updateRightActions(visible);
    }

    /**
     * 邀请码菜单展开时右侧显示“收起”，否则显示邀请码入口
     */
    private void updateRightActions(boolean popupShowing) {
        if (StringUtils2.isUrl(LocaleManager.getSavedLocale(getContext()).toString())) {
            LocaleManager.wrapContext(getContext());
        }

        TextView rightAction = toolbar.getRightAction();
        // The first right action gets black text on the home_toolbar color and white text
        // otherwise.
        if (toolbarColor == getResources().getColor(R.color.home_toolbar)) {
            rightAction.setTextColor(Color.BLACK);
        } else {
            rightAction.setTextColor(Color.WHITE);
        }

        ActionView rightAction2 = toolbar.getRightAction2();
        // Three layouts. With the menu open: the hide label at 15 dp with no icon. Inside
        // HomeActivity: the action is reset. Otherwise: the invite-code label at 8 dp, with a scan
        // icon drawn above the text and 2 dp of padding.
        if (popupShowing) {
            rightAction2.setActionText(getString(R.string.string_home_toolbar_hide));
            rightAction2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
            if (toolbarColor == getResources().getColor(R.color.home_toolbar)) {
                // Fixed opaque color for the hide label on the home_toolbar background.
                rightAction2.setTextColor(0xFF0099FF);
            } else {
                rightAction2.setTextColor(Color.WHITE);
            }
            rightAction2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            rightAction2.setCompoundDrawablePadding(DensityUtils.dp2px(getContext(), 0f));
        } else if (isInHomeActivity()) {
            rightAction2.reset();
        } else {
            String inviteTitle = getString(R.string.inviteCode_title);
            Logger2.getInstance().d("in :" + inviteTitle);
            rightAction2.setActionText(inviteTitle);
            rightAction2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8f);
            if (toolbarColor == getResources().getColor(R.color.home_toolbar)) {
                rightAction2.setTextColor(Color.BLACK);
                rightAction2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_invite_scan_black, 0, 0);
            } else {
                rightAction2.setTextColor(Color.WHITE);
                rightAction2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_invite_scan, 0, 0);
            }
            rightAction2.setCompoundDrawablePadding(DensityUtils.dp2px(getContext(), 2f));
        }
    }

    public void refreshPage(int callType) {
        // Rebuilds the page for the current account and invite code. Order matters: guests leave
        // early through the guest page, the code's fid is stored on the account, a URL is chosen,
        // and the page is loaded, which resets toolbarColor. Only then is the toolbar styled from
        // toolbarColor.
        if (!isAdded()) return;

        // 访客模式直接显示大首页
        if (tryShowMainPage()) return;

        InviteCode inviteCode = getActiveInviteCode();

        String url = null;
        if (inviteCode != null) {
            try {
                final long wfwfid = inviteCode.getFid();

                // 更新学习空间id
                AccountManager.getInstance().updateMsInfo(new MsAccountMatcher() {
                    @Override
                    public boolean matches(MsAccount account) {
                        account.setWfwfid(wfwfid);
                        return true;
                    }
                });

                // With a custom URL enabled, it is used only for a code whose dwcode is 000000;
                // any other code gets no URL. Otherwise the code's own weburl is used, falling
                // back to the custom URL when weburl is empty.
                if (!StringUtils2.isEmpty(AppConfig.customUrl) && AppConfig.customUrlEnabled) {
                    if (!StringUtils3.isEmpty(AppConfig.customUrl)
                            && Objects.equals("000000", inviteCode.getDwcode())) {
                        url = AppConfig.customUrl;
                    } else {
                        url = null;
                    }
                } else {
                    url = inviteCode.getWeburl();

                    if (StringUtils2.isEmpty(url)) {
                        url = StringUtils3.isEmpty(AppConfig.customUrl) ? null : AppConfig.customUrl;
                    }
                }
            } catch (Exception e) {
                // A failure anywhere in URL selection leaves no URL, so loadHomeUrl shows the
                // native page unless a custom URL is enabled.
                e.printStackTrace();
                url = null;
            }
        }

        String inviteTitle = null;
        if (inviteCode != null) {
            inviteTitle = inviteCode.getDisplayname();
        }
        // Falls back to the home page string when there is no code or the code has no display
        // name.
        if (inviteTitle == null) {
            inviteTitle = getResources().getString(R.string.string_home_page);
        }
        titleView.setInviteTitle(inviteTitle);

        titleView.setTitle("智慧校园");
        loadHomeUrl(url, callType);

        // Posted so refreshMainTab runs after this method returns; by then toolbarColor holds the
        // value set by loadHomeUrl.
        getHandler().post(new Runnable() {
            public void run() {
                refreshMainTab();
            }
        });

        toolbar.setBackgroundColor(toolbarColor);
        // The background image is cleared to transparent so the background color set just before
        // it shows through.
        toolbar.getBackgroundView().setImageResource(android.R.color.transparent);

        if (toolbarColor == getResources().getColor(R.color.home_toolbar)) {
            toolbar.getLeftAction().setActionIcon(toolbar.getIconArrowLeft());
            titleView.setTitleColor(Color.BLACK);
            toolbar.getBottomLine().setVisibility(View.VISIBLE);
        } else {
            toolbar.getLeftAction().setActionIcon(toolbar.getIconDarkArrowLeft());
            titleView.setTitleColor(Color.WHITE);
            toolbar.getBottomLine().setVisibility(View.GONE);
        }

        updateToolbarState();


        if (!isInHomeActivity()) {
            toolbar.getLeftAction().setVisibility(View.GONE);
        }

        // Arrow state is not updated while a custom URL is enabled.
        if (!AppConfig.customUrlEnabled && !AccountManager.getInstance().isGuest()) {
            updateArrowState();
        }

        // Outside HomeActivity, the left action ends up hidden in every branch. A code with dwcode
        // 000000 also forces the second right action visible, and other codes switch the left icon
        // to the record icon matching the toolbar color.
        if (!isInHomeActivity()) {
            if (inviteCode != null) {
                if (Objects.equals(inviteCode.getDwcode(), "000000")) {
                    toolbar.getLeftAction().setVisibility(View.GONE);
                    toolbar.getRightAction2().setVisibility(View.VISIBLE);
                } else {
                    if (isInHomeActivity()) {
                        if (toolbarColor == getResources().getColor(R.color.home_toolbar)) {
                            toolbar.getLeftAction().setActionIcon(toolbar.getIconArrowLeft());
                        } else {
                            toolbar.getLeftAction().setActionIcon(toolbar.getIconDarkArrowLeft());
                        }
                    } else {
                        if (toolbarColor == getResources().getColor(R.color.home_toolbar)) {
                            toolbar.getLeftAction().setActionIcon(R.drawable.ic_home_toolbar_record_24dp);
                        } else {
                            toolbar.getLeftAction().setActionIcon(R.drawable.ic_home_toolbar_record_white_24dp);
                        }
                        toolbar.getLeftAction().setVisibility(View.GONE);
                    }
                }
            } else {
                toolbar.getLeftAction().setVisibility(View.GONE);
            }
        }
    }
    
    private boolean isRnConfigUrl(String url) {
        // Accepts a URL only when its part after '#' has a config parameter whose JSON has model
        // cx_rn. The lowercased enc value must also equal the MD5 hex of a fixed prefix followed
        // by everything before the last '#'. A URL without '#', no config key, a null or malformed
        // config value, or any exception gives false.
        try {
            Map<String, String> params = parseUrlParams(url);
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if(StringUtils3.isEqual(entry.getKey(),"config")){
                    String v = entry.getValue();
                    JSONObject json = new JSONObject(v);
                    String model = json.optString("model");
                    String enc = json.optString("enc");

                    int i = url.lastIndexOf("#");
                    if(i != -1) {
                        String prefix = "gy?}1biq";
                        String config = url.substring(0, i);
                        String sign = Md5Utils.md5Hex(prefix + config);
                        if (StringUtils3.isEqual(sign, enc.toLowerCase())
                                && StringUtils3.isEqual(model, "cx_rn")) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private Map<String,String> parseUrlParams(String url) throws UnsupportedEncodingException{
        // Reads pairs from the text after the first '#', or from the whole URL when there is none,
        // since -1 plus one is 0. Keys and values are UTF-8 URL-decoded. A part with no '=' or
        // starting with '=' keeps its raw text as the key with a null value, and an empty value is
        // null. Example: a=1&b&c= gives a→1, b→null, c→null. Duplicates overwrite, and insertion
        // order is kept.
        String prefix = url.substring(url.indexOf("#") + 1);
        String[] params = prefix.split("&");
        Map<String,String> map = new LinkedHashMap<>();
        if(params != null){
            for (String p : params) {
                int s = p.indexOf("=");
                String key = s > 0  ? URLDecoder.decode(p.substring(0, s),"UTF-8") : p ;
                String value = s > 0 && p.length()> (s+1) ? URLDecoder.decode(p.substring(s + 1),"UTF-8") : null  ;
                map.put(key, value);
            }
        }
        return map;
    }

    private int getCustomColor(String url) {
        // Takes the first value of the customizecolor header fetched for the URL, matched by exact
        // key, and parses it as hex. For example, 0x3366CC becomes 3366CC, then 0xFF3366CC once
        // the alpha bits are forced opaque. A non-URL, a fetch failure, a missing header or an
        // unparsable value returns the home_toolbar color.
        String value = null;
        if (StringUtils2.isUrl(url)) {
            try {
                URL v = new URL(url);
                Map<String, List<String>> map = HttpUtils2.fetchHeaders(v);
                Set<Map.Entry<String, List<String>>> entries = map.entrySet();
                for (Map.Entry<String, List<String>> entry : entries) {
                    if (Objects.equals(entry.getKey(), "customizecolor")) {
                        List<String> list = entry.getValue();
                        if (list != null && !list.isEmpty()) {
                            value = list.get(0);
                            break;
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        if (value != null) {
            try {
                value = value.replace("0x", "").trim().toUpperCase();
                return Integer.parseInt(value, 16) | 0xFF000000;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return getResources().getColor(R.color.home_toolbar);
    }

    private void loadHomeUrl(String url, int callType) {
        try {
            // Only an enabled, non-empty custom URL clears the inner flag and replaces the given
            // URL. The web app opens only in that case, and only if the URL is non-empty and not
            // an RN config URL. Every other case, including a null URL, shows the native page with
            // callType.
            boolean inner = true;
            
            if (AppConfig.customUrlEnabled && !StringUtils3.isEmpty(AppConfig.customUrl)) {
                inner = false;
                url = AppConfig.customUrl;
            }

            toolbarColor = Color.WHITE;

            if (StringUtils2.isUrl(url)) {
                // White masked to 24 bits formats as 0xFFFFFF. A URL without a query gets
                // ?customizecolor=0xFFFFFF, and one with a query gets &customizecolor=0xFFFFFF. A
                // URL already mentioning customizecolor is left unchanged.
                if (!url.contains("customizecolor")) {
                    if (url.contains("?")) {
                        url += "&customizecolor=" + String.format("0x%06X", (0xFFFFFF & toolbarColor)); // 6位十六进制，前缀补0x
                    } else {
                        url += "?customizecolor=" + String.format("0x%06X", (0xFFFFFF & toolbarColor));   // 6位十六进制，前缀补0x
                    }
                }
            }

            if (!inner && !StringUtils2.isEmpty(url) && !isRnConfigUrl(url)) {
                WebViewerParams params = new WebViewerParams();
                params.setUrl(url);
                params.setUseClientTool(0);
                params.setCanPull(true);

                openWebApp(params);
            } else {
                showSecondaryFragment(callType);
            }
        } catch (Throwable e) {
            // Any failure is logged and leaves the displayed page as it was.
            e.printStackTrace();
        }
    }

    private void openWebApp(WebViewerParams params) {
        // Each call builds a new WebAppViewerFragment. Any attached instance is removed first; the
        // new one gets the status bar color and scroll callback, replaces fragment_container, and
        // flipper child 0 is shown.
        if (webAppFragment != null && webAppFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().remove(webAppFragment).commitAllowingStateLoss();
            webAppFragment = null;
        }

        webAppFragment = WebAppViewerFragment.create2(params);
        // 沉浸模式需要改变状态栏配色
        webAppFragment.setStatusBarColor2(toolbarColor);
        webAppFragment.setPageCallback(scrollListener);

        getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, webAppFragment).commitAllowingStateLoss();
        viewFlipper.setDisplayedChild(0);
    }

    private void showSecondaryFragment(int callType) {
        // Reuses an attached MainPageFragment by passing callType to onTabSwitched. Otherwise it
        // creates one and places it in fragment_container4, replacing the guest page if that was
        // there. Either way flipper child 4 is shown.
        if (secondaryFragment == null || !secondaryFragment.isAdded()) {
            secondaryFragment = new MainPageFragment();
        }

        if (!secondaryFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_container4, secondaryFragment).commitAllowingStateLoss();
        } else {
            secondaryFragment.onTabSwitched(callType);
        }

        viewFlipper.setDisplayedChild(4);
    }

    private boolean tryShowMainPage() {
        // For guests, returns true after showing the guest page, reusing an attached
        // MainGuestFragment, hiding the right action layout and removing the title arrow. For
        // logged-in accounts, it only restores the right action layout and returns false so
        // refreshPage continues.
        if (AccountManager.getInstance().isGuest()) {
            toolbar.getRightActionLayout().setVisibility(View.GONE);

            if (mainPageFragment == null || !mainPageFragment.isAdded()) {
                mainPageFragment = MainGuestFragment.newInstance();
            }

            if (!mainPageFragment.isAdded()) {
                getChildFragmentManager().beginTransaction().
                        replace(R.id.fragment_container4, mainPageFragment).commitAllowingStateLoss();
            }

            titleView.setTitle(getResources().getString(R.string.string_home_page));
            titleView.hideArrow();

            viewFlipper.setDisplayedChild(4);

            return true;
        } else {
            toolbar.getRightActionLayout().setVisibility(View.VISIBLE);

            return false;
        }
    }

    private InviteCode getActiveInviteCode() {
        // Picks the first code with isActive 1, otherwise the first code in the list. Returns null
        // for an empty list or any failure while loading. Outside mode 2 the list is normalized
        // first, and the search runs on the normalized list.
        InviteCode activeCode = null;

        try {
            List<InviteCode> codes = InviteCodeManager.getInstance().loadInviteCodeData(getContext()).getList();

            if (MainPageConfigManager.getCurrentMode() != 2) {
                InviteCodeMenu.normalizeCodes(codes, false);
            }

            for (InviteCode code : codes) {
                if (code.getIsActive() == 1) {
                    activeCode = code;

                    break;
                }
            }

            if (activeCode == null && !codes.isEmpty()) {
                activeCode = codes.get(0);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return activeCode;
    }

    public void refreshMainTab() {
        // Applies toolbarColor to the status bar only when the host is a MainTabActivity; other
        // hosts are left alone.
        if (getActivity() instanceof MainTabActivity) {
            ((MainTabActivity) getActivity()).updateStatusBarColor(toolbarColor);
        }
    }

    public void openScanner() {
        MobclickAgent.onEvent(getActivity(), "scanner");
        ScanOptions options = new ScanOptions.Builder().build();
        // Started through the activity with request code 991, so the scan result goes to the
        // activity.
        ScanHelper.startScan(this.getActivity(), options, 991);
    }

    @Subscribe
    public void onBackTop(ScrollToTopEvent event) {
        int targetIndex = event.getType();

        // Only type 0 targets the web app; other types, and a missing or detached web app, are
        // ignored.
        if (targetIndex == 0) {
            if (webAppFragment == null || !webAppFragment.isAdded()) {
                return;
            }

            webAppFragment.scrollToTop();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    /**
     * 主Tab切换监听
     */
    @Subscribe
    public void onReceiveMainTabChangeEvent(MainTabChangeEvent event) {
        // Forwards the new main tab index to the web page as JSON under
        // CLIENT_MAIN_TAB_INDEX_CHANGED; for example, index 2 is sent as {"index":2}. Events are
        // dropped when the fragment is detached or no web app is attached, and send failures are
        // only logged.
        if (event == null) return;
        if (!isAdded()) return;
        if (webAppFragment == null || !webAppFragment.isAdded()) return;

        try {
            int index = event.index;
            JSONObject data = new JSONObject();
            data.put("index", index);
            webAppFragment.callClient("CLIENT_MAIN_TAB_INDEX_CHANGED", NBSJSONObjectInstrumentation.toString(data));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
