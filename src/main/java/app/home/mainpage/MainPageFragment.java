/*
 * Hosts the home page: a header with search, a tab strip and a pager whose tabs and fragments come
 * from MainPageConfigManager through MainPageViewModel. onCreate obtains the view model.
 * onViewCreated binds the views, registers with EventBus and calls initViews, which attaches the
 * adapter, observes the view model's LiveData and loads data for a logged-in account. setupTabs
 * rebuilds the tabs and resets the pager to page 0. Page selection, EventBus events and clicks
 * then keep each tab's show-to-top flag and the two floating buttons in step, and the host calls
 * onTabSwitched when the outer tab changes.
 */
package app.home.mainpage;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.NoScrollViewPager;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.study.home.config.bean.RecommendAdsData;
import com.elnoren.mobile.study.home.invitecode.InviteCode;
import com.elnoren.mobile.study.home.mainpage.view.HomePageFloatButton;
import com.elnoren.mobile.study.home.mainpage.view.HomePageHeader;
import com.elnoren.mobile.study.home.mainpage2.MainPageConfigManager;
import com.elnoren.mobile.study.home.mainpage2.MainPageMicroReadFragment;
import com.elnoren.mobile.study.home.mainpage2.MainWebSearchActivity;
import com.elnoren.mobile.study.home.mainpage2.bean.MainPageConfig;
import com.elnoren.mobile.study.home.mainpage2.bean.MainPageTab;
import com.elnoren.mobile.study.home.mainpage2.event.MainToTopClickEvent;
import com.elnoren.mobile.study.home.mainpage2.viewmodel.MainPageViewModel;
import com.elnoren.mobile.study.home.mainpage2.widget.MainPageTabLayout;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;

import app.util2.AppConfig;
import app.util2.CommonUtils2;
import app.insets.ContainerInterface;
import app.insets.FragmentHubHolder;
import app.base.BaseFragment;
import app.base.FragmentHub;
import app.home.stub.HomeStub;
import app.invitecode.popup.InviteCodeMenu;
import app.home.recent.MainPageTabAdapter;
import app.base.module.home.page.view.recommend.RecommendEvent;
import app.home.mainunit.MainPageUnitSecondFragment;
import app.home.recommend.LazyLoadFragment;
import app.attachment.menu.PublicNoteBookManager;
import app.datalist.ListRequestCodes;
import app.base.lifecycle.AppLifecycleManager;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.base2.util.StringUtils2;

import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@NBSInstrumented
public class MainPageFragment extends BaseFragment implements View.OnClickListener {
    /**
     * View fields are bound in onViewCreated; the methods below assume they are set, so none of
     * them may run before the view exists.
     */
    public AppBarLayout appBarLayout;
    public ImageView writeNoteButton;
    public HomePageFloatButton toTopButton;
    public HomePageHeader header;
    public MainPageTabLayout tabLayout;
    public NoScrollViewPager viewPager;
    /**
     * Created in initViews; every position lookup below reads tabs and fragments from it.
     */
    public MainPageTabAdapter adapter;
    /**
     * Obtained in onCreate, so it already exists when onViewCreated wires LiveData observers to
     * it.
     */
    public MainPageViewModel viewModel;
    /**
     * Set only after loadData finishes for a logged-in account and cleared in onDestroyView;
     * onTabSwitched(0) reloads while it is false.
     */
    public boolean initialized;
    // 上次检查配置时记录的 AppConfig 配置标记
    public int lastConfigFlag;
    public NBSTraceUnit traceUnit;

