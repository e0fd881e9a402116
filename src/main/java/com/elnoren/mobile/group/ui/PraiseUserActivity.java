/*
 * Shows the users who praised one topic as a paged list loaded over HTTP. onCreate reads the topic
 * id and praise count from the intent, builds the views and adapter, then starts the first load.
 * The list's load-next-page callback and the retry view call the same loadPraiseUsers for later
 * pages. Each load runs as a background task that parses the JSON reply into a TDataList and
 * stores the paging fields lastValue, offsetValue and lastPage on the activity. Its completion
 * callback appends the users to the shared praiseUsers list that the adapter renders, and sets the
 * list footer state. Row actions open a profile or start ValidateFriendActivity for a result that
 * makes the list redraw.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.common.utils.NetworkUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.contacts.load.ChatCallback;
import app.mine.info.ProfileIntents;
import app.base.lifecycle.BaseActivity;
import app.base2.task.TaskExecutor;
import app.base2.task.TaskHandle;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import com.elnoren.study.account.AccountManager;
import app.api.ApiUrls;
import group.topic.detail.PraiseUserAdapter2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import common.imageloader.ImageLoader2;
import app.util2.ToastUtils2;
import app.util2.StringUtils3;
import app.cache.store.Logger2;
import app.net.http.HttpHelper;
import app.base2.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 进入话题点赞的用户列表
 */
@NBSInstrumented
public class PraiseUserActivity extends BaseActivity {
    /**
     * Request code used when starting ValidateFriendActivity; onActivityResult redraws the list
     * only when a result comes back under this code with RESULT_OK.
     */
    public static final int REQUEST_CODE = 0xff17;
    public final static int PAGE_SIZE = 20;//每页数量
    public Context context;
    public Button leftButton, rightButton;
    public TextView titleView;
    public PullToRefreshAndLoadListView listView;
    public TextView noDataView;//没有数据
    public View loadingView;
    public View reloadView;//重新加载视图

    /**
     * Sent as the offset value in every request URL; nothing in this class changes it from 0.
     */
    public int offset = 0;
    public int allCount, pageCount = 1;
    /**
     * Written by the background parser from the reply's lastPage; onComplete treats 1 as no
     * further page, and any other value keeps load-more on.
     */
    public int lastPage;
    /**
     * Handle of the latest load; a new load or onDestroy cancels it if it is still running.
     */
    public TaskHandle loadTask;
    /**
     * Shared with the adapter by reference: onComplete appends each successful page here and then
     * notifies the adapter, so this is where the loaded rows are kept.
     */
    public ArrayList<PraiseUser> praiseUsers;
    public List<UserFlower> userFlowers;
    public PraiseUserAdapter2 adapter;
    public int state = 0x00;
    public ChatCallback helper;
    public AccountManager singleton;
    public LoaderManager loaderManager;
    public long topicId;
    /**
     * Blank until the first successful reply, and loadPraiseUsers treats blank as a fresh
     * first-page load; the parser overwrites it from each reply's data.lastValue, and the next URL
     * sends it back.
     */
    public String lastValue = "", offsetValue;//作为分页的计数
    /**
     * Incremented after each successful page and reset to 1 only while lastValue is blank.
     * Example: the first load sends page 1, and success makes it 2 and fills lastValue, so the
     * next-page load sends page 2 without a reset.
     */
    public int page = 1;//分页，第一页的开始页码
    public int praiseCount;
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation is measured;
        // activityCreateEndIns closes it at the end.
        NBSTraceEngine.startTracing(PraiseUserActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_praise_user);
        helper = new ChatCallback(this);
        loaderManager = getSupportLoaderManager();
        context = this;
        Intent intent = getIntent();
        // Both extras default to -1 when absent; topicId goes into every request URL, and
        // praiseCount is used only in the title.
        topicId = intent.getLongExtra("topicId", -1);
        praiseCount = intent.getIntExtra("praiseCount", -1);
        // Views, list and adapter must exist before the first load, because loadPraiseUsers
        // toggles loadingView and its callback fills praiseUsers and notifies the adapter.
        initViews();
        loadPraiseUsers();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        // Releases the ChatCallback that the adapter uses as its content listener, then cancels an
        // unfinished load before super tears the activity down.
        helper.release();
        if (loadTask != null && !loadTask.isCanceled()) {
            loadTask.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(PraiseUserActivity.class.getName());
        super.onResume();
        // Redraws the visible rows on each resume, for example after returning from a profile or
        // validation screen.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    private void initViews() {
        singleton = AccountManager.getInstance();
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        titleView = (TextView) findViewById(R.id.tvTitle);
        // A count of exactly 1 selects the first string; any other count, including 0 or the -1
        // default, uses the second, and the number is prefixed as text.
        if (praiseCount == 1) {
            titleView.setText(praiseCount + getString(R.string.topic_person_praise));
        } else {
            titleView.setText(praiseCount + getString(R.string.topic_person_praise1));
        }
        rightButton = (Button) findViewById(R.id.btnRight);
        listView = (PullToRefreshAndLoadListView) findViewById(R.id.lvPraiseUser);
        // Universal Image Loader's listener with pauseOnScroll false and pauseOnFling true, so
        // image loading pauses only during flings.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
        loadingView = findViewById(R.id.viewLoading);
        reloadView = findViewById(R.id.viewReload);
        noDataView = (TextView) findViewById(R.id.tvNoData);
        // Scrolling to the end calls the same loader; by then lastValue is non-blank, so page is
        // not reset and the next page is requested.
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {

            @Override
            public void onLoadNextPage() {
                loadPraiseUsers();
            }
        });

