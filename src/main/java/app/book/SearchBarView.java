/*
 * Controls an inflated search bar made of a keyword field, an action button and a history list,
 * each looked up by resource name. The button, the IME search/go/done actions and taps on history
 * items all call search. search notifies the SearchBarListener and then moves the trimmed keyword
 * to the newest history slot. The bar starts hidden, and setExpanded switches its visibility
 * together with focus and the soft keyboard. The back key reports a cancel to the listener.
 */
package app.book;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.swipeback.ResourceUtils;
import app.base2.util.StringUtils2;
import app.swipeback.view.ViewUtils;

import java.util.List;

public class SearchBarView {

	public Context context;
	public View rootView;
	public TextView keywordView;
	public Button actionButton;
	public ListView historyList;
	public ArrayAdapter<String> historyAdapter;
	public SearchBarListener listener;
	public InputMethodManager imm;
	
	public SearchBarView(View rootView, List<String> history) {
		this.context = rootView.getContext();
		this.rootView = rootView;
		bindViews();
		SearchTriggerListener listener = new SearchTriggerListener();
		actionButton.setOnClickListener(listener);
		keywordView.setOnEditorActionListener(listener);
		keywordView.setOnKeyListener(listener);
		// ArrayAdapter uses the passed history list as its backing data, so adds and removes
		// through the adapter change that list. The row text view is resolved by the name "text"
		// inside the cloud_search_history layout.
		historyAdapter = new HistoryAdapter(rootView.getContext(), ResourceUtils.getIdentifier(context, "id",  "text"), history);
		historyList.setAdapter(historyAdapter);
		historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NBSActionInstrumentation.onItemClickEnter(view, position, this);
				// getItemAtPosition goes through HistoryAdapter.getItem, so the tapped position is
				// already mapped to newest-first order.
				String keyword = (String) historyList.getItemAtPosition(position);
				keywordView.setText(keyword);
				search(keyword);
				NBSActionInstrumentation.onItemClickExit();
			}
		});
		this.rootView.setVisibility(View.GONE);
		imm = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public void setListener(SearchBarListener listener) {
		this.listener = listener;
	}

	private void bindViews() {
		keywordView = (TextView) ViewUtils.findView(rootView, ResourceUtils.getIdentifier(context, "id", "keyword"));
		actionButton = (Button) ViewUtils.findView(rootView, ResourceUtils.getIdentifier(context, "id", "action"));
		historyList = (ListView) ViewUtils.findView(rootView, ResourceUtils.getIdentifier(context, "id", "histroy"));
	}

	public boolean isExpanded() {
		return this.rootView.getVisibility() == View.VISIBLE;
	}

	public void setExpanded(boolean expanded) {
		if (expanded) {
			this.rootView.setVisibility(View.VISIBLE);
			this.keywordView.requestFocus();
			imm.showSoftInput(this.keywordView, 0);
		} else {
			this.keywordView.clearFocus();
			this.rootView.setVisibility(View.GONE);
			imm.hideSoftInputFromWindow(keywordView.getWindowToken(), 0);
		}
	}

	/**
	 * The listener gets the keyword untrimmed; only the history entry is trimmed.
	 */
	private void search(String keyword) {
		if (listener != null) {
			listener.onSearchSubmit(this, keyword);
		}
		addToHistory(keyword.trim());
	}

	/**
	 * Removing first keeps each keyword in the list once and moves a repeated keyword to the end,
	 * which HistoryAdapter shows as the top row.
	 */
	private void addToHistory(String keyword) {
		historyAdapter.remove(keyword);
		historyAdapter.add(keyword);
	}

	@NBSInstrumented
	public final class SearchTriggerListener implements View.OnClickListener, TextView.OnEditorActionListener, View.OnKeyListener {

		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v, this);
			String keyword = keywordView.getText().toString();
			// Empty input is ignored for the button and IME triggers; history taps skip this
			// check.
			if (!StringUtils2.isEmpty(keyword)) {
				search(keyword);
			}
			NBSActionInstrumentation.onClickEventExit();
		}

		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Returning true consumes these three actions, and any other action falls through to
			// default handling.
			if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
				onClick(v);
				return true;
			}
			return false;
		}

		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Back is consumed even when no listener is set, so default back handling does not run
			// for key events delivered to the field.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (listener != null) {
					listener.onSearchCancel(SearchBarView.this);
				}
				return true;
			}
			return false;
		}
	}

	public class HistoryAdapter extends ArrayAdapter<String> {

		public HistoryAdapter(Context context, int textViewResourceId, List<String> history) {
			super(context, ResourceUtils.getIdentifier(context, "layout", "cloud_search_history"), textViewResourceId, history);
		}

		// 最新的记录显示在最前面
		@Override
		public String getItem(int position) {
			// Reverses the order: with three entries, position 0 returns index 2, the last one
			// added.
			return super.getItem(getCount() - 1 - position);
		}
	}

	public static interface SearchBarListener {

		void onSearchSubmit(SearchBarView searchBar, String keyword);
		
		void onSearchCancel(SearchBarView searchBar);
	}
}
