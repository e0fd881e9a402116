/*
 * Shows the paged list of users who liked one notice, read from the `noticeId` and `praiseCount`
 * extras. `loadData` asks `NoticeViewModel` for one page at a time, passing the `lastValue` cursor
 * and `page` number from the previous reply. It appends the rows to `praiseUsers`, the same list
 * the adapter displays, and updates the title and the list's load-more state. Pull-to-refresh
 * resets the cursor and page and replaces the rows. The `isLoading` and `isRefresh` flags
 * coordinate the refresh, load-more and reload triggers. Friend-change events, received between
 * `onStart` and `onStop`, and friend-validation results only redraw the existing rows.
 */
package com.elnoren.mobile.notify.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.android.common.utils.NetworkUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NotePraiseUser;
import com.elnoren.mobile.notify.viewmodel.NoticeViewModel;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.gartetor.to.TDataList;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.contacts.person.ContactListAdapter;
import app.contacts.ContactManager2;
import app.contacts.event.FriendUpdateEvent;
import app.main.contacts.data.event.FriendInfoEvent;
import app.contacts.load.ContactsHelper;
import app.mine.info.ProfileIntents;
import app.base.lifecycle.BaseActivity;
import app.net.Resource2;
import app.base2.util.StringUtils2;
import app.study.mobile.note.adapter.NoticePraiseUserAdapter;
import app.attachment.convert.format.CountFormatter;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.storage2.ToastUtil;
import app.core.util.lang.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 公告点赞人列表
 */
@NBSInstrumented
public class NoticePraiseUserActivity extends BaseActivity implements ContactListAdapter.OnFriendActionListener {
    /**
     * Passed to `ValidateFriendActivity.start` and matched again in `onActivityResult`, so both
     * sides must use this same value.
     */
    public static final int REQUEST_VALIDATE_FRIEND = 65303;

    public static final int PAGE_SIZE = 20;// 每页条数

    /**
     * 组件
     */
    public Context context;
    public Button btnLeft;
    public TextView tvTitle;
    public Button btnRight;
    public PullToRefreshAndLoadListView lvPraiseUser;
    public View viewLoading;
    public View viewReload;
    public TextView tvNoData;// 没有数据，或者加载失败

    /**
     * 获取数据参数
     */
    public int noticeId;
    public int praiseCount;
    /**
     * Stored from each successful reply; the paging checks below rely on `allCount` rather than
     * this value.
     */
    public int lastPage;// 总翻页数

    /**
     * Drives both the title after a load and the has-more test, which compares it with
     * `praiseUsers.size()`.
     */
    public int allCount;// 获取数据的最后一个点赞者的最新点赞总数

    /**
     * Set only by pull-to-refresh and cleared after any finished, failed or offline load, so the
     * next load-more appends again.
     */
    public boolean isRefresh;// 是否下拉刷新
    /**
     * Blocks overlapping requests: set before a fetch and cleared only when the observer sees
     * success or error.
     */
    public boolean isLoading;// 是否加载数据
    /**
     * The adapter holds this exact list instance, so adding or clearing here followed by
     * `notifyDataSetChanged` is how rows change.
     */
    public ArrayList<NotePraiseUser> praiseUsers;//点赞者列表

    public NoticePraiseUserAdapter adapter;
    public LoaderManager loaderManager;
    public ContactsHelper contactsHelper;
    public ContactManager2 contactsManager;

    public NoticeViewModel viewModel;
    public NBSTraceUnit traceUnit;

    /**
     * Cursor returned by the server for the next page; empty means nothing has loaded yet, which
     * also decides whether the full-screen loading view shows.
     */
    public String lastValue = "";// lastValues
    public int lastAllCount = 0;// 上一次总点赞数
    /**
     * Starts at 1, is reset to 1 on refresh, and is incremented after each successful page.
     */
    public int page = 1;// 当前翻页
    /**
     * Created while the activity is constructed, so posted runnables run on that thread's looper.
     */
    public Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The tracing start and end calls bracket the whole creation.
        NBSTraceEngine.startTracing(NoticePraiseUserActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_praise_user);
        context = this;

        // The view model, contacts helpers and extras must exist before `initView`, which hands
        // `contactsHelper` to the adapter, and `initView` must run before `loadData`, which
        // touches the list and loading views.
        viewModel = ViewModelProviders.of(this).get(NoticeViewModel.class);

        contactsManager = new ContactManager2(this);
        contactsHelper = new ContactsHelper(this);
        loaderManager = getSupportLoaderManager();
        Intent intent = getIntent();
        // Both extras default to -1 when the caller omits them; the -1 is then sent as the notice
        // id and shown in the title.
        noticeId = intent.getIntExtra("noticeId", -1);
        praiseCount = intent.getIntExtra("praiseCount", -1);
        initView();
        loadData();
        loadUserFlowers();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        //header
        btnLeft = (Button) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        // A count of exactly 1 uses the plain number with one string resource; every other count
        // goes through `CountFormatter` with the other resource.
        if (praiseCount == 1) {
            tvTitle.setText(praiseCount + getString(R.string.notice_liked_list1));
        } else {
            tvTitle.setText(CountFormatter.format(praiseCount) + getString(R.string.notice_liked_list));
        }
        btnRight = (Button) findViewById(R.id.btnRight);