        // 话题点赞用户adapter
        praiseUsers = new ArrayList<>();
        userFlowers = new ArrayList<>();
        adapter = new PraiseUserAdapter2(context, praiseUsers, userFlowers);
        adapter.setContentListener(helper);
        // Follow and unfollow both open ValidateFriendActivity with the user's uid and differ only
        // in the remove flag; a tap on the user opens the profile.
        adapter.setListener(new PraiseUserAdapter2.PraiseActionListener() {
            @Override
            public void removeAttention(PraiseUser praiseUser) {
                startValidateFriend(praiseUser.getUid() + "", true);
            }

            @Override
            public void addAttention(PraiseUser praiseUser) {
                startValidateFriend(praiseUser.getUid() + "", false);
            }

            @Override
            public void onUserClick(PraiseUser praiseUser) {
                openUserProfile(praiseUser.getUid());
            }
        });
        listView.setAdapter(adapter);
        // Retry hides itself and reruns the load; if no page has succeeded yet, lastValue is still
        // blank, so the load restarts at page 1 with the spinner.
        reloadView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                reloadView.setVisibility(View.GONE);
                loadPraiseUsers();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void loadPraiseUsers() {
        // A blank lastValue means nothing has loaded yet, so the full-screen spinner is shown and
        // paging restarts at 1.
        if (StringUtils3.isBlank(lastValue)) {
            loadingView.setVisibility(View.VISIBLE);
            page = 1;
        }
        // When offline, the spinner is hidden, a toast is shown and no request is made; the list
        // and its refresh state are left unchanged.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Logger2.getLogger().d("无网络");
            loadingView.setVisibility(View.GONE);
            ToastUtils2.showToast(context, "网络已断开");
            return;
        }
        if (loadTask != null && !loadTask.isCanceled()) {
            loadTask.cancel();
        }
        // The URL is built on the calling thread from the current topic id, lastValue, page size,
        // offset and page.
        final String url = ApiUrls.praisesUrl(topicId, lastValue, PAGE_SIZE, offset, page);
        loadTask = TaskExecutor.getInstance().execute(new BackgroundTask<TDataList<PraiseUser>>() {

            @Override
            public TDataList<PraiseUser> doInBackground() {
                try {
                    // An empty URL yields null, which onComplete treats as a failed load.
                    if (TextUtils.isEmpty(url)) {
                        return null;
                    }

                    String result = HttpHelper.getText(url);
                    TDataList<PraiseUser> dataList = new TDataList<PraiseUser>();
                    // An empty body becomes result 0 with a message, so onComplete reports it
                    // through the server-failure branch rather than the null-result branch.
                    if (StringUtils3.isEmpty(result)) {
                        dataList.setResult(0);
                        dataList.setErrorMsg("数据加载失败了");
                    } else {

                        JSONObject jsonObj = new JSONObject(result);
                        // A result of 1 means success; for any other value the errorCode and
                        // errorMsg are kept for onComplete, where result 0 with errorCode -1 ends
                        // paging.
                        int state = jsonObj.optInt("result");
                        dataList.setResult(state);
                        dataList.setErrorCode(jsonObj.optInt("errorCode"));
                        if (state == 1) {
                            TList<PraiseUser> list = new TList<PraiseUser>();
                            List<PraiseUser> users = new ArrayList<PraiseUser>();
                            JSONObject obj = jsonObj.optJSONObject("data");
                            // These paging fields are written onto the activity from the worker
                            // thread before onComplete runs, so the next loadPraiseUsers call
                            // sends the new lastValue.
                            lastValue = obj.optString("lastValue");
                            offsetValue = obj.optString("offsetValue");
                            list.setAllCount(obj.optInt("allCount"));
                            lastPage = obj.optInt("lastPage");
                            list.setPageCount(obj.optInt("pageCount"));
                            // getJSONArray throws when list is missing, and a missing data object
                            // leaves obj null; either exception is caught below and the load
                            // returns null.
                            JSONArray array = obj.getJSONArray("list");
                            for (int i = 0; i < array.length(); i++) {
                                PraiseUser temp = new PraiseUser();
                                JSONObject item = array.getJSONObject(i);
                                temp.setUid(item.optInt("uid"));
                                temp.setUname(item.optString("name"));
                                temp.setUphoto(item.optString("pic"));
                                temp.setInsertTime(item.optLong("insertTime"));
                                temp.setSchoolName(item.optString("schoolname"));
                                temp.setPuid(item.optInt("puid"));
                                //先添加用户
                                users.add(temp);
                            }
                            list.setList(users);
                            dataList.setData(list);
                        } else {
                            dataList.setErrorMsg(jsonObj.optString("errorMsg"));
                        }
                    }
                    return dataList;
                } catch (Exception e) {
                    // Any network or parse exception is only logged; returning null routes it to
                    // the failure branch of onComplete.
                    Logger2.getLogger().e(e.toString());
                }

                return null;
            }
        });
        loadTask.setCallback(new TaskCallback<TDataList<PraiseUser>>() {

            @Override
            public void onComplete(TDataList<PraiseUser> result) {
                // A null result hides the spinner, shows a toast, and shows the retry view while
                // the list is still empty.
                if (result == null) {
                    loadingView.setVisibility(View.GONE);
                    listView.onRefreshComplete();
                    if (praiseUsers.isEmpty()) {
                        reloadView.setVisibility(View.VISIBLE);
                    }
                    ToastUtils2.showToast(context, "数据加载失败了");
                    return;
                }
                loadingView.setVisibility(View.GONE);
                listView.onRefreshComplete();
                // On success, page advances and the new users are appended before the totals are
                // stored.
                if (result.getResult() == 1) {
                    page++;
                    praiseUsers.addAll(result.getData().getList());
                    adapter.notifyDataSetChanged();
                    onUsersLoaded(result.getData().getList());
                    allCount = result.getData().getAllCount();
                    pageCount = result.getData().getPageCount();
                    // Checked after appending, so this fires only when every page so far, this one
                    // included, was empty; load-more is then disabled and the empty message shown.
                    if (praiseUsers.isEmpty()) {
                        listView.setLoadMoreEnabled(false);
                        listView.setHasMoreData(false);
                        noDataView.setVisibility(View.VISIBLE);
                    } else {
                        // lastPage comes from the reply just parsed; 1 turns off the load-more
                        // footer.
                        if (lastPage == 1) {
                            listView.setHasMoreData(false);
                            // onLoadComplete is posted 10 ms later on the activity's weak handler
                            // instead of being called directly, so it runs after the adapter has
                            // been notified.
                            getWeakHandler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    listView.onLoadComplete(true, null);
                                }
                            }, 10);
                        } else {
                            listView.setHasMoreData(true);
                            getWeakHandler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    listView.onLoadComplete(true, null);
                                }
                            }, 10);
                        }

                    }
                } else {
                    // When rows are already shown, the failure is only a toast, using the server
                    // errorMsg when present; when the list is empty, the retry view appears
                    // instead.
                    if (praiseUsers != null && !praiseUsers.isEmpty()) {
                        if (!StringUtils3.isEmpty(result.getErrorMsg())) {
                            ToastUtils2.showToast(context, result.getErrorMsg());
                        } else {
                            ToastUtils2.showToast(context, "获取信息失败");
                        }
                    } else {
                        reloadView.setVisibility(View.VISIBLE);
                    }

                    // Result 0 with errorCode -1 is treated as the end of the list, so the footer
                    // stops offering more even though this page failed.
                    if (result.getResult() == 0 && result.getErrorCode() == -1) {
                        listView.setHasMoreData(false);
                        getWeakHandler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                listView.onLoadComplete(true, null);
                            }
                        }, 10);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // Only the spinner is hidden here; the list's refresh state and the retry view are
                // left as they are.
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    public void openUserProfile(int uid) {
        // The numeric uid is passed as a string id; the null second argument goes to
        // ProfileIntents as is.
        Intent intent = ProfileIntents.createProfileIntentForIds(this, null, uid + "");
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Joins each user's puid with commas and drops the trailing comma: puids 3 and 7 build "3,7,"
     * and return "3,7"; a null or empty list gives an empty string.
     */
    private String joinPuids(List<PraiseUser> users) {
        if (users == null) {
            return "";
        }
        String result = "";
        for (PraiseUser user : users) {
            result += user.getPuid() + ",";
        }
        if (!StringUtils2.isEmpty(result)) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    private void startValidateFriend(String puid, boolean remove) {
        // The remove flag is true for removeAttention and false for addAttention; the outcome
        // returns to onActivityResult under REQUEST_CODE.
        ValidateFriendActivity.startForResult(
                this,
                REQUEST_CODE,
                puid,
                remove
        );
    }

    private void onUsersLoaded(List<PraiseUser> textUsers) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // The instrumentation begin and end calls bracket super.onRestart, as they do in the other
        // lifecycle methods.
        NBSAppInstrumentation.activityRestartBeginIns(PraiseUserActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        // The state monitor is told of the start, and in onStop of the stop, before super is
        // called.
        NBSApplicationStateMonitor.getInstance().activityStarted(PraiseUserActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(PraiseUserActivity.class.getName());
        super.onStop();
    }
}
