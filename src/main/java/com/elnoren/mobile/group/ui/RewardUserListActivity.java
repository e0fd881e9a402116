/*
 * Shows the people who rewarded an item in a list whose rows are filled by RewardUserAdapter.
 * onCreate reads the category, id, reward count and creator id from the launching intent, creates
 * the ChatCallback, then calls initViews and loadData in that order. initViews builds the adapter
 * over userList and flowerList and sends the first load, the next-page request and the reload tap
 * all to loadData. Row actions either open a profile or start ValidateFriendActivity for a result,
 * and a successful return redraws the list. The ChatCallback created in onCreate is released in
 * onDestroy.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.bean.RewardListUserBean;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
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
import app.launch.account.AccountInfoManager;
import app.main.mobile.group.ui.RewardUserAdapter;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 打赏人员列表
 */
@NBSInstrumented
public class RewardUserListActivity extends BaseActivity {

    public static final int PAGE_SIZE = 20;

    /**
     * Passed to ValidateFriendActivity.startForResult and checked in onActivityResult to recognise
     * its answer.
     */
    public static final int REQUEST_CODE = 65303;


    public AccountInfoManager manager;

    public Button leftButton;
    public TextView titleView;
    public Button rightButton;

    public PullToRefreshAndLoadListView listView;
    public View loadingView;
    public View reloadView;
    public TextView noDataView;

    public RewardUserAdapter adapter;

    public Context context;

    //请求的开始位置
    public int startIndex = 0;
    //请求的页码
    public int pageIndex = 1;
    //数据分页加载状态
    public int pageState = 0;

    //打赏奖励人和打赏奖励鲜花

    public ChatCallback rewardHelper;

    /**
     * Both lists are created in initViews and passed to the adapter's constructor together with
     * createId.
     */
    public ArrayList<RewardListUserBean> userList;
    public List<UserFlower> flowerList;

    public int totalCount;
    public String activityId;
    public String category;
    /**
     * Holds -1 when the rewardCount extra is absent; the value is shown in front of the title
     * text.
     */
    public int rewardCount;
    /**
     * Null when the createid extra is missing; it is forwarded to the adapter as it is.
     */
    public String createId;//帖子创建人id


    public LoaderManager loaderManager;

    public NBSTraceUnit traceUnit;

    /**
     * 多个用户ID转为一个字符串（逗号分隔）
     */
    private String joinPuids(List<RewardListUserBean> list) {
        // Each puid is followed by a comma except the last, so puids 7, 9 and 12 give "7,9,12" and
        // a single puid 7 gives "7"; an empty list skips the loop and returns "".
        int size = list.size();
        String puids = "";
        for (int i = 0; i < size; i++) {
            if (i == size - 1) {
                puids += list.get(i).getPuid();
            } else {
                puids += list.get(i).getPuid() + ",";
            }
        }
        return puids;
    }

    /**
     * Must run after onCreate has set context, rewardHelper and createId, because the adapter is
     * built from those fields here.
     */
    private void initViews() {
        manager = AccountInfoManager.getInstance();
        this.leftButton = (Button) this.findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The enter and exit calls bracket the click so the instrumentation hooks can time
                // it.
                NBSActionInstrumentation.onClickEventEnter(v, this);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        titleView = (TextView) this.findViewById(R.id.tvTitle);
        String str = this.getString(R.string.user_reward);
        // The count is put in front of the string, so 5 rewards with user_reward give "5" followed
        // by that text, and a missing extra gives "-1" followed by it.
        titleView.setText(rewardCount + str);
        rightButton = (Button) this.findViewById(R.id.btnRight);
        listView = (PullToRefreshAndLoadListView) this.findViewById(R.id.lvPraiseUser);
        // With pauseOnScroll false and pauseOnFling true, images keep loading during a slow scroll
        // and pause only during a fling.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),
                false, true));
        loadingView = this.findViewById(R.id.viewLoading);
        reloadView = this.findViewById(R.id.viewReload);
        noDataView = (TextView) this.findViewById(R.id.tvNoData);

        // Reaching the end of the list asks for more through loadData, the same method used for
        // the first load and for reload.
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {

            @Override
            public void onLoadNextPage() {
                loadData();
            }
        });

        userList = new ArrayList<>();
        flowerList = new ArrayList<>();
        adapter = new RewardUserAdapter(context, userList, flowerList, createId);
        adapter.setChatCallback(rewardHelper);
        // Adding and validating both open ValidateFriendActivity with the uid as a string, and the
        // boolean tells add (true) from validate (false); tapping a user opens the profile.
        adapter.setOnUserActionListener(new RewardUserAdapter.OnUserActionListener() {
            @Override
            public void onAddFriend(RewardListUserBean u) {
                startValidateFriend(u.getUid() + "", true);
            }

            @Override
            public void onValidateFriend(RewardListUserBean u) {
                startValidateFriend(u.getUid() + "", false);
            }

            @Override
            public void onUserClick(RewardListUserBean u) {
                openUserInfo(u.getUid());
            }
        });
        listView.setAdapter(adapter);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The reload view is hidden before the retry calls loadData.
                reloadView.setVisibility(View.GONE);
                loadData();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void loadData() {

    }


    private void handleUsers(List<RewardListUserBean> userList) {

    }

    public void openUserInfo(int uid) {
        // The profile is opened by id alone, with null as the second argument and the uid turned
        // into a string.
        Intent intent = ProfileIntents.createProfileIntentForIds(this, null, uid + "");
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the friend screen redraws the rows; other request codes
        // and a cancelled result leave the list as it is.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(RewardUserListActivity.class.getName());
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_rewarduserlist);
        // rewardHelper and context are assigned before initViews, because the adapter constructor
        // and setChatCallback read them there.
        rewardHelper = new ChatCallback(this);
        loaderManager = getSupportLoaderManager();
        context = this;
        Intent intent = this.getIntent();
        category = intent.getStringExtra("category");
        activityId = intent.getStringExtra("id");
        rewardCount = intent.getIntExtra("rewardCount", -1);
        createId = intent.getStringExtra("createid");
        initViews();
        loadData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // Releases the ChatCallback made in onCreate before the base class tears the screen down.
        rewardHelper.release();
        super.onDestroy();
    }

    private void startValidateFriend(String puid, boolean isAdd) {
        ValidateFriendActivity.startForResult(this, REQUEST_CODE, puid, isAdd);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override wraps the super call in begin and end hooks, so the
        // instrumentation measures the base class work.
        NBSAppInstrumentation.activityRestartBeginIns(RewardUserListActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(RewardUserListActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(RewardUserListActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(RewardUserListActivity.class.getName());
        super.onStop();
    }
}
