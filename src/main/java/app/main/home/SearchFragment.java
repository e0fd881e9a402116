/*
 * Runs a keyword search screen: an input, a clear icon, a button that searches when text is
 * present and otherwise closes the screen, and an embedded SearchHistoryFragment. Every path that
 * picks a keyword, whether the button, the keyboard action, an edit with typingUpdatesOnly off, or
 * a tap in the history fragment through HistoryKeywordListener, ends in onKeywordSelected. That
 * records the keyword in historyItems and the SearchHistoryDao when showHistory is on, then leaves
 * this screen and hands a web viewer fragment for the encoded search URL to the inherited
 * callback. hasKeyword, kept by refreshButton, decides what the button does.
 */
package app.main.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util2.HttpUtils2;
import app.util2.ToastUtils2;
import app.search.history.SearchHistoryItem;
import app.search.history.db.SearchHistoryDao;
import app.search.ui.SearchHistoryFragment;
import app.webapp.ui.HomeWebAppFragment;
import app.swipeback.NavigationFragment;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class SearchFragment extends NavigationFragment implements View.OnClickListener,
        SearchHistoryFragment.HistoryKeywordListener, TextView.OnEditorActionListener {

    /**
     * Set to 1 in onCreateView before the history query and the result fragment read it; also
     * stored on new history items.
     */
    public int searchType;
    public EditText keywordInput;
    public ImageView clearButton;
    public Button searchButton;
    public SearchHistoryFragment resultFragment;

    /**
     * Loaded only when showHistory is true, so both stay null otherwise; saveHistory inserts into
     * historyItems, so it must be a modifiable list.
     */
    public SearchHistoryDao historyManager;
    public List<SearchHistoryItem> historyItems;
    public NBSTraceUnit traceUnit;

    /**
     * True while the input holds text, making the button search; false makes it close the screen.
     * onKeywordSelected clears it after a search.
     */
    public boolean hasKeyword = false; //是否正在输入关键字
    public boolean showHistory = true;
    /**
     * True: each edit only updates the button; false: each edit starts a search with the new text.
     */
    public boolean typingUpdatesOnly = true;
    public boolean legacyFlag = false;

    /**
     * 是否有输入关键字
     */
    private void refreshButton(String keyword) {
        // Uses isEmpty, not a trim, so input of only spaces still counts as a keyword here.
        if (!TextUtils.isEmpty(keyword)) {
            searchButton.setText(getString(R.string.comment_serarch));
            clearButton.setVisibility(View.VISIBLE);
            if (hasKeyword == false) {
                hasKeyword = true;
            }
        } else {
            searchButton.setText("取消");
            hasKeyword = false;
            clearButton.setVisibility(View.GONE);
        }
    }

    /**
     * 收起软键盘
     */
    private void hideKeyboard(View v) {
        // Needs an attached activity; the keyboard is closed through the given view's window
        // token.
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

    }

    private void bindViews(View v) {
        keywordInput = (EditText) v.findViewById(R.id.edit_keyword);
        searchButton = (Button) v.findViewById(R.id.btn_search);
        clearButton = (ImageView) v.findViewById(R.id.iv_clear);
    }

    private void setListeners() {
        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        keywordInput.setOnEditorActionListener(this);
        keywordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(final Editable text) {
                if (typingUpdatesOnly) {
                    refreshButton(text.toString());
                } else {
                    onKeywordSelected(text.toString());
                }
            }
        });
        keywordInput.setOnClickListener(this);
    }

    /**
     * 显示搜索结果显示界面
     */
    private void showResultFragment() {
        resultFragment = new SearchHistoryFragment();
        // This fragment's own arguments bundle is reused when present, so searchType is also
        // written into it.
        Bundle args = getArguments();
        if (args == null)
            args = new Bundle();
        args.putInt("searchType", searchType);
        resultFragment.setArguments(args);
        resultFragment.setListener(this);
        // commitAllowingStateLoss lets the replace go through even after the activity saved its
        // state, where commit would throw.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_search, resultFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Resyncs the button with the current text, then pops the top entry of the activity's back
     * stack if there is one.
     */
    private void resetSearch() {
        refreshButton(keywordInput.getText().toString());
        FragmentManager fm = getActivity().getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        if (count > 0) {
            fm.popBackStack();
        }
    }

    public void openWebSearch(String content) {
        // Leaves this screen first, through the inherited back handling that also closes the
        // keyboard.
        onBackPressed();

        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        String url = String.format("http://m.search.example/msearch.jsp?sw=%s", HttpUtils2.encode(content));
        params.setUrl(url);
        params.setTitle(getString(R.string.knowledge_search));
        // Without a callback the viewer fragment is never created, so the screen closes but no
        // search opens.
        if (callback != null) {
            WebAppViewerFragment fragment = HomeWebAppFragment.create2(params);
            callback.onFragmentAdded(fragment);
        }
    }

    @Override
    public void onBackPressed() {
        hideKeyboard(keywordInput);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.btn_search:
                // Example: input of three spaces makes hasKeyword true, but the trimmed key is
                // empty, so a toast is shown instead of a search.
                if (hasKeyword) {
                    String key = keywordInput.getText().toString().trim();
                    if (!key.equals("")) {
                        onKeywordSelected(key);
                    } else {
                        ToastUtils2.showToast(getActivity(), R.string.message_topic_search);
                    }
                } else {
                    // With no keyword the button acts as a close button.
                    hideKeyboard(keywordInput);
                    onBackPressed();
                }
                break;
            case R.id.iv_clear:
                // setText fires the TextWatcher first, which with typingUpdatesOnly already
                // refreshes the button; resetSearch then pops the back stack.
                keywordInput.setText("");
                resetSearch();
                break;
            case R.id.edit_keyword:
                if (showHistory) {
                    resetSearch();
                }
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(SearchFragment.class.getName(),
                "com.elnoren.mobile.main.ui.FaxianSearchFragment", container);
        View v = inflater.inflate(R.layout.fragment_search, null);
        // Views must be bound before setListeners, which attaches listeners to them.
        bindViews(v);
        setListeners();
        searchType = 1;
        if (showHistory) {
            historyItems = new ArrayList<SearchHistoryItem>();
            historyManager = SearchHistoryDao.getInstance(getActivity());
            // The empty list created above is replaced by the DAO's result for this search type.
            historyItems = historyManager.queryHistory(searchType);
        }
        showResultFragment();
        keywordInput.setHint(R.string.knowledge_search);
        NBSFragmentSession.fragmentOnCreateViewEnd(SearchFragment.class.getName(),
                "com.elnoren.mobile.main.ui.FaxianSearchFragment");
        return v;
    }

    /**
     * 监听输入法的搜索按键
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME actions can pass a null event, so the Enter key check tests for null first; Enter
        // counts only on key release.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_NEXT
                || ((event != null) && (event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
            hideKeyboard(keywordInput);
            String keyword = keywordInput.getText().toString();
            // Unlike the button, the text is not trimmed, so three spaces are searched as they
            // are.
            if (keyword == null || keyword.equals("")) {
                return true;
            }
            onKeywordSelected(keyword);
        }
        // Returns true for every action, so the editor's default handling never runs, even for
        // actions not listed above.
        return true;
    }

    public void saveHistory(String keyword) {
        // Updates an existing entry in place or adds a new one; in both cases the database follows
        // the in-memory list and the history tags are redrawn. Example: searching math twice first
        // inserts math with count 1 at the list front, then finds it at index 0 and updates it to
        // count 2 with a new time.
        int index = indexOfKeyword(keyword, historyItems);
        if (index > -1 && index < historyItems.size()) {
            // An existing entry keeps its place in historyItems; only its count and time change.
            SearchHistoryItem item = historyItems.get(index);
            if (item != null) {
                item.setCount(item.getCount() + 1);
                long now = System.currentTimeMillis();
                item.setSearchTime(now);
                historyManager.update(item);
            }
        } else {
            SearchHistoryItem item = new SearchHistoryItem();
            item.setCount(1);
            long now = System.currentTimeMillis();
            item.setSearchTime(now);
            item.setKeyword(keyword);
            item.setType(searchType);
            historyItems.add(0, item);
            historyManager.insert(item);
        }
        // Relies on showResultFragment having run, as onCreateView ensures.
        resultFragment.refreshHistoryTags();
    }

    @Override
    public void onKeywordSelected(String keyword) {
        if (showHistory) {
            saveHistory(keyword);
            // Setting the text fires the TextWatcher, which with typingUpdatesOnly calls
            // refreshButton, setting hasKeyword and the search label; the label and flag set after
            // it override both.
            keywordInput.setText(keyword);
            keywordInput.setSelection(keyword.length());
            hideKeyboard(keywordInput);
            searchButton.setText("取消");
        }
        hasKeyword = false;
        openWebSearch(keyword);
    }

    /**
     * 获得keyword在关键词列表中的位置；列表中不存在，返回-1
     */
    public static int indexOfKeyword(String keyword, List<SearchHistoryItem> items) {
        int i = 0;
        for (SearchHistoryItem item : items) {
            if (item.getKeyword().equals(keyword)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, SearchFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(SearchFragment.class.getName(),
                "com.elnoren.mobile.main.ui.FaxianSearchFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(SearchFragment.class.getName(), "com.elnoren.mobile.main.ui.FaxianSearchFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(SearchFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(SearchFragment.class.getName());

    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(SearchFragment.class.getName(), "com.elnoren.mobile.main.ui.FaxianSearchFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(SearchFragment.class.getName(), "com.elnoren.mobile.main.ui.FaxianSearchFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(SearchFragment.class.getName(), this);
        super.onPause();
    }
}
