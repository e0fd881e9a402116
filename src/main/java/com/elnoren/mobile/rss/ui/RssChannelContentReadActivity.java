/*
 * Opens a swipeable reader over the user's favorite articles and lands on the one the caller
 * picked. onCreate reads the article id and the 1-based "position" extra, binds the cloud service
 * and builds the pager with an ArticlePagerAdapter over an empty list. It then derives the
 * 20-article page that holds the position and starts a RssFavoriteLoader for it. The loader
 * streams each article through onUpdateProgress into addArticleToAdapter, which appends it and
 * jumps the pager when its id matches the requested one; onPostExecute marks the data loaded and
 * hides the wait view. Page changes record the current page, mark the article read for the current
 * account and show first- or last-article toasts while the user drags.
 */
package com.elnoren.mobile.rss.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.RssChannelItemInfo;
import com.elnoren.mobile.rss.RssCloudService;
import com.elnoren.study.account.AccountManager;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.mobile.main.channel.ChannelListResult;
import lib.mobile.app.rss.RssFavoriteLoader;
import lib.util.MirrorCoverHelper;
import lib.app.module.rss.adapter.ArticlePagerAdapter;
import app.favorite.FavoriteStore;
import lib.app.module.rss.data.ReadStatusManager;
import app.main.mobile.shelf.prefs.ShelfPrefs;
import app.swipeback.BaseActivity2;
import app.async.TaskCallback;
import app.util2.ToastUtils2;

import java.util.ArrayList;

