/*
 * Base search screen: a keyword box with a search/cancel button, a clear icon and a fragment that
 * shows saved search history. onCreate runs setLayout, initViews and bindListeners in that order,
 * so views exist before listeners attach. It then reads the intent flags, loads history for
 * searchType when history is shown, shows the history fragment and registers for EventBus events.
 * Each text change updates the button and either shows history (empty text) or stores the keyword
 * and calls onKeywordChanged, the empty hook subclasses override. saveHistory bumps a matching
 * history entry or inserts a new one at the front, then refreshes the fragment.
 */
package com.elnoren.mobile.group;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.datalist.TitleProvider;
import app.search.history.SearchHistoryItem;
import app.search.history.db.SearchHistoryDao;
import app.list.SearchHistoryFragment;
import app.util2.ToastUtils2;
import app.event.ChatRefreshEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@NBSInstrumented
public class TopicSearchBaseActivity extends BaseActivity
    implements View.OnClickListener, SearchHistoryFragment.SearchKeywordListener, TextView.OnEditorActionListener, TitleProvider {
  public EditText keywordEdit;
  public Button searchButton;
  public ImageView clearIcon;
  public Button backButton;
  public SearchHistoryFragment searchFragment;
  /**
   * History category; passed to the history fragment and used to query and tag stored entries.
   */
  public int searchType;
  /**
   * True while the box holds text, which makes the button start a search instead of closing the
   * screen.
   */
  public boolean searchActive = false;
  /**
   * Loaded only when showHistory is true; otherwise it stays null.
   */
  public List<SearchHistoryItem> historyList;
  public SearchHistoryDao searchHistoryStore;
  public boolean showHistory = true;
  public boolean showSearchButton = true;
  public View bottomLayout;
  /**
   * Last keyword searched; getTitleText returns it, and it stays null until the first search.
   */
  public String keyword;
  public NBSTraceUnit traceUnit;

  /**
   * Refreshes the button for the current text and pops one back-stack entry, if there is one, to
   * return to the previous fragment.
   */
  private void resetSearch() {
    String text = keywordEdit.getText().toString();
    refreshSearchButton(text);
    FragmentManager fragmentManager = getSupportFragmentManager();
    int backStackEntryCount = fragmentManager.getBackStackEntryCount();
    if (backStackEntryCount > 0) {
      fragmentManager.popBackStack();
    }
  }

  public boolean searchPending = false;
  public boolean cancelPending = false;

  /**
   * Empty text brings back the history list; anything else is stored in keyword and handed to
   * onKeywordChanged.
   */
  private void search(String text) {
    if (TextUtils.isEmpty(text)) {
      // show history
      showSearchFragment();
    } else {
      // start search
      keyword = text;
      onKeywordChanged(text);
    }
  }

  /**
   * Non-empty text shows the search label and the clear icon and sets searchActive. Empty text
   * shows "取消" (cancel), hides the icon and clears searchActive, so a tap then closes the screen.
   */
  private void refreshSearchButton(String text) {
    if (!TextUtils.isEmpty(text)) {
      searchButton.setText(getString(R.string.comment_serarch));
      clearIcon.setVisibility(View.VISIBLE);
      if (!searchActive) {
        searchActive = true;
      }
    } else {
      searchButton.setText("取消");
      searchActive = false;
      clearIcon.setVisibility(View.GONE);
    }
  }

  /**
   * Guard for saveHistory, which needs historyList and searchHistoryStore, and those exist only
   * when showHistory is true.
   */
  public void saveHistoryIfEnabled(String keyword) {
    if (showHistory) {
      saveHistory(keyword);
    }
  }

  public void bindListeners() {
    clearIcon.setOnClickListener(this);
    searchButton.setOnClickListener(this);
    keywordEdit.setOnEditorActionListener(this);
    backButton.setOnClickListener(this);
    // Runs after every edit, including setText calls made in code, so refreshing the button and
    // searching happen even when text is set programmatically.
    keywordEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        if (showSearchButton) {
          refreshSearchButton(s.toString());
        } else {
          refreshSearchButton(s.toString());
        }
        search(s.toString());
      }
    });
    keywordEdit.setOnClickListener(this);
  }

  /**
   * Creates the history fragment once, from a copy of the intent extras with searchType added. If
   * the fragment is not yet attached, it replaces the fragment_search container; if it is
   * attached, every other fragment is hidden. The loop works on a snapshot of the manager's
   * fragment list, so committing hides does not change the list it is iterating.
   */
  public void showSearchFragment() {
    if (searchFragment == null) {
      searchFragment = new SearchHistoryFragment();
      Bundle bundle = getIntent().getExtras();
      if (bundle == null) {
        bundle = new Bundle();
      }
      bundle.putInt("searchType", searchType);
      searchFragment.setArguments(bundle);
    }

    if (!searchFragment.isAdded()) {
      getSupportFragmentManager().beginTransaction().replace(R.id.fragment_search,
          searchFragment).commitAllowingStateLoss();
    } else {
      FragmentManager manager = getSupportFragmentManager();
      List<Fragment> fragments = manager.getFragments();
      if (fragments != null) {
        List<Fragment> copyFragments = new ArrayList<Fragment>(fragments);
        for (int i = copyFragments.size() - 1; i >= 0; i--) {
          Fragment f = copyFragments.get(i);
          if (f != searchFragment) {
            manager
                .beginTransaction()
                .hide(f)
                .commitAllowingStateLoss();
          }
        }
      }
    }
  }

  /**
   * Needs historyList, searchHistoryStore and searchFragment to be set. An existing entry is
   * updated in place: for example, a count of 3 becomes 4 with a new search time, and the entry
   * keeps its position. An unknown keyword becomes a new entry with count 1, added at index 0 and
   * inserted into the store.
   */
  public void saveHistory(String keyword) {
    int index = indexOfKeyword(keyword, historyList);
    if (index > -1 && index < historyList.size()) {
      SearchHistoryItem item = historyList.get(index);
      if (item != null) {
        long time = System.currentTimeMillis();
        int count = item.getCount();
        item.setCount(count + 1);
        item.setSearchTime(time);
        searchHistoryStore.update(item);
      }
    } else {
      // add history
      SearchHistoryItem item = new SearchHistoryItem();
      long time = System.currentTimeMillis();
      item.setCount(1);
      item.setSearchTime(time);
      item.setKeyword(keyword);
      item.setType(searchType);
      historyList.add(0, item);
      searchHistoryStore.insert(item);

    }
    searchFragment.refreshHistory();
  }

  public void hideSoftInput(View v) {
    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
  }

  public void showSoftInput2(View v) {
    v.requestFocus();
    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, as finish and the search
    // paths do.
    imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
  }

  @Override
  public void finish() {
    hideSoftInput(keywordEdit);
    super.finish();
    overridePendingTransition(R.anim.cx_empty, android.R.anim.fade_out);
  }

  @Override
  public void onBackPressed() {
    hideSoftInput(keywordEdit);
    finish();
  }

  @Override
  public void onClick(View v) {
    NBSActionInstrumentation.onClickEventEnter(v, this);
    switch (v.getId()) {
      // A box holding only spaces still sets searchActive, but the trimmed keyword is empty, so a
      // toast appears and no search runs.
      case R.id.btn_search:
        // notify search
        if (searchActive) {
          String kw = keywordEdit.getText().toString().trim();
          if (!kw.equals("")) {
            onKeywordSelected(kw);
          } else {
            ToastUtils2.showToast(this, R.string.message_topic_search);
          }
        } else {
          hideSoftInput(keywordEdit);
          finish();
        }
        break;
      case R.id.iv_clear:
        // Emptying the box runs the text watcher, which shows history again; resetSearch then pops
        // any back-stack entry, and the keyboard reopens for new input.
        keywordEdit.setText("");
        resetSearch();
        showSoftInput2(keywordEdit);
        break;
      case R.id.edit_keyword:
        break;
      case R.id.btnBack:
        // go back
        hideSoftInput(keywordEdit);
        finish();
        break;
    }
    NBSActionInstrumentation.onClickEventExit();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    NBSTraceEngine.startTracing(TopicSearchBaseActivity.this.getClass().getName());
    super.onCreate(savedInstanceState);
    setLayout();
    initViews();
    bindListeners();

    // A zero searchType means nothing set it before onCreate, so the intent's searchType extra is
    // used, with 0 as the default.
    if (searchType == 0) {
      searchType = getIntent().getIntExtra("searchType", searchType);
    }
    showHistory = getIntent().getBooleanExtra("isShowSearchHistory", true);
    showSearchButton = getIntent().getBooleanExtra("isShowSearchButton", true);
    if (showHistory) {
      historyList = new ArrayList<SearchHistoryItem>();
      searchHistoryStore = SearchHistoryDao.getInstance(this);
      historyList = searchHistoryStore.queryHistory(searchType);
    }
    showSearchFragment();
    // Registered here and unregistered in onDestroy, so onSaveKeyWordEvent receives events only
    // while the activity exists.
    EventBus.getDefault().register(this);
    NBSAppInstrumentation.activityCreateEndIns();
  }

  @Override
  public void onDestroy() {
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    if (actionId == EditorInfo.IME_ACTION_SEARCH ||
        actionId == EditorInfo.IME_ACTION_DONE ||
        actionId == EditorInfo.IME_ACTION_NEXT ||
        event != null &&
            event.getAction() == KeyEvent.ACTION_UP &&
            event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
      hideSoftInput(keywordEdit);
      String keyword = keywordEdit.getText().toString();
      if (keyword != null && !keyword.equals("")) {
        saveHistoryIfEnabled(keyword);
        if (showHistory) {
          saveHistory(keyword);
        }
        search(keyword);
      }
    }
    return true;
  }

  @Subscribe
  public void onSaveKeyWordEvent(ChatRefreshEvent chatRefreshEvent) {
    if (chatRefreshEvent.context != null && chatRefreshEvent.context.equals(this)) {
      String text = keywordEdit.getText().toString().trim();
      // 保存记录
      if (!TextUtils.isEmpty(text)){

        saveHistoryIfEnabled(text);
      }
    }
  }

  @Override
  public String getTitleText() {
    return keyword;
  }

  public void setLayout() {
    setContentView(R.layout.activity_search);
  }

  public void initViews() {
    keywordEdit = (EditText) findViewById(R.id.edit_keyword);
    keywordEdit.requestFocus();
    searchButton = (Button) findViewById(R.id.btn_search);
    clearIcon = (ImageView) findViewById(R.id.iv_clear);
    backButton = (Button) findViewById(R.id.btnBack);
    bottomLayout = findViewById(R.id.fl_main_bottom);
    bottomLayout.setVisibility(View.GONE);
    // Subclasses can override getHintText to change the placeholder.
    keywordEdit.setHint(getHintText());
  }

  public String getHintText() {
    return getString(R.string.comment_serarch);
  }

  public void hideKeyboard() {
    InputMethodManager imm = (InputMethodManager) this
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(keywordEdit.getWindowToken(), 0);
  }

  @Override
  public void onKeywordSelected(final String keyword) {
    if (showHistory) {
      saveHistory(keyword); // save after press search
      keywordEdit.setText(keyword);
      keywordEdit.setSelection(keyword.length());
      hideSoftInput(keywordEdit);
      searchButton.setText("取消");
    }
    searchActive = false;
    this.keyword = keyword;
    onKeywordChanged(keyword);
  }

  /**
   * Linear search by exact, case-sensitive keyword: for entries "a" and "b", "b" gives 1 and "c"
   * gives -1. A null list also gives -1.
   */
  public static int indexOfKeyword(String keyword, List<SearchHistoryItem> list) {
    if (list == null) {
      return -1;
    }
    SearchHistoryItem item;
    int index = 0;
    Iterator<SearchHistoryItem> iterator = list.iterator();
    while (iterator.hasNext()) {
      item = iterator.next();
      if (item.getKeyword().equals(keyword)) {
        return index;
      }
      index++;
    }
    return -1;
  }

  /**
   * Hook for subclasses to run the search; by the time it is called, keyword already holds the
   * value.
   */
  public void onKeywordChanged(String keyword) {
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onRestart() { NBSAppInstrumentation.activityRestartBeginIns(TopicSearchBaseActivity.this.getClass().getName());
    super.onRestart();
    NBSAppInstrumentation.activityRestartEndIns();
  }

  @Override
  public void onResume() {
    NBSAppInstrumentation.activityResumeBeginIns(TopicSearchBaseActivity.this.getClass().getName());
    super.onResume();
    NBSAppInstrumentation.activityResumeEndIns();
  }

  @Override
  public void onStart() {
    NBSApplicationStateMonitor.getInstance().activityStarted(TopicSearchBaseActivity.this.getClass().getName());
    super.onStart();
    NBSAppInstrumentation.activityStartEndIns();
  }

  @Override
  public void onStop() {
    NBSApplicationStateMonitor.getInstance().activityStopped(TopicSearchBaseActivity.this.getClass().getName());
    super.onStop();
  }
}
