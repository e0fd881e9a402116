/*
 * Shows recent search keywords as tappable tags, backed by a SearchHistoryManager chosen by the
 * "type" argument. Once the view exists, refreshList loads the stored history, keeps the first ten
 * entries and rebuilds the tag layout. recordSearch updates or adds an entry and then repeats that
 * refresh. Tapping a tag forwards its text to the activity when it implements KeywordListener, and
 * the delete button empties both in-memory lists and the store. The lifecycle overrides wrap their
 * superclass calls with performance-instrumentation hooks.
 */
package app.search.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util2.DensityUtils;
import app.search.history.SearchHistoryItem;
import app.search.history.db.SearchHistoryManager;
import app.swipeback.BaseFragment;

import com.elnoren.mobile.widget.WordWrapView;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class SearchFragment extends BaseFragment implements OnClickListener {

    /**
     * Wrapping container holding one TextView per displayed keyword; assigned in onCreateView and
     * emptied and refilled by refreshList.
     */
    public WordWrapView tagLayout;
    /**
     * At most ten entries shown as tags, taken from the front of historyItems on each refresh.
     */
    public List<SearchHistoryItem> displayItems;
    /**
     * Full history as last read from the store; recordSearch searches this list, so it can match
     * keywords beyond the ten displayed.
     */
    public List<SearchHistoryItem> historyItems;
    /**
     * Replaced with a new manager on every refreshList call.
     */
    public SearchHistoryManager store;
    public ImageView deleteButton;
    /**
     * Stays null unless the activity passed to onAttach implements KeywordListener, in which case
     * tag taps are dropped by notifyKeywordSelected.
     */
    public KeywordListener listener;
    public NBSTraceUnit _nbs_trace;

    public interface KeywordListener {
        void onKeywordSelected(String keyword);
    }

    private View generateTextView(String text) {
        TextView tv = new TextView(getActivity());
        // Width wraps the text while height is fixed at 34dp converted to pixels for the screen
        // density, so all tags share one height.
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dp2px(getActivity(), 34.0f)));

        tv.setTextColor(this.getResources().getColor(R.color.normal_gray));
        tv.setTextSize(16);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundResource(R.drawable.mark_bg);
        tv.setText(text);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The view's own text is read back, so the keyword passed on is exactly what the
                // tag displays.
                notifyKeywordSelected(((TextView) v).getText().toString());
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return tv;
    }

    // Shows at most the first 10 stored history entries
    private void fillDisplayList(List<SearchHistoryItem> displayList) {
        // historyItems is reassigned to whatever the store returns, replacing the list cleared
        // earlier in refreshList; a null result adds nothing to displayList.
        historyItems = store.getHistory();
        if (historyItems != null) {
            // Example: 14 stored entries add only indices 0 to 9, while 7 entries are all added.
            if (historyItems.size() > 10) {
                displayList.addAll(historyItems.subList(0, 10));
            } else {
                displayList.addAll(historyItems);
            }
        }
    }

    private void refreshList() {
        if (displayItems == null) {
            displayItems = new ArrayList<>();
        } else {
            displayItems.clear();
        }
        if (historyItems == null) {
            historyItems = new ArrayList<>();
        } else {
            historyItems.clear();
        }
        // Stays 0 when no arguments were set; Bundle.getInt also yields 0 for a missing key.
        int type = 0;
        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("type");
        }
        // Must be built before fillDisplayList, which reads from store.
        store = new SearchHistoryManager(getActivity(), type);
        fillDisplayList(displayItems);

        // Old tags are removed first so repeated refreshes do not stack duplicates.
        tagLayout.removeAllViews();
        for (int i = 0; i < displayItems.size(); i++) {
            tagLayout.addView(generateTextView(displayItems.get(i).getKeyword()));
        }
    }

    /**
     * Keeps type in the arguments bundle so refreshList can read it, including after the fragment
     * is recreated.
     */
    public static SearchFragment newInstance(int type) {
        SearchFragment frg = new SearchFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        frg.setArguments(args);
        return frg;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so tagLayout is already set when refreshList fills it.
        refreshList();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof KeywordListener) {
            listener = (KeywordListener) activity;
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.iv_delete:
                tagLayout.removeAllViews();
                // Both lists are emptied together with the store, so a later recordSearch finds no
                // match and saves a fresh entry.
                historyItems.clear();
                displayItems.clear();
                store.clear();
                break;

            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(SearchFragment.class.getName(), "com.elnoren.mobile.search.ui.SearchFragment", container);
        // Inflated without a parent, so the root's XML layout params are not applied.
        View v = inflater.inflate(R.layout.search_group, null);
        tagLayout = (WordWrapView) v.findViewById(R.id.view_wordwrap);
        deleteButton = (ImageView) v.findViewById(R.id.iv_delete);
        deleteButton.setOnClickListener(this);
        NBSFragmentSession.fragmentOnCreateViewEnd(SearchFragment.class.getName(), "com.elnoren.mobile.search.ui.SearchFragment");
        return v;
    }

    public void recordSearch(String keyword) {
        int position = SearchFragment.indexOfKeyword(keyword, historyItems);
        // Only a real index passes; indexOfKeyword returns -1 when nothing matches, which leads to
        // the new-entry branch.
        if (position > -1 && position < historyItems.size()) {
            SearchHistoryItem item = historyItems.get(position);
            if (item != null) {
                // Example: an existing entry with count 4 becomes 5, gets the current time and is
                // written back through saveOrUpdate.
                item.setCount(item.getCount() + 1);
                item.setSearchTime(System.currentTimeMillis());
                store.saveOrUpdate(item);
            }
        } else {
            SearchHistoryItem item = new SearchHistoryItem();
            item.setCount(1);
            item.setSearchTime(System.currentTimeMillis());
            item.setKeyword(keyword);
            // New entries get type 2 here regardless of the type argument used to open the store.
            item.setType(2);
            store.save(item);
        }
        // Reloads from the store so the tags reflect the changed count or the new entry.
        refreshList();
    }

    public void notifyKeywordSelected(String keyword) {
        if (listener != null) {
            listener.onKeywordSelected(keyword);
        }
    }

    /**
     * Linear search returning the index of the first item whose keyword equals the argument, or
     * -1; a null keyword argument never matches because equals(null) is false.
     */
    public static int indexOfKeyword(String keyword, List<SearchHistoryItem> list) {
        int i = 0;
        for (SearchHistoryItem item : list) {
            if (item.getKeyword().equals(keyword)) {
                return i;
            } else {
                i++;
            }
        }
        return -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and the create phase is closed after it; the other
        // lifecycle overrides bracket their super calls the same way.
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
        NBSFragmentSession.fragmentSessionResumeBegin(SearchFragment.class.getName(), "com.elnoren.mobile.search.ui.SearchFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(SearchFragment.class.getName(), "com.elnoren.mobile.search.ui.SearchFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(SearchFragment.class.getName(), "com.elnoren.mobile.search.ui.SearchFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(SearchFragment.class.getName(), "com.elnoren.mobile.search.ui.SearchFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, SearchFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