@NBSInstrumented
public class RssChannelContentReadActivity extends BaseActivity2 implements View.OnClickListener, ViewPager.OnPageChangeListener,
        NewRssArticleFragment.OnAddRssSubscriptionListener, ServiceConnection {
    public Context context;
    public ViewPager viewPager;
    public ArticlePagerAdapter pagerAdapter;
    /**
     * Index of the selected page, updated in onPageSelected and used to forward activity results
     * to that page's fragment.
     */
    public int currentPosition;
    /** 数据存取类 */
    public FavoriteStore dataManager;
    public ReadStatusManager readStatusManager;

    /**
     * 1-based page of 20 favorites, set by computePageIndex and advanced by loadNextPage.
     */
    public int pageIndex = 1;

    /** 为true时滑到最后一篇会提示已是最后一篇文章，由加载任务的返回结果更新 */
    public boolean canLoadMore = true;

    public String simpleName = RssChannelContentReadActivity.class.getSimpleName();
    public ArrayList<RssChannelItemInfo> items;
    public RssCloudService.CloudBinder cloudBinder;
    public View rootView;
    public View waitView;
    /**
     * True while a drag is in progress, as tracked by onPageScrollStateChanged. Edge toasts appear
     * only then, not while the pager settles after a fling.
     */
    public boolean userDragging = true;
    /**
     * Set by the first onPostExecute; edge toasts stay suppressed until then.
     */
    public boolean dataLoaded = false;
    /**
     * Running index of the next article appended, used to map a matching article id to its pager
     * page.
     */
    public int loadedCount = 0;
    /**
     * Zero-based form of the "position" extra, returned by getOnItemClickPosition.
     */
    public int startPosition;
    public String articleId;
    public MirrorCoverHelper loader;
    public NBSTraceUnit _nbs_trace;

    @Override
    public int getOnItemClickPosition() {
        return startPosition;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);

        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Asks the adapter for the fragment at the current page and passes the result on only when
        // it is a DetailFragment; other page fragments never see it.
        Fragment fragment = (Fragment) pagerAdapter.instantiateItem(viewPager, currentPosition);
        if (fragment instanceof BookDetailActivity.DetailFragment) {
            ((BookDetailActivity.DetailFragment) fragment).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAddChannel(RssChannelInfo channelInfo, String id, int resourceType, long cataId) {
        // The timestamp is written even when the service is not yet connected, in which case no
        // channel is added.
        ShelfPrefs.setLastUpdateTime(context, System.currentTimeMillis());
        if (cloudBinder != null) {
            cloudBinder.addChannel(id, channelInfo.getUuid(), channelInfo.getChannel(),
                    channelInfo.getResourceType());
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(RssChannelContentReadActivity.class.getName());

        super.onCreate(savedInstanceState);

        context = this;
        articleId = this.getIntent().getStringExtra("id");
        // "position" is 1-based; a missing extra defaults to 1, which gives 0.
        startPosition = this.getIntent().getIntExtra("position", 1) - 1;
        // Flag 0 omits BIND_AUTO_CREATE, so onServiceConnected fires only once the service has
        // been created some other way; until then cloudBinder stays null.
        this.bindService(new Intent(RssChannelContentReadActivity.this, RssCloudService.class),
                RssChannelContentReadActivity.this, 0);
        // Order matters: setupViewPager needs the viewPager found by injectViews, and
        // computePageIndex starts a load whose callbacks use waitView and pagerAdapter.
        injectViews();
        setupViewPager();
        computePageIndex();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPageScrollStateChanged(int position) {
        // The argument is the ViewPager scroll state: 1 is dragging and 2 is settling, while idle
        // (0) leaves the flag as it was.
        if (position == 1) {
            userDragging = true;
        } else if (position == 2) {
            userDragging = false;
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (dataLoaded) {
            // Fires when resting exactly on the first page during a drag, i.e. when trying to
            // swipe back past it.
            if (position == 0 && positionOffsetPixels == 0 && userDragging) {
                ToastUtils2.showText(RssChannelContentReadActivity.this, getString(R.string.message_fisrt_article));
            } else if (position == items.size() - 1 && positionOffsetPixels == 0 && canLoadMore && userDragging) {
                ToastUtils2.showTextRes(context, R.string.message_last_article);
            }
        }

    }

    @Override
    public void onPageSelected(int position) {
        NBSActionInstrumentation.onPageSelectedEnter(position, this);
        currentPosition = position;
        String id = this.items.get(position).getId();
        // markRead is skipped when the current account's uid is already among the article's read
        // users, so a repeat visit records nothing new.
        if (null != readStatusManager
                && !readStatusManager.getItem(id).getAlreadyReadedUsers().contains(AccountManager.getInstance().getAccount().getUid())) {
            readStatusManager.markRead(id, AccountManager.getInstance().getAccount().getUid());
        }

        NBSActionInstrumentation.onPageSelectedExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(RssChannelContentReadActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(RssChannelContentReadActivity.class.getName());

        super.onResume();

        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        cloudBinder = (RssCloudService.CloudBinder) service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(RssChannelContentReadActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(RssChannelContentReadActivity.class.getName());
        super.onStop();
    }

    /***
     * 计算页码
     */
    private void computePageIndex() {
        // The default of 0 here differs from onCreate's default of 1, but both give page 1 because
        // -1/20 truncates to 0.
        int position = this.getIntent().getIntExtra("position", 0);
        // 20 articles per page with 1-based positions: positions 1 to 20 give page 1, 21 gives
        // page 2 and 41 gives page 3.
        pageIndex = ((position - 1) / 20) + 1;
        loadFirstPage();
    }

    /**
     * 加载当前页码对应的文章
     */

    private void loadFirstPage() {
        RssFavoriteLoader task = new RssFavoriteLoader(RssChannelContentReadActivity.this);
        task.setStore(dataManager);
        task.setCallback(new TaskCallback() {

            @Override
            public void onPostExecute(Object o) {
                ChannelListResult result = (ChannelListResult) o;
                if (!dataLoaded) {
                    dataLoaded = true;
                }
                // Sleeps 500 ms on the calling thread before hiding the wait view.
                new Runnable() {
                    @Override
                    public void run() {
                        SystemClock.sleep(500);
                        waitView.setVisibility(View.GONE);
                    }
                }.run();
                // canLoadMore is cleared when the result reports more pages than the one just
                // loaded, which stops the last-article toast.
                if (result.getPageCount() > pageIndex) {
                    canLoadMore = false;
                }
            }

            @Override
            public void onPreExecute() {
                // Runs before loading: shows the spinner and empties the adapter so that only this
                // page's articles are listed.
                waitView.setVisibility(View.VISIBLE);
                pagerAdapter.clear();
            }

            @Override
            public void onUpdateProgress(Object channel) {
                // Called once per article as the loader reports it.
                addArticleToAdapter(channel);
            }
        });
        task.setPage(pageIndex);
        task.start(new String[0]);
    }

    /**
     * 加载下一页
     */
    private void loadNextPage() {
        // Advances the page before creating the task, so the loader fetches the page after the
        // last one requested.
        pageIndex = pageIndex + 1;
        RssFavoriteLoader task = new RssFavoriteLoader(RssChannelContentReadActivity.this);
        task.setCallback(new TaskCallback() {
            @Override
            public void onUpdateProgress(Object channelInfo) {
                addArticleToAdapter(channelInfo);
            }

            @Override
            public void onPostExecute(Object result) {

            }
        });
        task.setStore(dataManager);
        task.setPage(pageIndex);
        task.start(new String[0]);
    }

    /**
     * 初始化加载文章view
     */
    private void injectViews() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent and set directly as the content view.
        rootView = inflater.inflate(R.layout.rss_channel_content_viewpager, null);
        setContentView(rootView);
        viewPager = (ViewPager) rootView.findViewById(R.id.vpReadContent);
        waitView = rootView.findViewById(R.id.pbRssReadWait);
    }

    /**
     * 设置ViewPager的数据
     */
    private void setupViewPager() {
        // Favorites are scoped to the current account's uid, so an account must exist when the
        // activity is created.
        dataManager = FavoriteStore.getInstance(RssChannelContentReadActivity.this.getApplicationContext(), AccountManager
                .getInstance().getAccount().getUid());
        readStatusManager = new ReadStatusManager(RssChannelContentReadActivity.this);
        items = new ArrayList<RssChannelItemInfo>();

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        // The adapter receives the items list that onPageSelected and onPageScrolled index into.
        pagerAdapter = new ArticlePagerAdapter(fragmentManager, items, this);
        pagerAdapter.setMode(1);
        // Registered before the adapter is set, so page-change callbacks reach this activity from
        // the first page onward.
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Appending and notifying for each article lets the pager grow while the loader streams
     * results.
     */
    private void addArticleToAdapter(Object params) {
        RssChannelItemInfo article = (RssChannelItemInfo) params;
        pagerAdapter.addItem(article);
        pagerAdapter.notifyDataSetChanged();
        // Example: if the requested id arrives as the fourth article, loadedCount is 3, so the
        // pager jumps to page 3 before the counter moves to 4.
        if (article.getId().equals(articleId)) {
            viewPager.setCurrentItem(loadedCount);
        }
        loadedCount++;
    }
}