    // 257：重新加载Tab；258：按配置刷新Tab资源
    public final Observer<Integer> actionObserver = action -> {
        try {
            if (action == null) {
                return;
            }
            if (action == 257) {
                setupTabs();
            } else if (action == 258) {
                MainPageConfig config = this.viewModel.getConfig();
                // A missing config or tab list leaves the adapter's current tabs untouched.
                if (config == null || config.list == null) {
                    return;
                }
                this.adapter.updateTabs(config.list);
                tabLayout.updateAdjustMode();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    };

    /**
     * Only selection matters here; the scroll callbacks are empty.
     */
    public final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The instrumentation enter and exit calls bracket the handler body.
            NBSActionInstrumentation.onPageSelectedEnter(position, this);
            // initCurrentTab handles lazy loading for the new page first; the two button updates
            // then read the new page's own tab flags, so each page keeps its own to-top state.
            initCurrentTab();
            // 更新置顶按钮
            updateToTopButton();
            // 更新自主发布按钮
            updateWriteNoteButton();
            NBSActionInstrumentation.onPageSelectedExit();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Shows the header search entry only when isSearch equals 1. A null payload keeps the current
     * visibility, and updates that arrive while no header is bound are dropped.
     */
    public final Observer<RecommendAdsData> adsObserver = new Observer<RecommendAdsData>() {
        @Override
        public void onChanged(@Nullable RecommendAdsData recommendAdsData) {
            if (header == null) {
                return;
            }
            if (recommendAdsData != null) {
                header.setSearchVisible(recommendAdsData.isSearch == 1);
            }
        }
    };

    /**
     * Records an analytics event, then opens web search with the server-provided searchUrl. It
     * falls back to a fixed search address when the ads data is absent or its URL is empty.
     */
    public final HomePageHeader.HomeHeaderClickListener searchClickListener = new HomePageHeader.HomeHeaderClickListener() {
        @Override
        public void onSearchClick() {
            MobclickAgent.onEvent(AppLifecycleManager.getInstance().getApplication(), "home-search");
            RecommendAdsData recommendAdsData = viewModel.getAdsData();
            if (recommendAdsData == null || StringUtils2.isEmpty(recommendAdsData.searchUrl)) {
                MainWebSearchActivity.start(getContext(), getString(R.string.string_home_search_information), "https://m.portal.example/mobile/searchbox");
            } else {
                MainWebSearchActivity.start(getContext(), getString(R.string.string_home_search_information), recommendAdsData.searchUrl);
            }
        }
    };

    /**
     * Called from loadData and from onReceiveUpdateConfigEvent. The flag is stored even when no
     * request is made, so that the later check can see it change from 0 to nonzero.
     */
    private void checkAccountConfig() {
        // 记录当前配置标记，已登录且标记不为0时请求推荐配置
        lastConfigFlag = AppConfig.configFlag;
        if (!AccountManager.getInstance().isLoggedOut() && lastConfigFlag != 0) {
            viewModel.loadRecommendAds();
        }
    }

    /**
     * Runs from onViewCreated. With an offscreen limit of 6, the ViewPager keeps pages within six
     * positions of the current one attached. loadData runs last, so the adapter and observers
     * already exist when setupTabs fills them.
     */
    private void initViews() {
        header.setZhizhenVisible(true);
        header.setTitle(getString(R.string.string_home_search_information));
        viewPager.setNoScroll(true);
        viewPager.setOffscreenPageLimit(6);
        adapter = new MainPageTabAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        viewModel.getAdsLiveData().observe(this, adsObserver);
        viewModel.getTabIndexLiveData().observe(this, actionObserver);

        loadData();
    }

    /**
     * Returns for a logged-out account and leaves initialized false, so onTabSwitched(0) retries
     * later. Otherwise the config check, tab build and header update run in that order, and only
     * then is initialized set.
     */
    private void loadData() {
        if (AccountManager.getInstance().isLoggedOut()) {
            return;
        }
        checkAccountConfig();
        setupTabs();
        updateHeaderConfig();
        initialized = true;
    }

    /**
     * A lazy fragment is made current in the view model. onVisible fires only when its tab was
     * already initialized and its data is loaded, which means a return visit. Example: the first
     * selection of page 2 finds isInitialize false, skips onVisible and marks the tab; the next
     * selection calls onVisible if the data is loaded. openTabResource runs even when tab is null.
     */
    private void initCurrentTab() {
        int position = viewPager.getCurrentItem();
        Fragment fragment = adapter.getItem(position);
        MainPageTab tab = adapter.getTab(position);
        if (tab != null && fragment instanceof LazyLoadFragment) {
            viewModel.setCurrentFragment(fragment);
            LazyLoadFragment lazyFragment = (LazyLoadFragment) fragment;
            if (tab.isInitialize() && lazyFragment.isDataLoaded()) {
                lazyFragment.onVisible();
            }
            tab.setInitialize(true);
        }
        viewModel.openTabResource(tab);
    }

    /**
     * Copies showHp_zhizhen from the manager's config into the view model's config, and shows that
     * header element only when the value equals 1. It is skipped when logged out, when no header
     * is bound or when the view model has no config.
     */
    private void updateHeaderConfig() {
        if (AccountManager.getInstance().isLoggedOut()) {
            return;
        }
        MainPageConfig config = viewModel.getConfig();
        if (header != null && config != null) {
            MainPageConfig mgr = MainPageConfigManager.getConfig();
            config.showHp_zhizhen = mgr.showHp_zhizhen;
            header.setZhizhenVisible(config.showHp_zhizhen == 1);
        }
    }

    /**
     * Rebuilds the whole tab set from the manager's config. If exactly one tab is built and it is
     * a micro-service tab, the tab strip is hidden and the header leaves normal mode. Mode 1 is
     * recorded for that case and mode 2 otherwise, and onTabSwitched(2) reads it back. Example:
     * one micro-service tab gives mode 1 and no strip; two tabs give mode 2.
     */
    private void setupTabs() {
        viewModel.setConfig(MainPageConfigManager.getConfig());
        List<MainPageTab> tabs = viewModel.buildDisplayTabs();
        List<LazyLoadFragment> fragments = viewModel.createTabFragments(tabs);
        boolean isSingleMicroService = tabs.size() == 1 && MainPageConfigManager.isMicroServiceTab(tabs.get(0));
        header.setNormalMode(!isSingleMicroService);
        tabLayout.setVisibility(isSingleMicroService ? View.GONE : View.VISIBLE);
        adapter.setData(fragments, tabs);
        tabLayout.updateAdjustMode();
        viewPager.setCurrentItem(0);
        // Marking tab 0 here counts its first display as initialized, so a later return to it
        // calls onVisible in initCurrentTab.
        MainPageTab tab = adapter.getTab(0);
        if (tab != null) {
            tab.setInitialize(true);
        }
        updateToTopButton();
        updateWriteNoteButton();
        MainPageConfigManager.setCurrentMode(isSingleMicroService ? 1 : 2);
    }

    /**
     * Hides the to-top button, clears the current tab's show-to-top flag and posts a
     * MainToTopClickEvent tagged with the page's fragment type. A fragment of any other type gets
     * no event and keeps its flag.
     */
    private void scrollToTop() {
        if (toTopButton != null) {
            toTopButton.setVisibility(View.GONE);
        }

        int pos = viewPager.getCurrentItem();
        final Fragment fragment = adapter.getItem(pos);
        final MainPageTab tab = adapter.getTab(pos);
        if (fragment instanceof MainPageAttentionFragment) {
            if (tab != null) {
                tab.setShowToTop(false);
            }
            EventBus.getDefault().post(new MainToTopClickEvent(MainToTopClickEvent.From.Attention));
        } else if (fragment instanceof MainPageMicroReadFragment) {
            if (tab != null) {
                tab.setShowToTop(false);
            }
            EventBus.getDefault().post(new MainToTopClickEvent(MainToTopClickEvent.From.MicroRead));
        } else if (fragment instanceof MainPageRecordFragment) {
            if (tab != null) {
                tab.setShowToTop(false);
            }
            EventBus.getDefault().post(new MainToTopClickEvent(MainToTopClickEvent.From.Record));
        }
    }

    /**
     * The show-to-top flag read here is set by onReceiveToTopStateEvent and cleared by
     * scrollToTop.
     */
    private void updateToTopButton() {
        int position = viewPager.getCurrentItem();
        MainPageTab tab = adapter.getTab(position);
        toTopButton.setVisibility(tab != null && tab.isShowToTop() ? View.VISIBLE : View.GONE);
    }

    /**
     * Shown only on the tab that isGuanzhuTab accepts and only while that tab's to-top button is
     * hidden, so the two buttons never appear together there.
     */
    private void updateWriteNoteButton() {
        int position = viewPager.getCurrentItem();
        MainPageTab tab = adapter.getTab(position);
        writeNoteButton.setVisibility(MainPageConfigManager.isGuanzhuTab(tab) && !tab.isShowToTop() ? View.VISIBLE : View.GONE);
    }

    public static MainPageFragment newInstance() {
        return new MainPageFragment();
    }

    /**
     * Loads the public notebook in a background task, then opens the note editor with it, unless
     * the activity was destroyed in the meantime. onError is empty, so a failure opens nothing.
     */
    private void createNote() {
        // The background task captures only the application context, not the fragment's activity.
        final Context context = getContext().getApplicationContext();
        TaskExecutor.getInstance().execute(new BackgroundTask<NoteBook>() {
            @Override
            public NoteBook doInBackground() {
                return new PublicNoteBookManager(context).getPublicNoteBook();
            }
        }).subscribe(new TaskCallback<NoteBook>() {
            @Override
            public void onComplete(NoteBook noteBook) {
                if (CommonUtils2.isActivityDestroyed(getActivity())) {
                    return;
                }
                Intent intent = new Intent(getActivity(), CreateNoteActivity.class);
                intent.putExtra("noteBook", noteBook);
                intent.putExtra("useNewEditor", true);
                intent.putExtra("isSaveDraft", true);
                intent.putExtra(ListRequestCodes.KEY_FROM, ListRequestCodes.FROM_MAIN_PAGE);
                startActivity(intent);
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    /**
     * Lazily reloads the first page only when it is attached and is a MainPageUnitFragment.
     */
    private void refreshAttentionFragment() {
        Fragment f = adapter.getItem(0);
        if (f.isAdded() && f instanceof MainPageUnitFragment) {
            ((MainPageUnitFragment) f).lazyLoad();
        }
    }

    /**
     * Acts only when the context is both a FragmentHubHolder and a ContainerInterface and its hub
     * is non-null.
     */
    private void showSearchFragment() {
        if (getContext() instanceof FragmentHubHolder && getContext() instanceof ContainerInterface) {
            FragmentHub hub = ((FragmentHubHolder) getContext()).getFragmentHub();
            if (hub == null) {
                return;
            }
            // 最上层已是该页面时只刷新，否则压入新页面
            List<Fragment> fragments = hub.getChildFragmentManager().getFragments();
            if (fragments.isEmpty()) {
                hub.pushFragment(MainPageUnitSecondFragment.newInstance());
            } else {
                // The last entry in the hub's child fragment list is taken as the top page.
                Fragment fragment = fragments.get(fragments.size() - 1);
                if (fragment instanceof MainPageUnitSecondFragment) {
                    ((MainPageUnitSecondFragment) fragment).loadInviteCodes();
                } else {
                    hub.pushFragment(MainPageUnitSecondFragment.newInstance());
                }
            }
        }
    }

    /**
     * Resetting the behavior offset to 0 expands the app bar fully, so the header reappears along
     * with the scroll to top. Nothing happens when the behavior is another type or the offset is
     * already 0.
     */
    public void resetAppBarOffset() {
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        CoordinatorLayout.Behavior behavior = lp.getBehavior();
        if (behavior instanceof AppBarLayout.Behavior) {
            AppBarLayout.Behavior appBarLayoutBehavior = (AppBarLayout.Behavior) behavior;
            int topAndBottomOffset = appBarLayoutBehavior.getTopAndBottomOffset();
            if (topAndBottomOffset != 0) {
                appBarLayoutBehavior.setTopAndBottomOffset(0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Rapid repeat clicks are dropped, and the instrumentation exit still runs on that path so
        // enter and exit stay paired.
        if (StringUtils2.isFastClick()) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        switch (v.getId()) {
            case R.id.iv_write_note:
                createNote();
                break;
            case R.id.iv_to_top:
                // The app bar is reset before scrollToTop posts its event.
                resetAppBarOffset();
                scrollToTop();
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(MainPageFragment.class.getName());
        super.onCreate(savedInstanceState);
        // ViewModelProviders scopes the view model to this fragment, so it survives configuration
        // changes.
        viewModel = ViewModelProviders.of(this).get(MainPageViewModel.class);
        NBSFragmentSession.fragmentOnCreateEnd(MainPageFragment.class.getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(MainPageFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageFragment",container);
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.fragment_main_page2, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(MainPageFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageFragment");
        return v;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onViewCreated, so no event reaches handlers whose views
        // are gone.
        initialized = false;
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Stores the show-to-top state on the current tab and recomputes both buttons, so the state is
     * still there when the user leaves the tab and comes back.
     */
    @Subscribe
    public void onReceiveToTopStateEvent(RecommendEvent event) {
        int pos = viewPager.getCurrentItem();
        MainPageTab tab = adapter.getTab(pos);
        if (tab != null) {
            tab.setShowToTop(event.showToTop);
        }

        updateToTopButton();
        updateWriteNoteButton();
    }

    @Subscribe
    public void onReceiveUpdateConfigEvent(HomeStub event) {
        if (AccountManager.getInstance().isLoggedOut()) {
            return;
        }
        // 更新配置数据
        updateHeaderConfig();
        viewModel.refreshConfig();
        if (lastConfigFlag == 0 && AppConfig.configFlag != 0) {
            checkAccountConfig();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Views are bound first, then listeners and EventBus registration, and initViews runs last
        // because the data load inside it touches every bound view.
        appBarLayout = view.findViewById(R.id.ab_layout_main_page);
        writeNoteButton = view.findViewById(R.id.iv_write_note);
        toTopButton = view.findViewById(R.id.iv_to_top);
        header = view.findViewById(R.id.search_main_page);
        tabLayout = view.findViewById(R.id.indicator_main_page);
        viewPager = view.findViewById(R.id.vp_main_page);
        writeNoteButton.setOnClickListener(this);
        toTopButton.setOnClickListener(this);
        header.setOnHomeHeaderClickListener(searchClickListener);
        viewPager.addOnPageChangeListener(pageChangeListener);
        EventBus.getDefault().register(this);
        initViews();
    }

    /**
     * Takes the index of the outer tab being switched to. Index 0 reloads only if the page was
     * never initialized or the adapter holds no fragments. Index 1 shows or refreshes a search
     * page in single micro-service layout and otherwise reloads the first page. Index 2 rebuilds
     * the tabs only after a multi-tab build (mode 2) and when the manager reports a visible tab.
     */
    public void onTabSwitched(int index) {
        switch (index) {
            case 0:
                if (!initialized || !adapter.hasFragments()) {
                    loadData();
                }
                break;
            case 1:
                InviteCode code = InviteCodeMenu.getFirstActiveCode(getContext());
                // 机构码为000000时不处理
                if (code != null && Objects.equals(code.getDwcode(), "000000")) {
                    return;
                }
                // Uses the same single micro-service test as setupTabs, read back from the
                // adapter.
                boolean isSingleMicroService = adapter != null && adapter.getCount() == 1 && MainPageConfigManager.isMicroServiceTab(adapter.getTab(0));
                if (isSingleMicroService) {
                    showSearchFragment();
                } else {
                    refreshAttentionFragment();
                }
                break;
            case 2:
                if (MainPageConfigManager.getCurrentMode() == 2 && MainPageConfigManager.hasVisibleTab()) {
                    setupTabs();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The lifecycle overrides below only wrap the super calls with performance-tracing session
     * hooks.
     */
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(MainPageFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(MainPageFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(MainPageFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(MainPageFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(MainPageFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, MainPageFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

}
