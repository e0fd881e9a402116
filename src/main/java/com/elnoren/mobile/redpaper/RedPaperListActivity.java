/*
 * Shows a paged list of reward records for one target, chosen by the sid and category extras, with
 * the reward count in the title. Each page is fetched by a LoaderManager loader and parsed into
 * RedPaper items in onCompleteInBackground. RedPaperLoaderCallbacks then passes the result to
 * onLoadResult, which appends it to redPapers and updates the footer. Scrolling to the last row
 * asks the footer to load more, and the footer's listener requests the next page. The adapter
 * calls back here for flowers, ownership, detail pages and friend validation.
 */
package com.elnoren.mobile.redpaper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.BaseFooter;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.ListData;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.api.ApiUrls;
import app.base.lifecycle.BaseActivity;
import lib.app.mobile.reward.RedPaperAdapter;
import app.launch.flower.UserFlowerLoader;
import app.invitecode.ActivityLauncher;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class RedPaperListActivity extends BaseActivity implements DataLoader.OnCompleteListener {

    /**
     * Page size for the list request.
     */
    public static final int PAGE_SIZE = 20;

    /**
     * Loader id for list pages; hideReloadView starts the loader with it, and
     * onCompleteInBackground and onLoadResult act only on results carrying it.
     */
    public static final int REQUEST_LOAD = 0xF106;
    /**
     * Request code for the validation screen; onActivityResult refreshes the rows only for this
     * code with RESULT_OK.
     */
    public static final int REQUEST_VALIDATE = 0xF107;

    public Button btnLeft;
    public TextView titleView;

    public ListView listView;
    public RedPaperAdapter adapter;
    public UserFlowerLoader loader;
    public BaseFooter footer;

    public View loadingView;
    public View reloadView;
    public TextView emptyView;

    /**
     * Pages are appended here in load order; the adapter is built from this list and is notified
     * after each append.
     */
    public List<RedPaper> redPapers = new ArrayList<>();

    public String byUid;
    public String byPuid;
    public int category;
    public String sid;
    /**
     * Read from the extras and used only for the title, never to decide paging.
     */
    public int redPaperCount;

    /**
     * One-based index of the next page. It is incremented after every loaded page except an empty
     * one; after a failure the same page is asked again.
     */
    public int pageIndex = 1;
    public NBSTraceUnit _nbs_trace;
    /**
     * init must run before initViews, which puts redPaperCount in the title, and initViews before
     * the first request, which toggles the loading and reload views it looks up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(RedPaperListActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_paper_list);
        init();
        initViews();
        hideReloadView(false);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Expects the extras that ViewReward puts in its intent; an intent without extras fails here,
     * and a missing int key reads as 0.
     */
    private void init() {
        Bundle bundle = getIntent().getExtras();
        byUid = bundle.getString("byUid");
        byPuid = bundle.getString("byPuid");
        category = bundle.getInt("category");
        sid = bundle.getString("sid");
        redPaperCount = bundle.getInt("redPaperCount");
    }

    private void initViews() {
        btnLeft = (Button) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        titleView = (TextView) findViewById(R.id.tvTitle);
        // With redPaperCount 12 the title is "12" followed directly by the user_reward text, with
        // no separator.
        String rewardText = RedPaperListActivity.this.getString(R.string.user_reward);
        titleView.setText(redPaperCount + rewardText);

        listView = (ListView) findViewById(R.id.lv_red_paper);
        footer = new BaseFooter(this);
        // Load-more stays off until a loaded page reports more than one page in total.
        footer.setLoadEnable(false);
        footer.setOnLoadMoreListener(new BaseFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                hideReloadView(true);
            }
        });
        listView.addFooterView(footer);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes the footer row, so with 20 items the count is 21 and position
                // 20, the footer, must be visible when scrolling stops.
                if (scrollState == SCROLL_STATE_IDLE
                        && listView.getLastVisiblePosition() == listView.getCount() - 1) {
                    footer.loadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        adapter = new RedPaperAdapter(this, redPapers);
        adapter.setCallback(new RedPaperAdapter.Callback() {
            @Override
            public UserFlower getFlower(RedPaper redPaper) {
                // The flower loader is created only by initLoader after a result arrives, so the
                // adapter must cope with null before then.
                if (loader == null) {
                    return null;
                }
                return loader.getUserFlower(redPaper.getPuid());
            }

            @Override
            public void openDetail(RedPaper redPaper) {
                openPaperDetail(redPaper);
            }

            @Override
            public void validateFriend(RedPaper redPaper) {
                startValidateFriend(redPaper, true);
            }

            @Override
            public void validateStranger(RedPaper redPaper) {
                startValidateFriend(redPaper, false);
            }

            @Override
            public boolean isOwner(RedPaper redPaper) {
                // A paper counts as owned when its uid matches the signed-in account or byUid, or
                // its puid matches byPuid; empty ids never match, so a paper with neither id is
                // never owned.
                boolean isOwner = false;

                if (!StringUtils3.isEmpty(redPaper.getUid())
                        && StringUtils3.isEqual(redPaper.getUid(), AccountManager.getInstance().getCurrentAccount().getUid())) {
                    isOwner = true;
                }

                if (!isOwner) {
                    if (!StringUtils3.isEmpty(redPaper.getUid()) && StringUtils3.isEqual(redPaper.getUid(), byUid)) {
                        isOwner = true;
                    }
                }

                if (!isOwner) {
                    if (!StringUtils3.isEmpty(redPaper.getPuid()) && StringUtils3.isEqual(redPaper.getPuid(), byPuid)) {
                        isOwner = true;
                    }
                }

                return isOwner;
            }
        });
        listView.setAdapter(adapter);

        loadingView = findViewById(R.id.loading);
        reloadView = findViewById(R.id.reload);

        emptyView = (TextView) findViewById(R.id.tv_empty);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Hides the reload view and requests page pageIndex; a load-more (needShowListView) keeps the
     * list in view instead of the loading view.
     */
    private void hideReloadView(boolean needShowListView) {
        reloadView.setVisibility(View.GONE);
        if (!needShowListView) {
            loadingView.setVisibility(View.VISIBLE);
        }
        Bundle args = new Bundle();
        args.putString(DataLoader.KEY_API_URL, ApiUrls.getRewardListUrl(sid, category, pageIndex, PAGE_SIZE));
        // initLoader hands back an existing loader with the same id unchanged, so a request made
        // while one is running starts nothing new; new page arguments take effect only after
        // onLoadFinished destroys the previous loader.
        getSupportLoaderManager().initLoader(REQUEST_LOAD, args, new RedPaperLoaderCallbacks());
    }

    /**
     * Creates the flower loader at most once; its listener redraws the rows whenever flowers
     * arrive.
     */
    private void initLoader() {
        if (loader == null) {
            loader = new UserFlowerLoader(this, getSupportLoaderManager());
            loader.setFlowerLoadListener(new UserFlowerLoader.FlowerLoadListener() {
                @Override
                public void onFlowerLoaded() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VALIDATE) {
            if (resultCode == RESULT_OK) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void openPaperDetail(RedPaper redPaper) {
        ActivityLauncher.launchPageWithExtra(this, redPaper.getUid(), redPaper.getPuid());
    }

    private void startValidateFriend(RedPaper redPaper, boolean isFriend) {
        ValidateFriendActivity.startForResult(this, REQUEST_VALIDATE, redPaper.getUid(), isFriend);
    }

    @Override
    public void onCompleteInBackground(Context context, int id, Result result) {
        switch (id) {
            case REQUEST_LOAD:
                // onLoadResult later casts result.getData() to a ListData of RedPaper, which
                // depends on this parse for REQUEST_LOAD.
                DataParser.parseList(context, result, RedPaper.class);
                break;
        }
    }

    public final class RedPaperLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            int id = loader.getId();
            // Destroying the loader lets the next initLoader with the same id build a fresh one
            // for the next page's URL instead of handing this result back again.
            getSupportLoaderManager().destroyLoader(id);
            loadingView.setVisibility(View.GONE);
            onLoadResult(id, result);
        }

        @Override
        public Loader<Result> onCreateLoader(int i, Bundle bundle) {
            // Each loader gets the Bundle holding the page URL and reports to this activity for
            // parsing before the result reaches onLoadFinished.
            DataLoader loader = new DataLoader(RedPaperListActivity.this, bundle);
            loader.setOnCompleteListener(RedPaperListActivity.this);
            return loader;
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    private void onLoadResult(int id, Result result) {
        switch (id) {
            case REQUEST_LOAD:
                // Status 1 is success; any other status takes the failure branch, and its message
                // is shown in a toast.
                if (result.getStatus() == 1) {
                    ListData data = (ListData) result.getData();
                    List<RedPaper> paperList = new ArrayList<>();
                    paperList.addAll(data.getList());
                    // An empty page swaps the list for the empty text and returns early, skipping
                    // initLoader and the pageIndex increment below.
                    if (paperList.size() == 0) {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                    redPapers.addAll(paperList);
                    adapter.notifyDataSetChanged();

                    int pageCount = data.getPageCount();

                    if (pageCount == 1) {
                        footer.setLoadEnable(false);
                    } else {
                        footer.setLoadEnable(true);
                    }
                    // Example with pageCount 3: after the first and second pages pageIndex is
                    // still 1 or 2 here, since it is incremented below, so the footer is ready;
                    // after the third page it is 3 and loading finishes.
                    if (pageIndex >= pageCount) {
                        footer.loadFinished();
                        if (redPapers.isEmpty()) {
                            footer.setLoadEnable(false);
                        }
                    } else {
                        footer.loadReady();
                    }

                } else {
                    // With nothing loaded, the reload view retries the same page behind the full
                    // loading view; with rows already shown, the footer is made ready again so the
                    // next scroll to the bottom retries.
                    if (redPapers.isEmpty()) {
                        reloadView.setVisibility(View.VISIBLE);
                        reloadView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSActionInstrumentation.onClickEventEnter(v, this);
                                hideReloadView(false);
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });
                    } else {
                        footer.loadReady();
                    }
                    ToastUtils2.showText(this, result.getMessage());
                }
                // Reached after every success with items and after every failure, but initLoader
                // creates the flower loader only the first time.
                initLoader();
                // The increment comes after the footer checks above, which compare the page just
                // loaded with pageCount.
                if (result.getStatus() == 1) {
                    pageIndex++;
                }
                break;
        }
    }

    /**
     * Gathers each loaded paper's puid in list order, keeping duplicates and nulls.
     */
    private List<String> collectPuids() {
        List<String> puids = new ArrayList<>();
        for (RedPaper redPaper : redPapers) {
            puids.add(redPaper.getPuid());
        }
        return puids;
    }

    /**
     * These lifecycle overrides only wrap the superclass call with instrumentation hooks.
     */
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(RedPaperListActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(RedPaperListActivity.class.getName());
        super.onStop();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(RedPaperListActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(RedPaperListActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }
}
