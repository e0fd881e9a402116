/*
 * Shows a paged list of the users who praised one note, fetched from the server 40 at a time.
 * onCreate reads the note id and praise count from the intent, wires up the list, footer and
 * reload views, and starts the first request through loadPraiseUsers. PraiseUserLoader fetches one
 * page in the background, appends the parsed users to praiseUsers and records the server's total
 * count and page count. On success, convertPraiseUsers rebuilds the adapter's contactUsers from
 * all of praiseUsers. The footer's load-more callback calls loadPraiseUsers again, which derives
 * the next page from how many users are already held.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.content.AsyncLoader;
import com.android.common.utils.NetworkUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.ui.ViewGroupInfoFooter;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.base.lifecycle.BaseActivity;
import app.net.http.HttpHelper;
import app.contacts.FriendFlowerLoader;
import app.main.contacts.data.event.FriendInfoEvent;
import app.mine.info.ProfileIntents;
import app.api.ApiUrls;
import note.detail.FriendListAdapter;
import app.cache.store.Logger2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class NotePraiseUserActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Page size sent with each request; loadPraiseUsers also divides the held user count by it to
     * work out the next page number.
     */
    public static final int PAGE_SIZE = 40;

    /**
     * UI
     */
    public Button backButton;
    public TextView titleView;
    public Button rightButton;
    public ListView listView;
    public FriendListAdapter adapter;
    public ViewGroupInfoFooter footerView;
    public View loadingView;
    public View loadingView2;
    public View reloadView;

    /**
     * 维护网络资源
     */
    public PraiseUserLoader loadTask;

    public Context context;
    /**
     * This is the same list instance handed to the adapter in onCreate, so it is only ever
     * refilled in place and never reassigned.
     */
    public ArrayList<ContactPersonInfo> contactUsers;
    /**
     * Every praise user parsed so far, across all pages. doInBackground appends to it, and its
     * size drives the next page number.
     */
    public ArrayList<PraiseUser> praiseUsers;
    public String noteId;
    public String errorMessage;
    /**
     * Page number of the next request, recomputed by loadPraiseUsers from the size of praiseUsers.
     */
    public int pageTotal;
    /**
     * Total page count reported by the server in the last successful response. It starts at 1 so
     * the first page can be requested before any response arrives.
     */
    public int pageIndex = 1;
    public int praiseCount;
    /**
     * Total number of praise users reported by the server; once praiseUsers reaches it, the footer
     * stops offering more.
     */
    public int allCount;

    public FriendFlowerLoader noteLinkHelper;
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(NotePraiseUserActivity.class.getName());
        super.onCreate(savedInstanceState);
        // 设置UI视图
        setContentView(R.layout.activity_praise_user);

        /**
         *   读取传递进来的参数数据
         */
        context = this;
        noteLinkHelper = new FriendFlowerLoader(this);
        Intent intent = getIntent();
        noteId = intent.getStringExtra("noteId");
        // praiseCount falls back to -1 when the extra is absent, and the value is used only in the
        // title text.
        praiseCount = intent.getIntExtra("praiseCount", -1);


        /**
         * 初始化UI视图
         */
        backButton = (Button) findViewById(R.id.btnLeft);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                NotePraiseUserActivity.this.onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(praiseCount + "人觉得这个笔记很赞");
        rightButton = (Button) findViewById(R.id.btnRight);

        listView = (ListView) findViewById(R.id.lvPraiseUser);
        // Pauses image loading during flings but not during ordinary scrolls (pauseOnScroll false,
        // pauseOnFling true).
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
        listView.setOnItemClickListener(this);

        contactUsers = new ArrayList<>();
        adapter = new FriendListAdapter(context, contactUsers);
        loadingView = findViewById(R.id.viewLoading);
        loadingView2 = findViewById(R.id.viewLoading1);
        reloadView = findViewById(R.id.viewReload);
        footerView = createFooter();

        // The footer is added before setAdapter, which older Android versions require for footer
        // views.
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                reloadView.setVisibility(View.GONE);
                loadPraiseUsers();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Must exist before loadPraiseUsers runs, because that method reads its size to compute
        // the first page.
        praiseUsers = new ArrayList<>();
        loadPraiseUsers();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // Each row's item is a ContactPersonInfo from contactUsers; its puid and uid choose the
        // profile to open.
        ContactPersonInfo contact = (ContactPersonInfo) parent.getItemAtPosition(position);
        Intent profileIntent = ProfileIntents.createProfileIntentForIds(this,
                contact.getPuid(),
                contact.getUid());
        startActivity(profileIntent);
        NBSActionInstrumentation.onItemClickExit();
    }


    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(NotePraiseUserActivity.class.getName());
        super.onStart();
        EventBus.getDefault().register(this);
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(NotePraiseUserActivity.class.getName());
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Registered in onStart and unregistered in onStop, so friend-info events arrive only while
     * the activity is started; the handler just redraws the rows.
     */
    @Subscribe
    public void updateFriendInfo(FriendInfoEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void onPraiseUsersLoaded() {
    }

    /**
     * Rebuilds contactUsers from all of praiseUsers, not just the latest page. It clears and
     * refills the existing list so the adapter keeps seeing the same instance.
     */
    private void convertPraiseUsers() {
        List<ContactPersonInfo> contacts = new ArrayList<>();
        for (PraiseUser user : praiseUsers) {
            contacts.add(ContactPersonInfo.fromPraiseUser(user));
        }
        contactUsers.clear();
        contactUsers.addAll(contacts);
    }

    /**
     * The next page is the number of pages already held plus one, with a partial page rounded up:
     * 0 users gives page 1, 40 gives page 2, and 41 gives page 3. If that number exceeds the
     * server's page count in pageIndex, the footer is disabled and nothing is requested; otherwise
     * a new PraiseUserLoader fetches that page.
     */
    private void loadPraiseUsers() {
        // 下一页页码：已加载的页数 + 1
        pageTotal = (praiseUsers.size() + PAGE_SIZE - 1) / PAGE_SIZE + 1;
        // Only the first page shows the full-screen loading view.
        if (pageTotal == 1) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (pageTotal > pageIndex) {
            footerView.setLoadEnabled(false);
            return;
        } else {
            String url = ApiUrls.getNotePraisesUrl("" + noteId, pageTotal, PAGE_SIZE);
            loadTask = new PraiseUserLoader();
            loadTask.execute(url);
        }
    }

    /**
     * Builds the list footer. Only its load-more callback does anything, and it asks
     * loadPraiseUsers for the next page.
     */
    private ViewGroupInfoFooter createFooter() {
        ViewGroupInfoFooter footer = new ViewGroupInfoFooter(context);
        footer.setGroupInfoFooterListener(new ViewGroupInfoFooter.GroupInfoFooterListener() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoadMore() {
                loadPraiseUsers();
            }

            @Override
            public void onLoadEnd() {
            }
        });
        return footer;
    }

    /**
     * Returns the contacts that have no flower data yet, scanning a snapshot copy of contactUsers.
     */
    private List<ContactPersonInfo> getUnflowerUsers() {
        List<ContactPersonInfo> users = new ArrayList<>();
        List<ContactPersonInfo> userArray = new ArrayList<>(contactUsers);
        for (ContactPersonInfo item : userArray) {
            if (item.getUserFlowerData() == null) {
                users.add(item);
            }
        }
        return users;
    }

    /**
     * Matches each flower record to the first contact with the same uid or the same puid, stores
     * the flower count on that contact, and fills in the contact's puid if it was empty. The loop
     * walks a copy of the list, but the contacts are the same objects the adapter shows.
     */
    private void applyUserFlowers(List<UserFlower> userFlowers) {
        List<ContactPersonInfo> userArray = new ArrayList<>(contactUsers);
        for (UserFlower flower : userFlowers) {
            for (ContactPersonInfo user : userArray) {
                if (StringUtils3.isEqual(user.getUid(), flower.getUid()) || StringUtils3.isEqual(user.getPuid(), flower.getPuid())) {
                    if (StringUtils3.isEmpty(user.getPuid())) {
                        user.setPuid(flower.getPuid());
                    }
                    user.setUserFlowerData(flower.getCount());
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
        NBSAppInstrumentation.activityRestartBeginIns(NotePraiseUserActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(NotePraiseUserActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }


    /**
     * 网络资源加载区域
     */
    public class PraiseUserLoader extends AsyncLoader<String, Void, String> {
        /**
         * Returns false in three cases: the activity is finishing, this loader is already running,
         * or there is no network. Only the no-network case calls onPostExecute(null) directly,
         * which hides the loading view and shows the generic failure toast.
         */
        @Override
        public boolean onPreExecute() {
            if (isFinishing()) {
                Logger2.getLogger().d("isFinishing()");
                return false;
            }
            if (isRunning()) {
                Logger2.getLogger().d("isRunning");
                return false;
            }
            if (!NetworkUtils.isNetworkAvailable(context)) {
                Logger2.getLogger().d("无网络");
                onPostExecute(null);
                return false;
            }
            return true;
        }

        @Override
        public String doInBackground(String... strings) {
            try {
                String httpResult = HttpHelper.getText(strings[0]);
                JSONObject json = new JSONObject(httpResult);
                if (json.optInt("result") == 1) {
                    JSONObject jsonObject = json.optJSONObject("data");
                    allCount = jsonObject.optInt("allCount");
                    pageIndex = jsonObject.optInt("pageCount");
                    JSONArray array = jsonObject.getJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        PraiseUser user = new PraiseUser();
                        JSONObject object = array.getJSONObject(i);
                        user.setUid(object.optInt("createrUserId"));
                        user.setUname(object.optString("createUserName"));
                        user.setUphoto(object.optString("uphoto"));
                        user.setInsertTime(object.optLong("insertTime"));
                        user.setPuid(object.optInt("createrPuid"));
                        praiseUsers.add(user);
                    }
                    return "success";
                } else {
                    errorMessage = json.optString("errorMsg");
                    return "error";
                }
            } catch (Exception e) {
                Logger2.getLogger().e(e.toString());
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            loadTask = null;
            loadingView.setVisibility(View.GONE);
            if ("success".equals(result)) {
                convertPraiseUsers();
                adapter.notifyDataSetChanged();
                onPraiseUsersLoaded();
                if (praiseUsers.isEmpty()) {
                    footerView.setLoadEnabled(false);
                    footerView.showEmpty();
                } else if (praiseUsers.size() >= allCount) {
                    footerView.setLoadEnabled(false);
                } else {
                    footerView.setLoadEnabled(true);
                }
            } else if ("error".equals(result)) {
                ToastUtils2.showToast(context, errorMessage);
            } else {
                ToastUtils2.showToast(context, "获取信息失败");
            }
        }
    }


}
