/*
 * Runs a search screen that stacks two child fragments in one container: a suggestion list and a
 * history list. It switches between them as the user types or picks a keyword, and performSearch
 * is the central switch. A partial keyword shows suggestions, and an empty keyword shows history.
 * A submitted keyword is recorded in the in-memory history and through SearchHistoryDao, and then
 * both children are hidden. A pick from either child goes back through performSearch(false, ...)
 * and is also reported to the outer SearchFragmentListener. The children and the DAO are set up in
 * onViewCreated, so no search call may come before that.
 */
package app.search.ui2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BaseFragment;
import app.list.SearchHistoryFragment;
import app.search.history.SearchHistoryItem;
import app.search.history.db.SearchHistoryDao;
import app.util2.StringUtils3;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.base2.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class SearchFragment extends BaseFragment {
    /**
     * Argument key for an initial keyword, read in onCreateView.
     */
    public static final String KEYWORD_ARG = "keyword";
    /**
     * Initial keyword from the arguments. Once history loads, it is recorded and set back to null;
     * clearKeyword nulls it if called first.
     */
    public String keyword;
    public NBSTraceUnit _nbs_trace;
    public Activity activity;
    public SearchSourceTipFragment tipFragment;
    public SearchHistoryFragment resultFragment;
    public SearchHistoryDao historyDao;
    /**
     * In-memory copy of the history for searchType. New keywords go in at index 0, and repeated
     * ones keep their position.
     */
    public List<SearchHistoryItem> history = new ArrayList<>();

    /**
     * Used for the history query and for tagging new items. initChildFragments passes its own
     * literal 42 to the history fragment, so changing this field alone leaves that argument
     * unchanged.
     */
    public int searchType = 42;
    public TipCallback tipCallback = new TipCallback() {
        // A tapped suggestion is searched first and then reported to listener; resultCallback does
        // the same two steps in the reverse order.
        @Override
        public void onTip(String keyword) {
            performSearch(false, keyword);
            if (listener != null) {
                listener.onKeyword(keyword);
            }
        }
    };
    public SearchFragmentListener listener;
    public SearchHistoryFragment.SearchKeywordListener resultCallback = new SearchHistoryFragment.SearchKeywordListener() {
        @Override
        public void onKeywordSelected(String keyword) {
            if (listener != null) {
                listener.onKeyword(keyword);
            }
            performSearch(false, keyword);
        }
    };

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    /**
     * Both children go into the same container in separate transactions and start out visible;
     * performSearch and showResultFragment later choose which one shows. commitAllowingStateLoss
     * does not throw after state is saved, but such a change can be lost on restore.
     */
    private void initChildFragments() {
        tipFragment = new SearchSourceTipFragment();
        tipFragment.setListener(tipCallback);
        getChildFragmentManager().beginTransaction()
                .add(R.id.flContainer, tipFragment)
                .commitAllowingStateLoss();
        resultFragment = new SearchHistoryFragment();
        Bundle args = new Bundle();
        args.putInt("searchType", 42);
        resultFragment.setArguments(args);
        resultFragment.setKeywordListener(resultCallback);
        resultFragment.setUserVisible(true);
        getChildFragmentManager().beginTransaction()
                .add(R.id.flContainer, resultFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Examples: (true, "jav") passes "jav" to the suggestion fragment and shows only it. (false,
     * "") shows only the history. (false, "java") records "java" in history and hides both
     * children.
     */
    public void performSearch(boolean isTip, String keyword) {
        if (isTip) {
            tipFragment.updateKeyword(keyword);
            getChildFragmentManager().beginTransaction()
                    .hide(resultFragment)
                    .show(tipFragment)
                    .commitAllowingStateLoss();
        } else {
            if (StringUtils2.isEmpty(keyword)) {//如果是空字符串，则显示搜索结果界面
                getChildFragmentManager().beginTransaction()
                            .show(resultFragment)
                            .hide(tipFragment)
                            .commitAllowingStateLoss();
            } else {
                addToHistory(keyword);
                getChildFragmentManager().beginTransaction()
                        .hide(resultFragment)
                        .hide(tipFragment)
                        .commitAllowingStateLoss();
            }
        }
    }

    /**
     * Forgets the keyword and shows the history list again.
     */
    public void clearKeyword() {
        keyword = null;
        showResultFragment();
    }

    /**
     * Keywords match exactly. A match has its count raised by one and its time refreshed;
     * otherwise a new item with count 1 goes to the front. With history [a, b], searching b leaves
     * it second, and searching c gives [c, a, b]. The DAO is called directly, not through
     * TaskExecutor.
     */
    private void addToHistory(String keyword) {
        int index = indexOfKeyword(keyword, history);
        if (index >= 0 && index < history.size()) {
            SearchHistoryItem item = history.get(index);
            if (item != null) {
                item.setCount(item.getCount() + 1);
                item.setSearchTime(System.currentTimeMillis());
                historyDao.update(item);
            }
        } else {
            SearchHistoryItem item = new SearchHistoryItem();
            item.setCount(1);
            item.setSearchTime(System.currentTimeMillis());
            item.setKeyword(keyword);
            item.setType(searchType);
            history.add(0, item);
            historyDao.insert(item);
        }
        resultFragment.refreshHistory();
    }

    /**
     * Linear, case-sensitive scan for the first item whose keyword equals the given one; returns
     * -1 when there is none. Every item needs a non-null keyword, since equals is called on it.
     */
    public static int indexOfKeyword(String keyword, List<SearchHistoryItem> history) {
        int i = 0;
        for (SearchHistoryItem item : history) {
            if (item.getKeyword().equals(keyword)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * 显示搜索结果界面
     */
    public void showResultFragment() {
        // Same transaction as performSearch with an empty keyword.
        getChildFragmentManager().beginTransaction()
                .show(resultFragment)
                .hide(tipFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached for the soft-input change in onCreateView and the DAO lookup in onViewCreated.
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The begin and end hooks bracket the argument reading and the inflation for the
        // instrumentation session.
        NBSFragmentSession.fragmentOnCreateViewBegin(SearchFragment.class.getName(), "com.elnoren.mobile.study.home.search.SearchSourceFragment2", container);
        Bundle args = getArguments();
        if (args != null) {
            keyword = args.getString(KEYWORD_ARG);
        }
        // With no initial keyword the soft keyboard is shown; with a given keyword it is hidden.
        if (StringUtils3.isEmpty(keyword)) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } else {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        View rootView = inflater.inflate(com.elnoren.mobile.R.layout.fragment_search_source2, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(SearchFragment.class.getName(), "com.elnoren.mobile.study.home.search.SearchSourceFragment2");
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The DAO must exist before the children are wired and history is loaded, since
        // addToHistory uses it.
        historyDao = SearchHistoryDao.getInstance(activity);
        initChildFragments();
        loadHistory();
    }

    private void loadHistory() {
        TaskExecutor.getInstance().newTask(() -> {
            // Runs as a TaskExecutor task. A null query result becomes an empty list, so
            // onComplete receives a list, not null.
            List<SearchHistoryItem> temp = historyDao.queryHistory(searchType);
            if (temp == null) {
                temp = new ArrayList<>();
            }
            return temp;
        }).observe(this, new TaskCallback<List<SearchHistoryItem>>() {
            @Override
            public void onComplete(List<SearchHistoryItem> data) {
                // The list is replaced, so entries added in memory before the load finishes are
                // dropped from it. Rows already written through the DAO stay.
                history.clear();
                history.addAll(data);
                // The pending initial keyword is recorded once and then cleared, so a later call
                // finds nothing to record.
                if (StringUtils2.isNotEmpty(keyword)) {
                    addToHistory(keyword);
                    keyword = null;
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    public void setListener(SearchFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Trace and session hooks wrap each lifecycle call to super, here and in the overrides
        // below.
        NBSTraceEngine.startTracingInFragment(SearchFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(SearchFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(SearchFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(SearchFragment.class.getName(), "com.elnoren.mobile.study.home.search.SearchSourceFragment2");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(SearchFragment.class.getName(), "com.elnoren.mobile.study.home.search.SearchSourceFragment2");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(SearchFragment.class.getName(), "com.elnoren.mobile.study.home.search.SearchSourceFragment2", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(SearchFragment.class.getName(), "com.elnoren.mobile.study.home.search.SearchSourceFragment2");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Visibility changes are reported to the session before the framework handles them.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, SearchFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
