/*
 * Shows up to ten stored search keywords of one search type as tags, with a text view that
 * switches between the layout's own text and a no-history message. onAttach reads the searchType
 * argument and gets the DAO, and onCreateView binds the views and remembers the default text.
 * onActivityCreated then runs the first refreshHistoryTags, which needs both earlier steps.
 * Tapping a tag passes its keyword to the listener, which comes from the activity or from
 * setListener. The delete button opens a confirmation dialog whose confirm action deletes that
 * type's rows and clears the display.
 */
package app.search.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.BaseFragment;
import app.search.history.SearchHistoryItem;
import app.search.history.db.SearchHistoryDao;

import com.elnoren.core.widget.CustomerDialog;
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
public class SearchHistoryFragment extends BaseFragment implements OnClickListener {

    /**
     * Read from the "searchType" argument in onAttach, staying 0 without arguments; selects which
     * rows are queried and deleted.
     */
    public int searchType;
    public TextView emptyView;
    /**
     * Holds only the displayed entries, at most ten, refilled by refreshHistoryTags.
     */
    public List<SearchHistoryItem> historyItems = new ArrayList<>();
    public SearchHistoryDao historyStore;
    public WordWrapView tagContainer;
    public ImageView deleteButton;
    /**
     * Set from the activity in onAttach when it implements the interface; setListener replaces it
     * at any time.
     */
    public HistoryKeywordListener listener;
    public boolean visible = false;
    public NBSTraceUnit _nbs_trace;
    /**
     * The empty view's text from the layout, captured before showEmptyHint can overwrite it.
     */
    private CharSequence defaultHint;

    public interface HistoryKeywordListener {
        void onKeywordSelected(String keyword);
    }

    private View createHistoryTag(String text) {
        // Returns null when the fragment is not attached or getActivity throws, so callers must
        // skip a null tag.
        FragmentActivity act = null;
        if (isAdded()) {
            try {
                act = getActivity();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (act == null) return null;

        TextView tv = new TextView(getActivity());
        // Both dimensions wrap the content and the text is kept to a single line.
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setMaxLines(1);
        tv.setTextColor(this.getResources().getColor(R.color.normal_gray));
        tv.setTextSize(14);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundResource(R.drawable.group_search_input_bg);
        tv.setText(text);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                notifyKeywordSelected(((TextView) v).getText().toString());
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return tv;
    }

    /**
     * Asks the system input method service to hide the keyboard for the given view's window; needs
     * an attached activity.
     */
    private void hideSoftInput(View view) {
        ((InputMethodManager) getActivity().getSystemService("input_method"))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void clearHistory() {
        // Clears the views, the displayed list and the stored rows for searchType only, leaving
        // history of other types in place.
        tagContainer.removeAllViews();
        historyItems.clear();
        historyStore.deleteByType(searchType);
        showEmptyHint();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the tag container and empty view already exist.
        loadInitialHistory();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle args = getArguments();
        if (args != null) {
            searchType = args.getInt("searchType");
        }
        // Needs the activity context, so it is fetched on attach rather than in a field
        // initializer.
        historyStore = SearchHistoryDao.getInstance(getActivity());
        if (activity instanceof HistoryKeywordListener) {
            listener = (HistoryKeywordListener) activity;
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.iv_delete:
                confirmClearDialog();
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.search.ui.SearchHistoryFragment", container);
        // getLayoutRes may be overridden, but the layout must contain the wordwrap, empty-text and
        // delete ids because emptyView and deleteButton are dereferenced right away.
        View v = inflater.inflate(getLayoutRes(), null);
        tagContainer = (WordWrapView) v.findViewById(R.id.view_wordwrap);
        emptyView = (TextView) v.findViewById(R.id.tv_nosearch);
        // Captured once here; refreshHistoryTags restores it whenever history is non-empty.
        defaultHint = emptyView.getText();
        deleteButton = (ImageView) v.findViewById(R.id.iv_delete);
        deleteButton.setOnClickListener(this);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.search.ui.SearchHistoryFragment");
        return v;
    }

    public int getLayoutRes() {
        return R.layout.search_group;
    }

    private void loadInitialHistory() {
        refreshHistoryTags();
    }

    // Asks for confirmation before deleting all history of the current search type
    private void confirmClearDialog() {
        // With no displayed history, no dialog is shown and nothing is deleted.
        if (!historyItems.isEmpty()) {
            CustomerDialog popupDialog = new CustomerDialog(getActivity());
            popupDialog.setMessage(getString(R.string.comment_delete_all));
            popupDialog.setCancelButton(getString(R.string.comment_cancle), null);
            popupDialog.setOkButton(getString(R.string.common_delete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Runs only when the delete button of the dialog is pressed.
                    clearHistory();
                }
            });
            popupDialog.show();
        }
    }

    public void showEmptyHint() {
        emptyView.setText(getString(R.string.public_search_no_search_history));
    }

    public void refreshHistoryTags() {
        // The list and the views are reset first, so each call rebuilds entirely from the store.
        historyItems.clear();
        tagContainer.removeAllViews();
        fillHistoryList(historyItems);
        // Only a non-empty result restores the default text; an empty query result has already
        // switched to the no-history message inside fillHistoryList.
        if (!historyItems.isEmpty()) {
            emptyView.setText(defaultHint);
        }
        // When detached the list is still refreshed but no tags are built, since createHistoryTag
        // needs the activity.
        if (!isAdded()) return;
        for (int i = 0; i < historyItems.size(); i++) {
            View tag = createHistoryTag(historyItems.get(i).getKeyword());
            if (tag != null) {
                tagContainer.addView(tag);
            }
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setListener(HistoryKeywordListener listener) {
        this.listener = listener;
    }

    // Copies at most the first 10 stored entries into the display list
    private void fillHistoryList(List<SearchHistoryItem> displayList) {
        // A null result leaves displayList and the empty text unchanged.
        List<SearchHistoryItem> tmpList = historyStore.queryHistory(searchType);
        if (tmpList != null) {
            if (tmpList.size() == 0) {
                showEmptyHint();
            }
            // Example: with 15 results the first 10 are copied, clearing the subList view removes
            // them from tmpList leaving 5, and tmpList.clear removes the rest; addAll copies
            // before either clear, so displayList keeps its 10.
            if (tmpList.size() > 10) {
                List<SearchHistoryItem> sub = tmpList.subList(0, 10);
                displayList.addAll(sub);
                sub.clear();
            } else {
                displayList.addAll(tmpList);
            }
            // Empties the list returned by the query once its entries have been copied.
            tmpList.clear();
        }
    }

    public void notifyKeywordSelected(String keyword) {
        if (listener != null) {
            listener.onKeywordSelected(keyword);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and the create phase is closed after it; the other
        // lifecycle overrides bracket their super calls the same way.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.search.ui.SearchHistoryFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.search.ui.SearchHistoryFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.search.ui.SearchHistoryFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.search.ui.SearchHistoryFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
