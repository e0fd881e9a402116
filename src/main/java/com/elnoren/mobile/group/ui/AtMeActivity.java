/*
 * Shows a paged list of mentions of the current account and opens the linked topic, note or notice
 * when a row is tapped. loadPage works out the next page from the number of rows already held,
 * builds the request URL and starts a single loader; AtMeLoaderCallbacks appends the page,
 * prefixes user names with "@", and sets the footer according to whether more rows remain. Further
 * pages are requested by the footer's load-more callback or when scrolling settles on the last
 * row, and the reload view retries after a failed first load. openTarget picks the destination
 * screen from the mention type.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.AtMe;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.User4AtMe;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataListLoader;
import com.gartetor.to.TDataList;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.api.ApiUrls;
import group.topic.detail.AsyncRequester;
import app.main.mobile.group.AtMeAdapter;
import app.attachment.convert.ReaderCacheManager;
import app.group.listing.TopicNavigator;
import app.util2.ToastUtils2;
import app.util2.DensityUtils;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class AtMeActivity extends BaseActivity {
    /**
     * Used both as the page size in the request and to derive the next page number from
     * items.size().
     */
    public static final int PAGE_SIZE = 20;
    /**
     * One loader id serves every page; it is destroyed after each result so the next initLoader
     * starts a fresh request.
     */
    public static final int LOADER_ID = 1;

    public Button backButton;
    public TextView titleView;

    public ListView listView;
    public ViewTopicListFooter footerView;
    public View loadingView;

    public View reloadView;

    public AtMeAdapter adapter;
    /**
     * Count reported by the server, compared with items.size() to decide whether more pages exist.
     */
    public int totalCount;
    public NBSTraceUnit traceUnit;
    /**
     * Rows from all loaded pages; the adapter is given this same list, so appending plus
     * notifyDataSetChanged refreshes the view.
     */
    public List<AtMe> items = new ArrayList<>();

    /**
     * 初始化控件
     */
    private void initViews() {
        backButton = (Button) findViewById(R.id.btnLeft);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText("@我的");

        listView = (ListView) findViewById(R.id.lvAtMe);
        footerView = new ViewTopicListFooter(this);
        footerView.setNoMoreText("没有更多内容了");
        listView.addFooterView(footerView);
        adapter = new AtMeAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // Drops taps that follow another too quickly, so one row does not open its target
                // twice.
                if (CommonUtils.isFastClick()) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                // The footer row is backed by null data in the wrapped list adapter, so tapping it
                // is skipped by the null check.
                AtMe atMe = (AtMe) parent.getItemAtPosition(position);
                if (atMe != null) {
                    openTarget(atMe);
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        footerView.setTopicListFooterListener(new ViewTopicListFooter.TopicListFooterListener() {
            @Override
            public void onLoadMore() {
                loadPage();
            }
        });
        /**
         * 滚动到底自动加载更多
         */

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires when scrolling stops with the last row in view; getCount includes the
                // footer, so the footer must be visible.
                if (scrollState == SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // 滚到最后且不在加载数据时自动加载
                    if (footerView.getState() == 0 && footerView.canLoadMore()) {
                        footerView.loadMore();
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        loadingView = findViewById(R.id.viewLoading);
        reloadView = findViewById(R.id.viewReload);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                loadPage();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Hides the reload view on every attempt; a failed first load shows it again.
     */
    private void loadPage() {
        reloadView.setVisibility(View.GONE);
        // Page numbers start at 1: 0 rows gives page 1, 20 rows gives page 2, 40 rows gives page
        // 3.
        final int pageNum = items.size() / PAGE_SIZE + 1;
        // The full-screen loading view is used only for the first page; later pages show progress
        // in the footer.
        if (pageNum == 1) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // Takes the current account's puid and passes the fixed 5 and empty string unchanged; 64dp
        // is converted to pixels for this screen's density.
        final String apiUrl = ApiUrls.getMessageNewsListUrl(AccountManager.getInstance().getCurrentAccount().getPuid(),
                5,
                "",
                DensityUtils.dpToPx(this, 64.0F),
                pageNum, PAGE_SIZE);
        Bundle args = new Bundle();
        args.putString("url", apiUrl);
        // Because the loader is destroyed when each result arrives, this call creates a new loader
        // with the new URL; while one is still running, initLoader keeps the existing loader and
        // ignores these args.
        getSupportLoaderManager().initLoader(LOADER_ID, args, new AtMeLoaderCallbacks());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(AtMeActivity.class.getName());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_at_me);
        initViews();
        loadPage();
        NBSAppInstrumentation.activityCreateEndIns();
    }


    public final class AtMeLoaderCallbacks implements LoaderManager.LoaderCallbacks<TDataList<AtMe>> {

        @Override
        public Loader<TDataList<AtMe>> onCreateLoader(int id, Bundle args) {
            // Any other id gets no loader.
            if (id == LOADER_ID) {
                return new DataListLoader<AtMe>(AtMeActivity.this, args, AtMe.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TDataList<AtMe>> loader, TDataList<AtMe> data) {
            // Destroyed straight away so that the next loadPage builds a new loader for the next
            // page instead of being redelivered this result.
            getSupportLoaderManager().destroyLoader(LOADER_ID);
            loadingView.setVisibility(View.GONE);
            footerView.finishLoading();
            //区分加载结果
            if (data.getResult() == 1) {  //加载成功
                ReaderCacheManager.getInstance().setCount(0);
                // 设置总数量
                totalCount = data.getData().getAllCount();
                /**
                 * 用户名前加@符号
                 */
                for (AtMe item : data.getData().getList()) {
                    if (item.getUsers() != null) {
                        for (User4AtMe user4AtMe : item.getUsers()) {
                            user4AtMe.setName("@" + user4AtMe.getName());
                        }
                    }
                }
                items.addAll(data.getData().getList());
                adapter.notifyDataSetChanged();
                // Example with totalCount 45: after the first page 20 < 45 gives updateState(true,
                // false); after the third page 45 >= 45 gives updateState(false, true); an empty
                // result gives updateState(false, false).
                if (items.size() >= totalCount) {
                    if (items.isEmpty()) {
                        footerView.updateState(false, false);
                    } else {
                        footerView.updateState(false, true);
                    }

                } else {
                    footerView.updateState(true, false);
                }
            } else { // 加载失败
                // A blank server message falls back to a default text.
                String errorMsg = data.getErrorMsg();
                if (StringUtils3.isEmpty(errorMsg)) {
                    errorMsg = "加载失败";
                }
                ToastUtils2.showToast(AtMeActivity.this, errorMsg);
                // The reload view appears only when nothing has loaded; otherwise the rows already
                // shown stay in place.
                if (items.isEmpty()) {
                    reloadView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<TDataList<AtMe>> loader) {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Delegates unchanged to the base activity.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 逻辑：
     * 1.先标记已经
     * 2.然后启动跳转
     */
    private void openTarget(final AtMe atMe) {
        // For an unread mention, a listener is prepared that marks the row read and refreshes the
        // list when a result arrives, skipping this if the activity is closing so the adapter is
        // not touched after it goes away.
        if (atMe.getIsRead() == 0) {
            new AsyncRequester().setListener(new AsyncRequester.ResultListener() {
                @Override
                public void onResult(int result) {
                    if (isFinishing()) {
                        return;
                    }
                    atMe.setIsRead(1);
                    adapter.notifyDataSetChanged();
                }
            });
        }
        int type = atMe.getAtType();
        // Type 0 is treated as type 1, a topic mention.
        if (type == 0) {
            type = 1;
        }
        if (type == 1) {
            // Each branch returns without navigating when its linked object is missing; unknown
            // types do nothing.
            if (atMe.getCircle() == null) {
                return;
            }
            Group group = new Group();
            group.setId("" + atMe.getCircle().getId());
            Topic topic = new Topic();
            topic.setId(atMe.getTopic_id());
            TopicArgsBean argsBean = new TopicArgsBean(group, topic, 3);
            argsBean.setPosition(atMe.getReplyCurNum());
            argsBean.setReplyId(atMe.getId());
            argsBean.setShowFrom(true);
            // The topic arguments go both into TopicNavigator and into the Intent's "args" bundle,
            // with 3 as the "from" value in each.
            TopicNavigator.getInstance().setTopicArgs(this, argsBean);
            Intent intent1 = new Intent(AtMeActivity.this, TopicBodyActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("from", 3);
            bundle.putInt("position", atMe.getReplyCurNum());
            bundle.putString("groupId", "" + atMe.getCircle().getId());
            bundle.putLong("topicId", atMe.getTopic_id());
            bundle.putInt("replyId", atMe.getId());
            bundle.putBoolean("showFrom", true);
            intent1.putExtra("args", bundle);
            startActivity(intent1);
        } else if (type == 2) {
            if (atMe.getNote() == null) {
                return;
            }
            Intent intent = new Intent(AtMeActivity.this, ShowNoteActivity.class);
            intent.putExtra("uId", AccountManager.getInstance().getCurrentAccount().getUid());
            intent.putExtra("noteId", atMe.getNoteCid());
            startActivity(intent);
        } else if (type == 3) {
            if (atMe.getNotice() == null) {
                return;
            }
            Intent intent = new Intent(AtMeActivity.this, NoticeBodyActivity.class);
            // Started with FLAG_ACTIVITY_NEW_TASK, unlike the topic and note screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("noticeId", atMe.getNoticeId());
            startActivity(intent);
        }
    }
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(AtMeActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(AtMeActivity.class.getName());
        super.onStop();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(AtMeActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(AtMeActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }
}
