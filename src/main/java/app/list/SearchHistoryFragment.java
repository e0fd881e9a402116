/*
 * Shows and stores a keyword history for each search type. On attach it reads searchType from its
 * arguments, gets the history DAO, and takes the activity as keyword listener if the activity
 * implements SearchKeywordListener. onCreateView then inflates one of two layouts chosen by
 * searchType, and onActivityCreated fills a word-wrap row with up to 10 stored keywords.
 * addKeywordAndRefresh both records a keyword and rebuilds the row. A tapped chip reports its
 * keyword to the listener, and the delete icon clears this type's history after confirmation. For
 * searchType 60, four tabs send range codes 61 to 64 to the range listener.
 */
package app.list;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.widget.WordWrapView;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BaseFragment;
import app.search.history.SearchHistoryItem;
import app.search.history.db.SearchHistoryDao;
import app.util2.DensityUtils;
import app.swipeback.view.ViewUtils2;
import app.util2.Logger2;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class SearchHistoryFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 关键字选中回调
     */
    public interface SearchKeywordListener {
        /**
         * Receives the full text of a tapped history chip.
         */
        public void onKeywordSelected(String keyword);
    }

    /**
     * 范围选中回调
     */
    public interface SearchRangeListener {
        /**
         * Receives 61, 62, 63 or 64, one value per tab of the conversation layout.
         */
        public void onRangeSelected(int range);
    }

    /**
     * Used for the empty state only when the layout has no vRoot view.
     */
    public TextView emptyView;
    /**
     * These four tabs are looked up and wired only for the conversation layout, searchType 60, and
     * stay null otherwise.
     */
    public TextView userTab;
    public TextView groupChatTab;
    public TextView chatHistoryTab;
    public TextView inboxTab;

    public ImageView deleteButton;

    /**
     * Holds one chip per shown keyword and is rebuilt from scratch on each refresh, so it must
     * exist before addKeywordAndRefresh runs.
     */
    public WordWrapView wordWrapView;

    /**
     * Set from the activity in onAttach or through setKeywordListener. While it is null, chip taps
     * are ignored.
     */
    public SearchKeywordListener keywordListener;

    /**
     * Set only through setRangeListener. Without it, tab taps are only logged.
     */
    public SearchRangeListener rangeListener;

    public NBSTraceUnit traceUnit;

    /**
     * The items currently shown, at most 10, in the order the DAO returned them.
     */
    public List<SearchHistoryItem> searchItems = new ArrayList<>();

    /**
     * Hidden as a whole when there is no history. It is null when the layout lacks vRoot.
     */
    public View rootView;

    public SearchHistoryDao historyManager;

    /**
     * Read from the "searchType" argument in onAttach, and 0 when there are no arguments. It keys
     * every DAO query, insert and delete, so the histories of different types stay apart.
     */
    public int searchType;

    public boolean userVisible = false;

    public boolean searchMode;

    public boolean historyHidden;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(SearchHistoryFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(SearchHistoryFragment.class.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(SearchHistoryFragment.class.getName(), "com.elnoren.mobile.app.SearchHistoryFragment", container);
        // Inflated without a parent, so the root's layout params from XML are not applied. The
        // view returned here is the one setHistoryHidden later toggles through getView.
        View v = inflater.inflate(getLayoutResId(), null);
        rootView = v.findViewById(R.id.vRoot);
        if (historyHidden) {
            v.setVisibility(View.GONE);
        }
        wordWrapView = (WordWrapView) v.findViewById(R.id.view_wordwrap);
        emptyView = (TextView) v.findViewById(R.id.tv_nosearch);
        deleteButton = (ImageView) v.findViewById(R.id.iv_delete);
        deleteButton.setOnClickListener(this);

        // The chosen layout has these tabs only when searchType is 60, so they are looked up only
        // then.
        if (isConversationSearch()) {
            userTab = (TextView) v.findViewById(R.id.search_user);
            groupChatTab = (TextView) v.findViewById(R.id.search_group_chat);
            chatHistoryTab = (TextView) v.findViewById(R.id.search_chat_history);
            inboxTab = (TextView) v.findViewById(R.id.search_inbox);
            ViewUtils2.setClickListener(userTab, this);
            ViewUtils2.setClickListener(groupChatTab, this);
            ViewUtils2.setClickListener(chatHistoryTab, this);
            ViewUtils2.setClickListener(inboxTab, this);
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(SearchHistoryFragment.class.getName(), "com.elnoren.mobile.app.SearchHistoryFragment");
        return v;
    }

    /**
     * Depends on searchType, so it gives the right layout only after onAttach has read the
     * arguments.
     */
    public int getLayoutResId() {
        if (isConversationSearch()){
            return R.layout.search_conversation;
        } else {
            return R.layout.search_group;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, SearchHistoryFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Marks the history as shown inside a search page (set by search activities after onCreate).
     */
    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    /**
     * Hides the whole history, for a search page that shows none.
     */
    public void setHistoryHidden(boolean historyHidden) {
        this.historyHidden = historyHidden;
        // Before onCreateView there is no view yet; onCreateView then applies the stored flag when
        // it inflates the view.
        if (getView() != null) {
            getView().setVisibility(historyHidden ? View.GONE : View.VISIBLE);
        }
    }

    public void setUserVisible(boolean userVisible) {
        this.userVisible = userVisible;
    }

    /**
     * Reloads the shown history from the DAO without recording a keyword.
     */
    public void refreshHistory() {
        addKeywordAndRefresh(null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads history here, after onCreateView has created wordWrapView, which
        // addKeywordAndRefresh needs.
        loadHistory();
    }

    @Override
    public void onAttach(Activity activity) {
        // onAttach runs before onCreateView, so searchType is known when the layout is chosen.
        super.onAttach(activity);
        Bundle bundle = getArguments();
        if (bundle != null) {
            searchType = bundle.getInt("searchType");
        }
        historyManager = SearchHistoryDao.getInstance(getActivity());
        if (activity instanceof SearchKeywordListener) {
            keywordListener = (SearchKeywordListener) activity;
        }
    }

    /**
     * Rebuilds the list and the chips from the DAO on every call. A non-empty keyword is recorded
     * for this searchType first: an existing entry has its count raised by one and its time set to
     * now, and a new one is inserted with count 1. Searching "cat" twice therefore leaves one
     * "cat" row with count 2. A null keyword only reloads.
     */
    public void addKeywordAndRefresh(String keyword) {
        searchItems.clear();
        wordWrapView.removeAllViews();
        if (!TextUtils.isEmpty(keyword)) {
            SearchHistoryItem item = historyManager.queryItem(searchType, keyword);
            if (item != null) {
                item.setCount(item.getCount() + 1);
                item.setSearchTime(System.currentTimeMillis());
                historyManager.update(item);
            } else {
                item = new SearchHistoryItem();
                item.setCount(1);
                item.setSearchTime(System.currentTimeMillis());
                item.setKeyword(keyword);
                item.setType(searchType);
                historyManager.insert(item);
            }
        }
        fillHistoryItems(searchItems);
        // While detached, the list is still filled but no chips are added, so the row stays empty
        // until the next refresh.
        if (isAdded()) {
            for (int i = 0; i < searchItems.size(); i++) {
                View historyView = createHistoryView(searchItems.get(i).getKeyword());
                if (historyView != null) {
                    wordWrapView.addView(historyView);
                }
            }
        }
        updateEmptyView();
    }

    private void loadHistory() {
        addKeywordAndRefresh(null);
    }

    /**
     * 创建查询历史的词的视图
     *
     * @param keyword 查询词
     */
    private View createHistoryView(final String keyword) {
        // Returns null when the fragment is detached or has no activity, and the caller then skips
        // that keyword.
        FragmentActivity srcActivity = null;
        if (isAdded()) {
            try {
                srcActivity = getActivity();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (srcActivity == null) {
            return null;
        }
        TextView textView = new TextView(getActivity());
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        textView.setMaxLines(1);
        // A chip is one line, at most 200dp wide and ellipsized at the end. getText still returns
        // the full keyword, so a tap reports the whole word.
        textView.setMaxWidth(DensityUtils.dpToPx(getContext(), 200.0F));
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(getResources().getColor(R.color.normal_gray));
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.group_search_input_bg);
        textView.setText(keyword);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                TextView tv = (TextView) view;
                notifyKeywordSelected(tv.getText().toString());
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return textView;
    }

    public void setKeywordListener(SearchKeywordListener listener) {
        keywordListener = listener;
    }

    public void setRangeListener(SearchRangeListener listener) {
        rangeListener = listener;
    }

    /**
     * Takes at most the first 10 items, in the DAO's order. With 14 stored, items 0 to 9 are
     * copied into list and the other 4 are not shown. addAll copies the references before the
     * clears, so clearing the sublist and then the returned list leaves list intact. A null result
     * adds nothing.
     */
    private void fillHistoryItems(List<SearchHistoryItem> list) {
        List<SearchHistoryItem> his = historyManager.queryHistory(searchType);
        if (his != null) {
            if (his.size() > 10) {
                List<SearchHistoryItem> subList = his.subList(0, 10);
                list.addAll(subList);
                subList.clear();
            } else {
                list.addAll(his);
            }
            his.clear();
        }
    }

    public void notifyKeywordSelected(String keyword) {
        if (keywordListener != null) {
            keywordListener.onKeywordSelected(keyword);
        }
    }

    /**
     * Does nothing before the view exists. When the layout has vRoot, that whole block is hidden
     * when empty and shown otherwise; without it, the no-history text is shown or hidden instead.
     */
    private void updateEmptyView() {
        if (emptyView == null) {
            return;
        }
        if (searchItems == null || searchItems.isEmpty()) {
            if (rootView != null) {
                rootView.setVisibility(View.GONE);
            } else {
                emptyView.setText(getString(R.string.public_search_no_search_history));
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (rootView != null) {
                rootView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Deletes only this searchType's rows, then clears the shown list and chips so the empty state
     * applies at once.
     */
    private void clearAllHistory() {
        wordWrapView.removeAllViews();
        searchItems.clear();
        historyManager.deleteByType(searchType);
        updateEmptyView();
    }

    /**
     * No dialog appears when nothing is shown. Cancel has no listener and only closes the dialog,
     * while the delete button runs clearAllHistory.
     */
    private void showClearAllDialog() {
        if (searchItems.isEmpty()) {
            return;
        }
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.setMessage(getString(R.string.comment_delete_all));
        dialog.setCancelButton(getString(R.string.comment_cancle), null);
        dialog.setOkButton(getString(R.string.common_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                clearAllHistory();
            }
        });
        dialog.show();
    }

    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService("input_method");
        imm.hideSoftInputFromWindow(v.getWindowToken(),
                0);
    }

    private void selectSearchRange(int range) {
        Logger2.debug("onClickSearchRange.. range = " + range);
        if (rangeListener != null) {
            rangeListener.onRangeSelected(range);
        }
    }

    /**
     * Logs searchType on every call. Only type 60 uses the conversation layout with range tabs.
     */
    private boolean isConversationSearch() {
        Logger2.debug("searchType = " + searchType);
        return searchType == 60;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // One handler serves the delete icon and the four tabs. Each tab maps to its own range
        // code, from 61 for search_user to 64 for search_inbox, and any other id does nothing.
        int id = v.getId();
        if (id == R.id.iv_delete) {
            showClearAllDialog();
        } else if (id == R.id.search_user) {
            selectSearchRange(61);
        } else if (id == R.id.search_group_chat) {
            selectSearchRange(62);
        } else if (id == R.id.search_chat_history) {
            selectSearchRange(63);
        } else if (id == R.id.search_inbox) {
            selectSearchRange(64);
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(SearchHistoryFragment.class.getName(), this);
        super.onPause();

    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(SearchHistoryFragment.class.getName(), "com.elnoren.mobile.app.SearchHistoryFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(SearchHistoryFragment.class.getName(), "com.elnoren.mobile.app.SearchHistoryFragment");
    }


    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(SearchHistoryFragment.class.getName(), "com.elnoren.mobile.app.SearchHistoryFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(SearchHistoryFragment.class.getName(), "com.elnoren.mobile.app.SearchHistoryFragment");
    }
}
