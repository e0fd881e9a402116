/*
 * Runs a search screen: a keyword box above one container that holds a history fragment and a
 * result fragment supplied by the subclass, with only one of them shown at a time. Startup reads
 * an optional keyword extra, builds the views and fragments, then loads the stored history for
 * searchType in the background. The box stays disabled until that load finishes, and a keyword
 * passed in is searched only then. After that, each search, whether typed, submitted or picked
 * from history, goes through recordKeyword, which updates the in-memory list and the DAO, and
 * showSearch, which swaps the fragments and calls the subclass's doSearch.
 */
package app.list;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.gartetor.R;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.base.lifecycle.BaseActivity;
import app.search.history.SearchHistoryItem;
import app.search.history.db.SearchHistoryDao;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页的基类，基本UI和行为由本基类提供，Fragment由子类提供
 */
public abstract class BaseSearchActivity extends BaseActivity implements
        TextView.OnEditorActionListener, TextWatcher, SearchHistoryFragment.SearchKeywordListener {

    public static final String EXTRA_KEYWORD = "keyword";
    /**
     * Id shared by initLoader2 and SearchLoaderCallbacks to recognise the history loader.
     */
    public static final int LOADER_ID = 0xf999;
    public CToolbar toolbar;
    public View container;
    public View searchBar;
    public TextView cancelView;
    public EditText keywordEdit;
    public TextView actionText;
    public TextView actionTextAlt;
    public ImageView clearView;
    public SearchHistoryFragment searchFragment;

    public int searchType;
    /**
     * Keyword from the launching intent. While it is non-null the initial search is still pending
     * and afterTextChanged ignores edits; onLoadFinished sets it back to null after running that
     * search.
     */
    public String keyword;

    /**
     * When true, every edit searches; when false, only submitting from the keyboard searches,
     * though emptying the box still returns to history.
     */
    public boolean autoSearch = true;
    public SearchHistoryDao historyManager;

    /**
     * In-memory copy of the stored history, with new entries inserted at index 0. It is filled
     * once by the loader and then kept in step with the DAO by recordKeyword.
     */
    public List<SearchHistoryItem> history = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle extra = getIntent().getExtras();
        if (null != extra) {
            keyword = extra.getString(EXTRA_KEYWORD);
        }
        // The soft keyboard opens on arrival only when no keyword was passed in.
        if (StringUtils3.isEmpty(keyword)) {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } else {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_searcher);

        // 初始化头部视图
        initViews();
        if (!StringUtils3.isEmpty(keyword)) {
            // This setText reaches afterTextChanged, but the field keyword is non-null here, so no
            // search starts yet.
            keywordEdit.setText(keyword);
            keywordEdit.setSelection(keywordEdit.length());
        }

        // Must be set before initLoader2, because the background load reads it through
        // getHistoryManager.
        historyManager = SearchHistoryDao.getInstance(this);

        // 初始化历史和结果Fragment
        initFragments();
        // 查询搜索历史记录
        initLoader2();
    }

    private void initViews() {
        toolbar = (CToolbar) findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar toolbar, View v) {
                if (v == BaseSearchActivity.this.toolbar.getLeftAction()) {

                    onBackPressed();

                }
            }
        });
        toolbar.setVisibility(View.GONE);
        container = findViewById(R.id.container);
        searchBar = findViewById(R.id.search_bar);
        searchBar.setVisibility(View.VISIBLE);
        cancelView = (TextView) findViewById(R.id.tv_cancel);

        // 取消搜索
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        keywordEdit = (EditText) findViewById(R.id.et_keyword);
        keywordEdit.setOnEditorActionListener(this);
        keywordEdit.addTextChangedListener(this);
        // 历史记录加载完成前禁止输入
        keywordEdit.setEnabled(false);


        actionText = (TextView) findViewById(R.id.tv_action);
        actionTextAlt = (TextView) findViewById(R.id.tv_action);
        clearView = (ImageView) findViewById(R.id.iv_clear);
        clearView.setVisibility(View.GONE);

        // 清空输入框
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                keywordEdit.setText("");
                NBSActionInstrumentation.onClickEventExit();
            }
        });


    }

    private void initLoader2() {
        // Destroying first makes initLoader create a fresh loader and query again, instead of
        // reusing a loader already registered under the same id.
        getSupportLoaderManager().destroyLoader(LOADER_ID);
        getSupportLoaderManager().initLoader(LOADER_ID, null, new SearchLoaderCallbacks());
    }

    /**
     * 根据当前的搜索类别记录一条搜索关键字
     *
     * @param keyword 搜索关键字
     */
    private void recordKeyword(String keyword) {
        // Example: if "java" is stored with count 2, it becomes 3 with a new time. A keyword not
        // yet seen gets count 1, the current searchType, and position 0 in both the list and the
        // table.
        int pos = indexOfHistory(keyword, history);
        if (pos >= 0 && pos < history.size()) {
            SearchHistoryItem item = history.get(pos);
            if (null != item) {
                item.setCount(item.getCount() + 1);
                item.setSearchTime(System.currentTimeMillis());
                historyManager.update(item);
            }
        } else {
            SearchHistoryItem item = new SearchHistoryItem();
            item.setCount(1);
            item.setSearchTime(System.currentTimeMillis());
            item.setKeyword(keyword);
            item.setType(searchType);

            history.add(0, item);
            historyManager.insert(item);
        }
        // 搜索记录有变化，刷新历史区域
        searchFragment.refreshHistory();
    }

    /**
     * 创建搜索结果Fragment
     */
    public abstract Fragment createResultFragment();

    private void initFragments() {
        // The result fragment is added first and the history fragment second, both into the same
        // container; switchFragment then decides which one is visible.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, createResultFragment())
                .commit();

        searchFragment = new SearchHistoryFragment();
        Bundle args = getIntent().getExtras();
        if (null == args) {
            args = new Bundle();
        }
        // The history fragment gets the intent extras plus whatever searchType holds at this
        // point, which is 0 unless it was set earlier.
        args.putInt("searchType", searchType);
        searchFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, searchFragment)
                .commit();

        // 初始时默认显示的fragment
        switchFragment(keyword);
    }

    /**
     * 显示搜索结果，或者搜索历史
     *
     * @param keyword 搜索关键字
     */
    public void showSearch(String keyword) {
        Fragment fragment = createResultFragment();
        // If the subclass returns null here, the whole search does nothing, doSearch included.
        if (null == fragment) {
            return;
        }
        fragment = createResultFragment();
        // The result fragment is added only when it is not already attached, so repeated searches
        // don't stack copies as long as the same instance comes back.
        if (!fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
        switchFragment(keyword);
        doSearch(keyword);
    }

    public abstract void doSearch(String keyword);

    public void switchFragment(String keyword) {
        // An empty keyword shows history and hides results; any other keyword does the reverse.
        // Both branches call createResultFragment, so hide and show reach the added fragment only
        // if that method returns the same instance on every call.
        Fragment target = StringUtils3.isEmpty(keyword) ? searchFragment : createResultFragment();
        Fragment hiding = StringUtils3.isEmpty(keyword) ? createResultFragment() : searchFragment;
        getSupportFragmentManager().beginTransaction().hide(hiding).commit();
        getSupportFragmentManager().beginTransaction().show(target).commit();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Edits are ignored while the initial keyword from the intent is still waiting for the
        // history load.
        if (null != keyword) {
            return;
        }
        String keyword = s.toString();
        if (StringUtils3.isBlank(keyword)) {
            clearView.setVisibility(View.GONE);
        } else {
            clearView.setVisibility(View.VISIBLE);
        }

        // In auto mode every change runs showSearch with the untrimmed text, including emptying
        // the box, which switches back to history and also calls doSearch with the empty text.
        if (autoSearch) {
            showSearch(s.toString());
        } else {
            // In manual mode only an emptied box is handled here, returning to the history view;
            // any other text waits for performSearch.
            if (StringUtils3.isEmpty(keyword)) {
                showSearch(keyword);
            }
        }
    }

    /**
     * 设置是否在输入文字时自动搜索
     *
     * @param autoSearch true为自动，false为需回车才搜索
     */
    /**
     * Empties the keyword box; the text watcher then switches back to the history.
     */
    public void clearSearch() {
        keywordEdit.setText("");
    }

    public void setAutoSearch(boolean autoSearch) {
        this.autoSearch = autoSearch;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Search, next and done IME actions arrive with a null event. A hardware Enter is matched
        // only on key-up, so one press searches once. Every action is reported as handled either
        // way.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_NEXT
                || actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            performSearch();
            return true;
        }
        return true;
    }

    public String getKeyword() {
        // Returns the trimmed box text, or "" when the views have not been built yet.
        String keyword = "";
        if (null != keywordEdit) {
            keyword = keywordEdit.getText().toString().trim();
        }
        return keyword;
    }

    public void performSearch() {
        // The keyboard is hidden even when the trimmed text is empty and nothing is searched.
        CommonUtils2.hideSoftInput(this, keywordEdit);
        String keyword = keywordEdit.getText().toString().trim();
        if (!StringUtils3.isEmpty(keyword)) {
            // The trimmed keyword is what gets recorded and searched, so "  java " becomes "java".
            recordKeyword(keyword);
            showSearch(keyword);
        }
    }

    /**
     * 获取指定Keyword在搜索历史中的索引位置
     *
     * @param keyword 关键字
     * @param records 全部历史记录
     * @return 找到则返回非负整数，否则返回-1
     */
    public static int indexOfHistory(String keyword, List<SearchHistoryItem> records) {
        // Linear scan using exact, case-sensitive equals. The first match wins, so "Java" and
        // "java" count as different entries.
        int count = 0;
        for (SearchHistoryItem item : records) {
            if (item.getKeyword().equals(keyword)) {
                return count;
            }
            count++;
        }
        return -1;
    }

    @Override
    public void onKeywordSelected(String keyword) {
        recordKeyword(keyword);
        // In auto mode this setText triggers afterTextChanged, which runs the search; in manual
        // mode the explicit performSearch below runs it instead.
        keywordEdit.setText(keyword);
        keywordEdit.setSelection(keywordEdit.length());
        CommonUtils2.hideSoftInput(this, keywordEdit);
        if (!autoSearch) {
            performSearch();
        }
    }

    public final class SearchLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(BaseSearchActivity.this, args);
            if (id == LOADER_ID) {
                loader.setOnLoadingListener(new DataLoader.OnLoadingListener() {
                    @Override
                    public void onLoadingInBackground(DataLoader loader, Result result) {
                        // Runs on the loader's background thread. A null query result becomes an
                        // empty list, so onLoadFinished always has a list to add.
                        List<SearchHistoryItem> data = getHistoryManager(BaseSearchActivity.this).queryHistory(searchType);
                        if (null == data) {
                            data = new ArrayList<>();
                        }
                        result.setData(data);
                        result.setStatus(1);
                    }
                });
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            int loaderId = loader.getId();
            // The loader is destroyed right after it delivers, so this history is added to the
            // list only once; initLoader2 is the way to load again.
            getSupportLoaderManager().destroyLoader(loaderId);

            if (loaderId == LOADER_ID) {
                getHistory(BaseSearchActivity.this).addAll((ArrayList<SearchHistoryItem>) data.getData());
                // The box is enabled only after the list is filled, so typed searches are never
                // recorded against an empty history.
                keywordEdit.setEnabled(true);
                if (!StringUtils3.isEmpty(keyword)) {
                    // The intent's keyword is searched now and then cleared to null, which lets
                    // the text watcher handle later edits.
                    recordAndSearch(BaseSearchActivity.this, keyword);
                    keyword = null;
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    public static SearchHistoryDao getHistoryManager(BaseSearchActivity activity) {
        return activity.historyManager;
    }

    public static List<SearchHistoryItem> getHistory(BaseSearchActivity activity) {
        return activity.history;
    }

    /**
     * Same record-then-show order as performSearch, but without trimming or hiding the keyboard.
     */
    public static void recordAndSearch(BaseSearchActivity activity, String keyword) {
        activity.recordKeyword(keyword);
        activity.showSearch(keyword);
    }
}
