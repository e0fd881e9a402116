/*
 * Hosts a search screen with a keyword box, a search-or-cancel button, a clear icon and a history
 * fragment in the fragment_search container. onCreate inflates the layout, looks up the views and
 * binds the listeners. It then reads searchType and the history and button flags from the intent,
 * loads the history list and shows the history fragment. Keywords that are typed, picked or saved
 * by an event go through recordKeyword, which updates the in-memory list and the database and then
 * refreshes the fragment's tags. onSearch has an empty body, so the search itself must come from
 * an override.
 */
package app.search.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.event.ChatRefreshEvent;
import app.base.lifecycle.BaseActivity;
import app.datalist.TitleProvider;
import app.search.history.SearchHistoryItem;
import app.search.history.db.SearchHistoryDao;
import app.util2.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@NBSInstrumented
public class SearchActivity extends BaseActivity implements View.OnClickListener, SearchHistoryFragment.HistoryKeywordListener,
        TextView.OnEditorActionListener, TitleProvider {
    public EditText keywordInput;
    public Button searchButton;
    public ImageView clearButton;
    public List<SearchHistoryItem> historyList;
    public SearchHistoryFragment searchFragment;
    public int searchType;
    public Button backButton;
    public View bottomBar;
    public SearchHistoryDao mHistoryDao;
    public String mCurrentKeyword;
    /**
     * True while the box holds text, which makes the search button start a search; when false the
     * button acts as cancel and closes the screen.
     */
    public boolean inSearchMode = false;
    /**
     * Comes from the isShowSearchHistory extra; when it is false, historyList and mHistoryDao stay
     * null.
     */
    public boolean showHistory = true;
    /**
     * Comes from the isShowSearchButton extra; when it is false, every text change runs
     * handleQuery, which gives search-as-you-type.
     */
    public boolean showSearchButton = true;
    public boolean pending = false;

    /**
     * Syncs the button with the current text and pops at most one back-stack entry.
     */
    private void dismissSearch() {
        String keyword = keywordInput.getText().toString();
        updateSubmitButton(keyword);
        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        if (count > 0) {
            fm.popBackStack();
        }
    }

    //处理查询
    private void handleQuery(String keyword) {
        // Empty text brings back the history fragment instead of searching; non-empty text becomes
        // mCurrentKeyword, which getTitleText returns.
        if (TextUtils.isEmpty(keyword)) {
            showSearchFragment();
        } else {
            this.mCurrentKeyword = keyword;
            onSearch(keyword);
        }
    }

    /**
     * Non-empty text shows the search label and the clear icon and enters search mode; empty text
     * shows 取消, hides the icon and leaves search mode.
     */
    private void updateSubmitButton(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            searchButton.setText(getString(R.string.comment_serarch));
            clearButton.setVisibility(View.VISIBLE);
            if (!inSearchMode) {
                inSearchMode = true;
            }
        } else {
            searchButton.setText("取消");
            inSearchMode = false;
            clearButton.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the keyword after it has been stored in mCurrentKeyword; both selection and
     * handleQuery end here.
     */
    public void onSearch(String mCurrentKeyword) {

    }

    @Override
    public void onKeywordSelected(String keyword) {
        // With history on, setText fires the text watcher, which switches to search mode; the
        // label is reset afterwards so the button returns to cancel.
        if (showHistory) {
            recordKeyword(keyword);
            keywordInput.setText(keyword);
            keywordInput.setSelection(keyword.length());
            hideKeyboard(keywordInput);
            searchButton.setText("取消");
        }

        // Cleared after setText so the watcher's switch to search mode does not persist; the next
        // button press then closes the screen.
        inSearchMode = false;
        mCurrentKeyword = keyword;
        onSearch(keyword);
    }

    /**
     * Called on keyboard submit before handleQuery; it records the keyword only when history is
     * on.
     */
    public void onKeywordSubmitted(String keyword) {
        // override
        if (showHistory) {
            recordKeyword(keyword);
        }
    }

    /**
     * Runs in onCreate after initViews, so every view must already be looked up; focus goes to the
     * keyword box at once.
     */
    public void bindListeners() {
        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        keywordInput.setOnEditorActionListener(this);
        keywordInput.requestFocus();
        backButton.setOnClickListener(this);
        keywordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both branches update the button. In live mode every change also runs the query,
                // so clearing the box brings the history fragment back.
                if (SearchActivity.this.showSearchButton) {
                    updateSubmitButton(s.toString());
                } else {
                    updateSubmitButton(s.toString());
                    handleQuery(s.toString());
                }
            }
        });
        keywordInput.setOnClickListener(this);
    }

    /**
     * Creates the history fragment once, from the intent extras plus searchType, which replaces
     * any searchType already in the extras.
     */
    public void showSearchFragment() {
        if (searchFragment == null) {
            searchFragment = new SearchHistoryFragment();
            Bundle mBundle = getIntent().getExtras();
            if (mBundle == null) {
                mBundle = new Bundle();
            }
            mBundle.putInt("searchType", searchType);
            searchFragment.setArguments(mBundle);
        }

        // On first display the container's content is replaced; later calls instead hide every
        // other fragment that the manager holds.
        if (!searchFragment.isAdded()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_search, searchFragment);
            ft.commitAllowingStateLoss();
        } else {
            // 隐藏除搜索历史页以外的其它fragment
            FragmentManager fm = getSupportFragmentManager();
            List<Fragment> fmFragments = fm.getFragments();
            // Loops over a copy so the hide transactions cannot change the list being walked; a
            // null list becomes an empty one.
            List<Fragment> fragments = fmFragments == null ? new ArrayList<Fragment>() : new ArrayList<>(fmFragments);
            for (int i = fragments.size() - 1; i >= 0; i--) {
                final Fragment f = fragments.get(i);
                if (f == searchFragment) continue;
                fm.beginTransaction().hide(f).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Needs historyList, mHistoryDao and searchFragment to be set; onCreate sets the first two
     * only when showHistory is true. A known keyword gets its count raised by one (3 becomes 4)
     * and a new time; a new keyword starts at count 1.
     */
    public void recordKeyword(String keyword) {
        int index = indexOfKeyword(keyword, historyList);
        if (index > -1 && index < historyList.size()) {
            SearchHistoryItem item = historyList.get(index);
            if (item != null) {
                item.setCount(item.getCount() + 1);
                item.setSearchTime(System.currentTimeMillis());
                mHistoryDao.update(item);
            }
        } else {
            SearchHistoryItem item = new SearchHistoryItem();
            item.setCount(1);
            item.setSearchTime(System.currentTimeMillis());
            item.setKeyword(keyword);
            item.setType(searchType);
            // Prepended so the in-memory list stays newest first, matching the DAO's searchTime
            // desc order.
            historyList.add(0, item);
            mHistoryDao.insert(item);
        }
        searchFragment.refreshHistoryTags();
    }

    /**
     * Compares keywords exactly in a linear scan and returns the first match's index, so "b" in
     * ["a", "b"] gives 1. It returns -1 for a null list or when nothing matches.
     */
    public static int indexOfKeyword(String keyword, List<SearchHistoryItem> list) {
        if (list == null) {
            return -1;
        }

        int i = 0;

        for (SearchHistoryItem item : list) {
            if (item.getKeyword().equals(keyword)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    public void hideKeyboard(View focus) {
        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    public void showKeyboard(View focus) {
        focus.requestFocus();
        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        im.showSoftInput(focus, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Every path that finishes the screen, including those in onClick, closes the soft keyboard
     * first.
     */
    @Override
    public void finish() {
        hideKeyboard(keywordInput);
        super.finish();
    }

    /**
     * Calls finish directly instead of the default back handling, so the fragment back stack is
     * not popped first.
     */
    @Override
    public void onBackPressed() {
        hideKeyboard(keywordInput);
        finish();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        final int id = v.getId();
        // The same button starts a search in search mode and closes the screen otherwise; input
        // made only of spaces trims to empty and shows a toast instead.
        if (id == R.id.btn_search) {
            if (inSearchMode) {
                String keyword = keywordInput.getText().toString().trim();
                if (!keyword.equals("")) {
                    onKeywordSelected(keyword);
                }else{
                    ToastUtils2.showToast(this,R.string.message_topic_search);
                }
            } else {
                hideKeyboard(keywordInput);
                finish();
            }
        } else if (id == R.id.iv_clear) {
            // Clearing the text fires the watcher, which leaves search mode; dismissSearch then
            // pops any pushed entry and the keyboard reopens for new input.
            keywordInput.setText("");
            dismissSearch();
            showKeyboard(keywordInput);
        } else if (id == R.id.edit_keyword) {

        } else if (id == R.id.btnBack) {
            hideKeyboard(keywordInput);
            finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void setContentLayout() {
        setContentView(R.layout.activity_search);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout();
        initViews();
        bindListeners();

        /*
         *  加载历史记录
        */
        if (searchType == 0) {
            // Read from the intent only while the field is still 0, so a value already set on the
            // field is kept.
            searchType = getIntent().getIntExtra("searchType", searchType);
        }
        showHistory = getIntent().getBooleanExtra("isShowSearchHistory", true);
        showSearchButton = getIntent().getBooleanExtra("isShowSearchButton", true);
        // History loads synchronously on the main thread; a closed database leaves historyList
        // null.
        if (showHistory) {
            historyList = new ArrayList<>();
            mHistoryDao = SearchHistoryDao.getInstance(this);
            historyList = mHistoryDao.queryHistory(searchType);
        }

        // Shown after searchType is settled so that the fragment's arguments carry the final
        // value.
        showSearchFragment();
        // Registered last and unregistered in onDestroy, so onSaveKeyWordEvent runs only between
        // those two points.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The search, done and next actions, and releasing the Enter key, all submit the keyword.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_NEXT
                || (event != null && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            hideKeyboard(keywordInput);

            String keyword = keywordInput.getText().toString();
            // onKeywordSubmitted records the keyword when history is on.
            if (keyword != null && !keyword.equals("")) {
                onKeywordSubmitted(keyword);
                handleQuery(keyword);
            }
        }

        // Returns true for every action, so the editor never applies its default handling, such as
        // moving focus on next.
        return true;
    }

    /**
     * 保存搜索关键字
     */
    @Subscribe
    public void onSaveKeyWordEvent(ChatRefreshEvent chatRefreshEvent) {
        // Handles only events whose context is this activity and records the trimmed box text
        // without checking showHistory.
        if (chatRefreshEvent.context != null && chatRefreshEvent.context.equals(this)) {
            final String keyword = keywordInput.getText().toString().trim();
            if (!TextUtils.isEmpty(keyword)) {
                recordKeyword(keyword);
            }
        }
    }

    @Override
    public String getTitleText() {
        // Null until the first search or selection sets it.
        return mCurrentKeyword;
    }

    public String getHintText() {
        return getString(R.string.comment_serarch);
    }

    /**
     * Has the same effect as hideKeyboard(keywordInput).
     */
    public void hideInputKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(keywordInput.getWindowToken(), 0);
    }

    /**
     * Called right after setContentLayout, so whatever layout that method sets must contain all of
     * these ids.
     */
    public void initViews() {
        keywordInput = (EditText) findViewById(R.id.edit_keyword);
        searchButton = (Button) findViewById(R.id.btn_search);
        clearButton = (ImageView) findViewById(R.id.iv_clear);
        backButton = (Button) findViewById(R.id.btnBack);
        bottomBar = findViewById(R.id.fl_main_bottom);
        bottomBar.setVisibility(View.GONE); //直接隐藏该View.
        keywordInput.setHint(getHintText());
    }
}