        //content
        lvPraiseUser = (PullToRefreshAndLoadListView) findViewById(R.id.lvPraiseUser);
        // Per the image loader's listener arguments, image loading pauses only during a fling, not
        // during a finger-driven scroll.
        lvPraiseUser.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),
                false, true));
        praiseUsers = new ArrayList<NotePraiseUser>();
        adapter = new NoticePraiseUserAdapter(this, praiseUsers);
        adapter.setOnFriendActionListener(this);
        adapter.setContactsHelper(contactsHelper);
        lvPraiseUser.setAdapter(adapter);

        lvPraiseUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // Resolving the row through the list view returns null for rows without adapter
                // data, such as headers, which the null check skips.
                NotePraiseUser user = (NotePraiseUser) lvPraiseUser.getItemAtPosition(position);
                if (user != null) {
                    openUserProfile(user.getUid(), user.getPuid());
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });

        lvPraiseUser.setupLoadMore();
        lvPraiseUser.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull during an active load ends the spinner at once instead of queuing a
                // second request.
                if (isLoading) {
                    lvPraiseUser.onRefreshComplete();
                    return;
                }
                isRefresh = true;
                loadData();
            }
        });
        lvPraiseUser.setLoadNextPageListener(new PullToRefreshAndLoadListView.OnLoadNextPageListener() {

            @Override
            public void onLoadNextPage() {
                // Load-more reuses the current `lastValue` and `page`, so it continues from the
                // last successful reply.
                loadData();
            }
        });

        //loading
        viewLoading = findViewById(R.id.viewLoading);

        //reload
        viewReload = findViewById(R.id.viewReload);

        //no data
        tvNoData = (TextView) findViewById(R.id.tvNoData);

        viewReload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The reload view is hidden first; `onLoadFailed` shows it again if the retry
                // fails with an empty list.
                viewReload.setVisibility(View.GONE);
                loadData();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void loadData() {
        // The offline check comes before the `isLoading` guard, so it ends whichever indicator is
        // active, refresh spinner or load-more footer, and reports failure without marking a load
        // as started.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            if (isRefresh) {
                lvPraiseUser.onRefreshComplete();
            } else {
                lvPraiseUser.onLoadComplete(true, null);
            }
            onLoadFailed();
            return;
        }
        if (isLoading) {
            return;
        }
        isLoading = true;
        if (TextUtils.isEmpty(lastValue)) {
            viewLoading.setVisibility(View.VISIBLE);
        }
        // Refresh restarts from page 1 and sends an empty cursor, while load-more sends the stored
        // cursor; the page size is sent as the literal "20".
        if (isRefresh) page = 1;
        viewModel.fetchPraiseUsers("" + noticeId, isRefresh ? "" : lastValue, "20", "" + lastAllCount, "" + page).observe(this, new
                Observer<Resource2<TDataList<NotePraiseUser>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataList<NotePraiseUser>> response) {
                // Replies that are neither success nor error fall through untouched, leaving
                // `isLoading` set until a final state arrives.
                if (response.isSuccess()) {
                    isLoading = false;
                    viewLoading.setVisibility(View.GONE);
                    if (isRefresh) {
                        lvPraiseUser.onRefreshComplete();
                    }

                    TDataList<NotePraiseUser> result = response.data;
                    if (result == null) {
                        onLoadFailed();
                        return;
                    }
                    // Only a result of 1 changes the list; refresh clears the old rows first, and
                    // an empty reply adds nothing.
                    if (result.getResult() == 1) {//数据请求成功
                        if (isRefresh) praiseUsers.clear();//下拉刷新，清空现存数据
                        if (StringUtils2.isNotEmpty(result.getData().getList())) {
                            praiseUsers.addAll(result.getData().getList());
                        }

                        // The cursor, total and page counter are updated only here, so a failed
                        // page can be retried with the same parameters.
                        allCount = result.getData().getAllCount();//点赞者列表最新点赞总数
                        lastValue = result.getData().getLastValue();//最后一条数据标志，以供之后请求下一页数据
                        lastPage = result.getData().getLastPage();//总页数
                        page++;

                        // After a load, the title switches to the server's total, always using the
                        // same string resource regardless of the count.
                        if (allCount > 0) {
                            tvTitle.setText(allCount + getString(R.string.notice_liked_list1));
                        }

                        loadUserFlowers();
                        adapter.notifyDataSetChanged();

                        // An empty list after success shows the no-data text and hides the
                        // load-more footer entirely.
                        if (praiseUsers.isEmpty()) {
                            tvNoData.setVisibility(View.VISIBLE);
                            lvPraiseUser.setHasMoreData(false);
                            lvPraiseUser.setLoadMoreVisible(false);
                        } else {
                            // Worked case: with `allCount` 45 and pages of 20, sizes 20 and 40
                            // keep load-more on, and 45 turns it off.
                            if (praiseUsers.size() >= allCount) {
                                lvPraiseUser.setHasMoreData(false);
                            } else {
                                lvPraiseUser.setHasMoreData(true);
                            }
                            // Ending the load-more state is posted 10 ms later, so it runs after
                            // this callback has finished and the adapter has been notified.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    lvPraiseUser.onLoadComplete(true, null);
                                }
                            }, 10);
                        }
                    } else if (praiseUsers == null || praiseUsers.isEmpty()) {
                        viewReload.setVisibility(View.VISIBLE);
                    } else {
                        if (!TextUtils.isEmpty(result.getErrorMsg())) {
                            ToastUtil.show(context, result.getErrorMsg());
                        } else {
                            ToastUtil.show(context, "获取信息失败");
                        }
                        // Only this exact pair of result 0 and error code -1 stops further
                        // load-more; other failures leave it enabled for retry.
                        if (result.getResult() == 0 && result.getErrorCode() == -1) {
                            lvPraiseUser.setHasMoreData(false);
                        }
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                lvPraiseUser.onLoadComplete(true, null);
                            }
                        }, 10);
                    }
                    // Cleared for every final success reply; the error branch relies on
                    // `onLoadFailed` to clear it instead.
                    isRefresh = false;
                } else if (response.isError()) {
                    isLoading = false;
                    viewLoading.setVisibility(View.GONE);
                    if (isRefresh) {
                        lvPraiseUser.onRefreshComplete();
                    } else {
                        lvPraiseUser.onLoadComplete(true, null);
                    }
                    onLoadFailed();
                }

            }
        });
    }

    public void loadUserFlowers() {
    }

    /**
     * Snapshots the adapter's rows and returns those whose flower data is still null.
     */
    private List<ContactPersonInfo> getContactsWithoutFlower() {
        List<ContactPersonInfo> temp = new ArrayList<ContactPersonInfo>();
        ArrayList<ContactPersonInfo> chatFriends = new ArrayList<ContactPersonInfo>(adapter.getList());
        for (ContactPersonInfo chatFriend : chatFriends) {
            if (chatFriend.getUserFlowerData() == null) {
                temp.add(chatFriend);
            }
        }
        return temp;
    }

    /**
     * Keeps existing rows on screen and shows the reload view only when the list is empty; the
     * toast appears either way.
     */
    private void onLoadFailed() {
        if (praiseUsers == null || praiseUsers.isEmpty()) {
            viewReload.setVisibility(View.VISIBLE);
        }
        ToastUtil.show(context, "数据加载失败了");
        isRefresh = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful validation only redraws the rows; the adapter works out the new friend
        // state itself through `contactsHelper`.
        if (requestCode == REQUEST_VALIDATE_FRIEND) {
            if (resultCode == RESULT_OK) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the helper shared with the adapter before the activity is torn down.
        contactsHelper.destroy();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(NoticePraiseUserActivity.class.getName());
        super.onStart();
        // Registered in `onStart` and unregistered in `onStop`, so the `@Subscribe` handlers below
        // run only while the activity is visible.
        EventBus.getDefault().register(this);
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(NoticePraiseUserActivity.class.getName());
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onFriendAction(ContactPersonInfo info, boolean follow) {
        // The follow flag is inverted before it is passed on, so the validation screen receives
        // the opposite of what the adapter reported.
        ValidateFriendActivity.start(this, REQUEST_VALIDATE_FRIEND, info.getUid(),
                info.getPuid(), !follow);
    }

    @Subscribe
    public void updateFriendInfo(FriendInfoEvent event) {
        // Both event handlers only redraw; the null check covers any event delivered before the
        // adapter exists.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void updateFriendList(FriendUpdateEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void openUserProfile(String uuid, String puid) {
        // The profile intent takes the ids in puid, uid order, the reverse of this method's
        // parameters.
        Intent intent = ProfileIntents.createProfileIntentForIds(this, puid, uuid);
        startActivity(intent);
    }

    /**
     * Matches each flower to the first praise user whose uid or puid is equal, fills in a missing
     * puid from the flower, and stores the flower count. The copied list holds the same user
     * objects, so the changes appear in `praiseUsers`. `break` means each flower updates at most
     * one user.
     */
    private void applyUserFlowers(List<UserFlower> flowers) {
        List<NotePraiseUser> chatFriends = new ArrayList<NotePraiseUser>(praiseUsers);
        for (UserFlower flower : flowers) {
            for (NotePraiseUser chatFriend : chatFriends) {
                if (StringUtil.isEqual(chatFriend.getUid(), flower.getUid()) ||
                            StringUtil.isEqual(chatFriend.getPuid(), flower.getPuid())) {
                    if (StringUtil.isEmpty(chatFriend.getPuid())) {
                        chatFriend.setPuid(flower.getPuid());
                    }
                    chatFriend.setUserFlowerData(flower.getCount());
                    break;
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // As in `onResume`, the instrumentation calls bracket the super call and add no behavior
        // of their own.
        NBSAppInstrumentation.activityRestartBeginIns(NoticePraiseUserActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(NoticePraiseUserActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }
}
