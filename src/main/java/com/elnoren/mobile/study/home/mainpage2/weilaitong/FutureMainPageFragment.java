/*
 * Shows a vertical list of recent resource records with a menu header built from an invite code
 * argument and a footer view of active tabs. Two fragment-scoped ViewModels supply LiveData:
 * record logs go into the adapter and active tabs go into the footer. Records reload 200 ms after
 * each resume or after an enabled InviteFlag event, and guest accounts skip every load. Each
 * record's swipe menu holds top, sort or delete items depending on its top sign, and the menu
 * click handler maps item positions to those actions. Changes to the top state refresh the list
 * once the ViewModel reports success.
 */
package com.elnoren.mobile.study.home.mainpage2.weilaitong;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.CreateNewGroupActivity;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.mainpage.view.HomePageFloatButton;
import com.elnoren.mobile.study.home.mainpage2.active.MainPageActiveView;
import com.elnoren.mobile.study.home.mainpage2.active.bean.MainActiveTab;
import com.elnoren.mobile.study.home.mainpage2.active.viewmodel.MainPageActiveViewModel;
import com.elnoren.mobile.study.home.mainpage2.event.MainToTopClickEvent;
import com.elnoren.mobile.study.home.mainpage2.viewmodel.MainPageRecordViewModel;
import com.elnoren.mobile.study.home.mainpage2.widget.LinearLayoutManagerCompat;
import com.elnoren.mobile.study.home.mainpage2.widget.nested.NestedParentRecyclerView;
import com.elnoren.mobile.study.home.record.MainRecordManagerActivity;
import com.elnoren.mobile.study.record.ui.RecentRecordActivity;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;

import app.base.lifecycle.AppLifecycleManager;
import app.base.lifecycle.ConfirmDialog;
import invitecode.flag.InviteFlag;
import app.home.recommend.ResourceRouter;
import app.home.recommend.LazyLoadFragment;
import app.common.mobile.study.home.mainpage.record.NoOpObserver;
import app.common.mobile.study.home.mainpage.record.RecordResourceLogs;
import home.menu.HomeMenuConfig;
import home.menu.HomeMenuItem;
import app.home.recent.RecentRecordAdapter;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemLongClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import app.base2.util.StringUtils2;
import app.core.base.util.DisplayUtils;
import app.util2.ToastUtils2;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 未来通首页
 */
