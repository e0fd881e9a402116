/*
 * Home-page keyword search with a local history. onCreate sets the layout, reads the toolbar mode,
 * wires the views, opens the history store, adds the history fragment and starts a loader that
 * reads stored history on a background thread. Typing stays disabled until the loader has filled
 * historyList. A search trims the keyword, records it in the list and the store (bumping the count
 * of a known keyword or adding a new one at the front), refreshes the fragment's tags, then opens
 * the search URL and closes the screen. Keywords chosen in the history fragment take the same path
 * through onKeywordSelected.
 */
package com.elnoren.mobile.resource.home;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.base.lifecycle.BaseActivity;
import app.api.ApiUrls;
import com.elnoren.webkit.WebLink;
import app.lib.weblink.route.WebLinkRouter;
import app.search.history.SearchHistoryItem;
import app.search.history.db.SearchHistoryDao;
import app.search.ui.SearchHistoryFragment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页资源搜索
 */
@NBSInstrumented
public class HomeSearchActivity extends BaseActivity implements
        TextView.OnEditorActionListener, SearchHistoryFragment.HistoryKeywordListener {

    /**
     * Fixed loader id; both onCreateLoader and onLoadFinished switch on it, so other ids get a
     * loader with no work attached and are ignored when they finish.
     */
    public static final int LOADER_ID = 63897;

    /**
     * History type for this screen: used both to filter the stored history query and as the type
     * of newly saved items.
     */
    public final int sourceType = 1;

    public EditText keywordEdit;
    public Button btnLeft;
    public Button btnRight;
    public ImageView clearButton;
    public SearchHistoryFragment searchFragment;
    public List<SearchHistoryItem> historyList = new ArrayList<>();
    public SearchHistoryDao historyDao;
    public View titleBar;
    public NBSTraceUnit traceUnit;

    public static final int TOOLBAR_SHOW = 1;
    public static final int TOOLBAR_HIDE = 2;
    /**
     * Hidden by default; only an intent extra "toolbar" equal to 1 shows the title bar.
     */
    public int toolbarMode = TOOLBAR_HIDE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(HomeSearchActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_searcher2);

        // Read before initViews because initViews uses toolbarMode to set the title bar's
        // visibility.
        toolbarMode = getIntent().getIntExtra("toolbar", TOOLBAR_HIDE);
        initViews();
        historyDao = SearchHistoryDao.getInstance(this);
        initSearchFragment();
        initLoader3();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initSearchFragment() {
        searchFragment = new SearchHistoryFragment();
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        // The fragment receives the intent extras plus a searchType of 1; an empty bundle is used
        // when the intent carries none.
        extras.putInt("searchType", 1);
        searchFragment.setArguments(extras);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, searchFragment).commit();
    }

    private void initViews() {
        btnLeft = (Button) findViewById(R.id.btn_left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        keywordEdit = (EditText) findViewById(R.id.et_keyword);
        keywordEdit.setOnEditorActionListener(this);
        // Typing is blocked until onLoadFinished has filled historyList, so keywords typed in the
        // box are matched against the stored history rather than an empty list.
        keywordEdit.setEnabled(false);
        btnRight = (Button) findViewById(R.id.btn_right);
        clearButton = (ImageView) findViewById(R.id.iv_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                keywordEdit.setText("");
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        titleBar = findViewById(R.id.titleBar);
        if (toolbarMode == TOOLBAR_SHOW) {
            titleBar.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.GONE);
        }
    }

    private void initLoader3() {
        // Destroying first makes initLoader create a fresh loader instead of reusing one kept
        // under the same id, so the history is read again.
        getSupportLoaderManager().destroyLoader(LOADER_ID);
        getSupportLoaderManager().initLoader(LOADER_ID, null,
                new HistoryLoaderCallbacks());
    }

    public void launchSearch(String keyword) {
        try {
            // The keyword is URL-encoded as UTF-8 before it goes into the search URL, so spaces
            // and non-ASCII characters survive in the query.
            String url = ApiUrls.buildSearchUrl(URLEncoder
                    .encode(keyword, "UTF-8"));
            WebLink link = new WebLink();
            link.setUrl(url);
            WebLinkRouter.getInstance().getLinkOpener().open(HomeSearchActivity.this, link);
            // The screen closes only after the link opener is called; if encoding or opening
            // throws, the stack trace is printed and the screen stays open.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear scan returning the index of the first item whose keyword equals the given one
     * exactly, or -1 when none matches or the list is empty.
     */
    public static int indexOfKeyword(String keyword, List<SearchHistoryItem> list) {
        int i = 0;
        for (SearchHistoryItem item : list) {
            if (item.getKeyword().equals(keyword)) return i;
            i++;
        }
        return -1;
    }

    public static SearchHistoryDao getHistoryDao(HomeSearchActivity activity) {
        return activity.historyDao;
    }

    public static List getHistoryList(HomeSearchActivity activity) {
        return activity.historyList;
    }

    public final class HistoryLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader dataLoader = new DataLoader(HomeSearchActivity.this, args);
            switch (id) {
                case LOADER_ID:
                    dataLoader.setOnLoadingListener(new DataLoader.OnLoadingListener() {
                        @Override
                        public void onLoadingInBackground(DataLoader loader, Result results) {
                            // Runs on the loader's background thread; a null query result is
                            // replaced by an empty list so onLoadFinished always receives a list,
                            // and status 1 marks the load as done.
                            List<SearchHistoryItem> list = getHistoryDao(HomeSearchActivity.this).queryHistory(sourceType);
                            if (list == null) {
                                list = new ArrayList<SearchHistoryItem>();
                            }
                            results.setData(list);
                            results.setStatus(1);
                        }
                    });
                    break;
            }
            return dataLoader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            int id = loader.getId();
            // The loader is destroyed as soon as it delivers, so the history is read only once per
            // initLoader3 call.
            getSupportLoaderManager().destroyLoader(id);
            switch (id) {
                case LOADER_ID:
                    List<SearchHistoryItem> list = (ArrayList<SearchHistoryItem>) result.getData();
                    // The loaded items are appended to historyList and only then is the keyword
                    // box enabled.
                    getHistoryList(HomeSearchActivity.this).addAll(list);
                    keywordEdit.setEnabled(true);
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Searches on the search, done or next IME actions, or on the key-up of a hardware Enter;
        // && binds tighter than ||, so the event checks form one group.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_NEXT
                || event != null
                && event.getAction() == KeyEvent.ACTION_UP
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            doSearch();
        }
        // Returning true consumes every editor action, including ones that start no search.
        return true;
    }

    public void doSearch() {
        String keyword = keywordEdit.getText().toString().trim();
        // The keyboard is hidden even when the keyword is empty; only a non-empty trimmed keyword
        // is recorded and launched.
        CommonUtils2.hideSoftInput(this, keywordEdit);
        if (!StringUtils3.isEmpty(keyword)) {
            recordSearch(keyword);
            launchSearch(keyword);
        }
    }

    private void recordSearch(String keyword) {
        // Example: with historyList holding "a", "b", "c" and keyword "b", index is 1, so that
        // item's count goes from, say, 3 to 4 and it is updated in the store; "d" gives -1 and
        // becomes a new item.
        int index = indexOfKeyword(keyword, historyList);
        if (index >= 0 && index < historyList.size()) {
            SearchHistoryItem item = historyList.get(index);
            if (item != null) {
                // A known keyword keeps its position in the list; only its count and time change,
                // and the stored row is updated in place.
                item.setCount(item.getCount() + 1);
                item.setSearchTime(System.currentTimeMillis());
                historyDao.update(item);
            }
        } else {
            // A new keyword starts with a count of 1 and is placed at the front of the list before
            // being inserted into the store.
            SearchHistoryItem item = new SearchHistoryItem();
            item.setCount(1);
            item.setSearchTime(System.currentTimeMillis());
            item.setKeyword(keyword);
            item.setType(sourceType);
            historyList.add(0, item);
            historyDao.insert(item);
        }
        // Runs after either branch so the fragment's tags reflect the changed history.
        searchFragment.refreshHistoryTags();
    }

    @Override
    public void onKeywordSelected(String keyword) {
        // doSearch records the keyword.
        keywordEdit.setText(keyword);
        // The cursor is moved to the end of the inserted keyword.
        keywordEdit.setSelection(keywordEdit.length());
        CommonUtils2.hideSoftInput(this, keywordEdit);
        doSearch();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(HomeSearchActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(HomeSearchActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(HomeSearchActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(HomeSearchActivity.class.getName());
        super.onStop();
    }
}