@NBSInstrumented
public class FutureMainPageFragment extends LazyLoadFragment
        implements OnItemClickListener, OnItemMenuClickListener {

    public NestedParentRecyclerView recyclerView;
    public LinearLayoutManagerCompat layoutManager;
    public FutureTongHeader tongHeader;
    public MainPageActiveView activeView;
    public HomePageFloatButton toTopButton;

    public RecentRecordAdapter resourceAdapter;
    public MainPageRecordViewModel recordViewModel;
    public MainPageActiveViewModel activeViewModel;

    /**
     * 0 while the button is hidden, 1 while shown; tracked so setVisibility runs only on a
     * transition.
     */
    public int toTopState;//是否显示top button

    /**
     * Main-looper handler for the 200 ms delayed reloads and swipe actions, so their runnables
     * touch views on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Jumps to the first row without animation, then broadcasts a to-top event tagged as coming
     * from this page.
     */
    public final View.OnClickListener toTopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            recyclerView.scrollToPosition(0);
            EventBus.getDefault().post(new MainToTopClickEvent(MainToTopClickEvent.From.Future));
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public final FutureTongHeader.OnFuncClickListener headerFuncListener = new FutureTongHeader.OnFuncClickListener() {
        @Override
        public void onItemClick(HomeMenuItem item) {
            HomeMenuConfig.openMenuItem(getActivity(), item);
        }
    };

    /**
     * Hands the adapter whatever list arrives, including null.
     */
    public final Observer<List<ResourceLog>> recordsObserver = new Observer<List<ResourceLog>>() {
        @Override
        public void onChanged(@Nullable List<ResourceLog> resourceLogs) {
            resourceAdapter.setRecordLogs(resourceLogs);
        }
    };

    /**
     * Guards against activeView not being built yet, since it is created in initViews.
     */
    public final Observer<List<MainActiveTab>> activeTabsObserver = new Observer<List<MainActiveTab>>() {
        @Override
        public void onChanged(@Nullable List<MainActiveTab> mainActiveTabs) {
            if (activeView != null) {
                activeView.setData(mainActiveTabs);
            }
        }
    };

    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            updateToTopVisibility();
        }
    };

    /**
     * Retry in the footer reloads its tabs through the same guest-checked path as first entry.
     */
    public final MainPageActiveView.ActiveViewCallback activeViewCallback = new MainPageActiveView.ActiveViewCallback() {
        @Override
        public void onRetry() {
            reportHomeEntry();
        }
    };

    public final RecentRecordAdapter.RecordActionListener adapterCallback = new RecentRecordAdapter.RecordActionListener() {
        @Override
        public void onMoreClick() {
            Intent intent = new Intent(getActivity(), CreateNewGroupActivity.class);
            intent.putExtra("folderid", "0");
            startActivity(intent);
        }

        @Override
        public void onLogTopClick(ResourceLog log) {
            setRecordTop(log);
        }

        @Override
        public void onCategoryClick() {
            RecentRecordActivity.start(getActivity(), 0);
        }

        @Override
        public void onOpenWeb() {
            RecentRecordActivity.start(getActivity(), 1);
        }

        @Override
        public void onCloseClick() {
            // If tabs already loaded, only the current footer page refreshes; after a failure they
            // reload; while still loading, closing does nothing.
            if (activeViewModel.isLoaded()) {
                refreshActiveView();
            } else if (activeViewModel.isLoadFailed()) {
                reportHomeEntry();
            }
        }

        @Override
        public void onLogClick(ResourceLog log) {
            // Only the "more" button entry opens the full record list here; normal records are
            // opened by onItemClick.
            if (RecordResourceLogs.isMoreButton(log.getCataid())) {
                RecentRecordActivity.start(getActivity(), 1);
            }
        }
    };

    public final OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
        @Override
        public void onItemLongClick(View itemView, int position) {
            // Long press opens the manager screen only for records with a positive top sign.
            ResourceLog log = resourceAdapter.getResourceLog(position);
            if (log != null && log.getTopSign() > 0) {
                MainRecordManagerActivity.start(getActivity());
            }
        }
    };

    public final SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        // One Paint shared by the three builders; each sets its text size before measuring, so a
        // call never depends on the previous one.
        public Paint paint = new Paint();

        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            // For records with top sign 1 or 2 the right menu is [top, sort] plus delete when
            // allowed, so delete sits at position 2; with top sign 0 delete alone sits at position
            // 0, which onItemClick relies on.
            if (resourceAdapter.isRecordType(viewType)) {
                ResourceLog log = resourceAdapter.getResourceLog(viewType);
                if (log.getTopSign() == 1) {
                    rightMenu.addMenuItem(createTopItem(log.getTopSign()));
                    rightMenu.addMenuItem(createSortItem());
                } else if (log.getTopSign() == 2) {
                    rightMenu.addMenuItem(createTopItem(log.getTopSign()));
                    rightMenu.addMenuItem(createSortItem());
                }
                // 可删除的记录显示删除按钮
                if (ResourceRouter.isNotAppMarket(log.getCataid(), log.getKey())) {
                    rightMenu.addMenuItem(createDeleteItem(R.string.public_delete_record));
                }
            }
        }

        public SwipeMenuItem createDeleteItem(@StringRes int resId) {
            String title = getString(resId);
            paint.setTextSize(DisplayUtils.sp2px(getContext(), 16.0F));
            // Width is the measured title at 16 sp plus 20 dp of padding; e.g. a title measuring
            // 96 px on a 3x-density screen gives 96 + 60 = 156 px.
            int width = (int) paint.measureText(title) + DisplayUtils.dp2px(getContext(), 20.0F);
            return new SwipeMenuItem(getContext()).setBackgroundColor(Color.parseColor("#FF3B30"))
                    .setText(title).setTextColor(Color.WHITE).setTextSize(16).setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        }

        public SwipeMenuItem createTopItem(int logTopSign) {
            // Top sign 1 gets the stick label and any other value the cancel-stick label; only 1
            // and 2 reach this method.
            String title = logTopSign == 1 ? getString(R.string.common_stick) : getString(R.string.common_cancel_stick);
            paint.setTextSize(DisplayUtils.sp2px(getContext(), 16.0F));
            int width = (int) paint.measureText(title) + DisplayUtils.dp2px(getContext(), 20.0F);
            return new SwipeMenuItem(getContext()).setBackgroundColor(Color.parseColor("#C4C9CC"))
                    .setText(title).setTextColor(Color.WHITE).setTextSize(16).setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        }

        public SwipeMenuItem createSortItem() {
            String title = getString(R.string.sort);
            paint.setTextSize(DisplayUtils.sp2px(getContext(), 16.0F));
            int width = (int) paint.measureText(title) + DisplayUtils.dp2px(getContext(), 20.0F);
            return new SwipeMenuItem(getContext()).setBackgroundColor(Color.parseColor("#FF9500"))
                    .setText(title).setTextColor(Color.WHITE).setTextSize(16).setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        }
    };

    /**
     * Guests never request footer tabs, so the footer keeps its current content for them.
     */
    private void reportHomeEntry() {
        if (AccountManager.getInstance().isGuest())
            return;
        activeViewModel.loadTabs("100000013");
    }

    /**
     * Reload is delayed 200 ms; the isAdded check skips the reload if the fragment has been
     * detached by the time the runnable fires.
     */
    private void refreshRecordsDelayed() {
        if (AccountManager.getInstance().isGuest())
            return;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded())
                    return;
                recordViewModel.loadLogsWithHeader();
            }
        }, 200L);
    }

    private void observeLiveData() {
        // Both observers are bound to the fragment's lifecycle; this runs after initViews because
        // recordsObserver writes into resourceAdapter.
        recordViewModel.getLogsLiveData().observe(this, recordsObserver);
        activeViewModel.getTabsLiveData().observe(this, activeTabsObserver);
    }

    private void refreshActiveView() {
        if (activeView != null) {
            activeView.refreshCurrentFragment();
        }
    }

    /**
     * The header stays GONE unless arguments hold a Params; otherwise it is filled with the menu
     * built for that invite code and shown.
     */
    private void loadInviteCode() {
        if (getArguments() == null)
            return;
        Params params = getArguments().getParcelable("params");
        if (params == null)
            return;
        List<HomeMenuItem> list = HomeMenuConfig.createMenuForRole(params.inviteCode);
        tongHeader.setData(list);
        tongHeader.setVisibility(View.VISIBLE);
    }


    private void updateToTopVisibility() {
        // Shows the button once the layout manager reports scrolling past the record ViewModel's
        // page size and hides it on return; toTopState prevents repeated calls.
        if (layoutManager.isScrolledPast(recordViewModel.getPageSize())) {
            if (toTopState == 0) {
                toTopState = 1;
                toTopButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (toTopState == 1) {
                toTopState = 0;
                toTopButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(FutureMainPageFragment.class.getName());
        super.onCreate(savedInstanceState);
        // Both ViewModels are scoped to this fragment, so they survive view recreation while the
        // fragment lives.
        recordViewModel = ViewModelProviders.of(this).get(MainPageRecordViewModel.class);
        activeViewModel = ViewModelProviders.of(this).get(MainPageActiveViewModel.class);
        NBSFragmentSession.fragmentOnCreateEnd(FutureMainPageFragment.class.getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(FutureMainPageFragment.class.getName(),
                "com.elnoren.mobile.study.home.mainpage2.weilaitong.FutureMainPageFragment", container);
        View view = inflater.inflate(R.layout.fragment_main_page_record_future, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(FutureMainPageFragment.class.getName(),
                "com.elnoren.mobile.study.home.mainpage2.weilaitong.FutureMainPageFragment");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.rv_main_record);
        recyclerView.addOnScrollListener(scrollListener);
        toTopButton = view.findViewById(R.id.iv_to_top);
        toTopButton.setOnClickListener(toTopClickListener);
        // Registered here and unregistered in onDestroyView, so InviteFlag events arrive only
        // while the view exists.
        EventBus.getDefault().register(this);
        // Order matters: initViews builds the adapter and header before observeLiveData writes
        // into them and before loadInviteCode fills tongHeader; the first footer load comes last.
        initViews();
        observeLiveData();
        loadInviteCode();
        reportHomeEntry();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(FutureMainPageFragment.class.getName(),
                "com.elnoren.mobile.study.home.mainpage2.weilaitong.FutureMainPageFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(FutureMainPageFragment.class.getName(),
                "com.elnoren.mobile.study.home.mainpage2.weilaitong.FutureMainPageFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(FutureMainPageFragment.class.getName(),
                "com.elnoren.mobile.study.home.mainpage2.weilaitong.FutureMainPageFragment");
        super.onResume();
        // Records reload on every resume, not only the first one.
        refreshRecordsDelayed();
        NBSFragmentSession.fragmentSessionResumeEnd(FutureMainPageFragment.class.getName(),
                "com.elnoren.mobile.study.home.mainpage2.weilaitong.FutureMainPageFragment");
    }

    @Subscribe
    public void onReceiveRecordRefresh(InviteFlag flag) {
        // Ignores null or disabled flags; only an enabled flag triggers a reload.
        if (flag == null || !flag.enabled)
            return;
        refreshRecordsDelayed();
    }

    private void initViews() {
        tongHeader = new FutureTongHeader(getContext());
        tongHeader.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        tongHeader.setOnFuncClickListener(headerFuncListener);
        recyclerView.addHeaderView(tongHeader);
        // Header is added before it has data and kept hidden until loadInviteCode fills it.
        tongHeader.setVisibility(View.GONE);

        activeView = new MainPageActiveView(getContext());
        activeView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        activeView.setFragmentManager(getChildFragmentManager());
        activeView.setActiveViewCallback(activeViewCallback);
        // The footer fills the parent and hosts child fragments through the child fragment
        // manager.
        recyclerView.addFooterView(activeView);

        layoutManager = new LinearLayoutManagerCompat(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.disableItemAnimations();
        recyclerView.setAutoLoadMore(true);
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemClickListener(this);
        recyclerView.setOnItemMenuClickListener(this);
        recyclerView.setOnItemLongClickListener(itemLongClickListener);

        resourceAdapter = new RecentRecordAdapter(getContext());
        resourceAdapter.setActionListener(adapterCallback);
        recyclerView.setAdapter(resourceAdapter);
    }

    private void setRecordTop(final ResourceLog log) {
        // Sends a "home_top" analytics event; a success toast and reload follow only when
        // getLogCount emits a count above zero.
        MobclickAgent.onEvent(AppLifecycleManager.getInstance().getApplication(), "home_top");
        recordViewModel.getLogCount(log).observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                if (integer != null && integer > 0) {
                    ToastUtils2.show(getContext(), R.string.string_home_setting_success);
                    refreshRecordsDelayed();
                }
            }
        });
        // Observed with a NoOpObserver, so its result is not used here.
        recordViewModel.fetchLogContent(log).observe(this, new NoOpObserver<>());
    }

    private void cancelRecordTop(final ResourceLog log) {
        // The top sign is read before the async calls; fetchLogInfo runs only for records that
        // were pinned.
        int flag = log.getTopSign();
        recordViewModel.checkLogFavorite(log).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                // A reference comparison: only the TRUE instance reloads the list, while null or
                // false leaves it unchanged.
                if (aBoolean == Boolean.TRUE) {
                    refreshRecordsDelayed();
                }
            }
        });
        if (flag > 0) {
            recordViewModel.fetchLogInfo(log).observe(this, new NoOpObserver<>());
        }
    }

    private void toggleRecordTop(final ResourceLog log) {
        // Flips the top sign, e.g. 1 becomes 2 and 2 becomes 1; any other value yields 0 and
        // nothing is updated.
        int flag = log.getTopSign() == 1 ? 2 : (
                log.getTopSign() == 2 ? 1 : 0);
        if (flag > 0) {
            recordViewModel.updateLogFlag(log, flag)
                    .observe(this, new Observer<Boolean>() {
                        @Override
                        public void onChanged(@Nullable Boolean aBoolean) {
                            if (aBoolean == Boolean.TRUE) {
                                refreshRecordsDelayed();
                            }
                        }
                    });
            recordViewModel.updateLogStatus(log, flag)
                    .observe(this, new NoOpObserver<>());
        }
    }

    /**
     * 构造Fragment
     *
     * @param params 参数信息，包括邀请码信息
     * @return Fragment
     */
    public static FutureMainPageFragment newInstance(Params params) {
        FutureMainPageFragment fragment = new FutureMainPageFragment();
        Bundle args = new Bundle();
        // Stored under "params"; loadInviteCode reads it back under the same key.
        args.putParcelable("params", params);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 进入Fragment的参数
     */
    public static class Params implements Parcelable {

        public String inviteCode;

        public Params() {

        }

        public static Params create(String inviteCode) {
            Params instance = new Params();
            instance.inviteCode = inviteCode;
            return instance;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes only inviteCode; the Parcel constructor reads that same single string back.
            dest.writeString(this.inviteCode);
        }

        public Params(Parcel in) {
            this.inviteCode = in.readString();
        }

        public static final Creator<Params> CREATOR = new Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel source) {
                return new Params(source);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };
    }

    @Override
    public void onItemClick(View itemView, int position) {
        // 防抖处理
        if (StringUtils2.isFastClick(200L)) {
            return;
        }
        ResourceLog log = resourceAdapter.getResourceLog(position);
        if (log == null)
            return;
        // Divider and button rows are skipped; only real records are routed to open.
        if (RecordResourceLogs.isNeitherDividerNorButton(log)) {
            ResourceRouter.getInstance(getContext()).openLog(getActivity(), this, log);
        }
    }

    @Override
    public void onItemClick(SwipeMenuBridge menuBridge, final int position) {
        final ResourceLog log = resourceAdapter.getResourceLog(position);
        if (log == null)
            return;
        // An unpinned record's menu holds only delete, so any menu click goes straight to the
        // clear dialog.
        boolean ignoreTop = log.getTopSign() == 0;
        if (ignoreTop) {
            showClearDialog(menuBridge, log);
            return;
        }
        // Position 0 is the top item: the menu closes and the toggle runs 200 ms later on the main
        // handler.
        if (menuBridge.getPosition() == 0) {
            menuBridge.closeMenu();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toggleRecordTop(log);
                }
            }, 200L);
        } else if (menuBridge.getPosition() == 1) {
            // 排序
            menuBridge.closeMenu();
            MainRecordManagerActivity.start(getActivity());
        } else {
            // Position 2 is the delete item when the record is pinned.
            showClearDialog(menuBridge, log);
        }
    }

    private void showClearDialog(final SwipeMenuBridge menuBridge, final ResourceLog log) {
        // Not cancelable, so the user must press one of the two buttons, and each of them closes
        // the swipe menu.
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setMessage(R.string.string_home_clear_record);
        dialog.setPositiveButton(R.string.string_home_clear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                menuBridge.closeMenu();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing runs 200 ms after the menu closes, through cancelRecordTop.
                        cancelRecordTop(log);
                    }
                }, 200L);
            }
        });
        dialog.setNegativeButton(R.string.validate_listview_Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                menuBridge.closeMenu();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    public NBSTraceUnit _nbs_trace;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Visibility changes go to the tracing session before the base class handles them.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, FutureMainPageFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(FutureMainPageFragment.class.getName(), this);
        super.onPause();
    }
}
