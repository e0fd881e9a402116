/*
 * Shows recent search keywords as tappable chips and reports the tapped keyword to the host
 * activity. onActivityCreated calls loadKeywords, which gets SearchHistoryCache, copies at most
 * the first ten stored records into keywords and adds one TextView per record to the WordWrapView.
 * Tapping a chip passes its text to notifyKeywordSelected, which forwards it only when the
 * activity implements KeywordSelectListener. The delete icon clears the chips, the in-memory list
 * and the stored history together.
 */
package group.topic.detail;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.widget.WordWrapView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.swipeback.BaseFragment;
import app.group.cache.SearchRecord;
import app.group.cache.SearchHistoryCache;
import app.util2.DensityUtils;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class SearchGroupFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Host activities implement this to receive the text of a tapped keyword chip.
	 */
	public interface KeywordSelectListener {
		public void onKeywordSelected(String keyword);
	}

	public WordWrapView keywordWrapView;
	public ImageView deleteView;
	public SearchHistoryCache historyStore;
	public List<SearchRecord> keywords; // 存放的是保存下来的所有keyword
	public List<SearchRecord> recentKeywords; // 存放的是最近的keyword
	public KeywordSelectListener listener;
	public NBSTraceUnit traceUnit;

	/**
	 * 创建关键字的view
	 */
	private View createKeywordView(String keyword) {
		TextView textView = new TextView(getActivity());
		// The chip's height is fixed at 34dp converted to pixels for the current screen; its width
		// wraps the text.
		textView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtils.dipToPx(getActivity(),
						34.0f)));
		textView.setTextColor(getResources().getColor(R.color.normal_gray));
		textView.setTextSize(16.0f);
		textView.setGravity(Gravity.CENTER);
		textView.setBackgroundResource(R.drawable.mark_bg);
		textView.setText(keyword);
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// The keyword is read back from the tapped view, so the reported value is exactly
				// the chip's label.
				TextView cl = (TextView) v;//将点击的关键字输出
				notifyKeywordSelected(cl.getText().toString());
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		return textView;
	}
	private void addRecentKeywords(List<SearchRecord> keywords) {
		// This also replaces recentKeywords with the full stored list; if getAll returns null, the
		// passed list is left unchanged.
		recentKeywords = historyStore.getAll();
		if (recentKeywords != null) {
			// 最多显示10条最近的关键字
			if (recentKeywords.size() > 10) {
				// subList(0, 10) keeps the first ten of, say, 15 records; which ten count as most
				// recent depends on the order the store returns.
				keywords.addAll(recentKeywords.subList(0, 10));
			} else {
				keywords.addAll(recentKeywords);
			}
		}
	}

	private void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 加载关键字
	 */
	private void loadKeywords() {
		// Both lists are recreated on every load; keywords is the list the delete handler later
		// clears.
		keywords = new ArrayList<SearchRecord>();
		recentKeywords = new ArrayList<SearchRecord>();
		historyStore = SearchHistoryCache.getInstance(getActivity());
		addRecentKeywords(keywords);//将最近的关键字加入到列表中
		for (int i = 0; i < keywords.size(); i++) {
			keywordWrapView.addView(createKeywordView(keywords.get(i).getKeyword()));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onCreateView has already set keywordWrapView by now, and loadKeywords fills it.
		loadKeywords();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// A host that does not implement the interface leaves listener null, and chip taps are
		// then ignored.
		if (activity instanceof KeywordSelectListener) {
			listener = (KeywordSelectListener) activity;
		}
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		switch (v.getId()) {
		// Removes the chips, the in-memory list and the stored history in one step; recentKeywords
		// keeps its records.
		case R.id.iv_delete:
			keywordWrapView.removeAllViews();
			keywords.clear();
			historyStore.clear();
			break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(SearchGroupFragment.class.getName(),
				"com.elnoren.mobile.group.ui.SearchGroupFragment", container);
		View view = inflater.inflate(R.layout.search_group, null);
		keywordWrapView = (WordWrapView) view.findViewById(R.id.view_wordwrap);
		deleteView = (ImageView) view.findViewById(R.id.iv_delete);
		deleteView.setOnClickListener(this);
		NBSFragmentSession.fragmentOnCreateViewEnd(SearchGroupFragment.class.getName(),
				"com.elnoren.mobile.group.ui.SearchGroupFragment");
		return view;
	}
	public void notifyKeywordSelected(String keyword) {
		if (listener != null)
			listener.onKeywordSelected(keyword);
	}

	/**
	 * Linear scan that returns the position of the first record whose keyword equals the argument,
	 * or -1; for [a, b, b] and b it returns 1. The match is exact and case-sensitive.
	 */
	public static int indexOfKeyword(String keyword, List<SearchRecord> list) {
		int index = 0;
		for (SearchRecord record : list) {
			if (record.getKeyword().equals(keyword))
				return index;

			index++;
		}

		return -1;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 记录Fragment页面的启动 
		NBSTraceEngine.startTracingInFragment(SearchGroupFragment.class.getName());
		super.onCreate(savedInstanceState);
		NBSFragmentSession.fragmentOnCreateEnd(SearchGroupFragment.class.getName());
	}
	
	@Override
	public void onStart() {
		NBSFragmentSession.getInstance().fragmentSessionStarted(SearchGroupFragment.class.getName(),
				"com.elnoren.mobile.group.ui.SearchGroupFragment", this);// Fragment页面开始加载可见
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(SearchGroupFragment.class.getName(),
				"com.elnoren.mobile.group.ui.SearchGroupFragment");
	}

	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(SearchGroupFragment.class.getName(),
				"com.elnoren.mobile.group.ui.SearchGroupFragment");
		super.onResume();
		NBSFragmentSession.fragmentSessionResumeEnd(SearchGroupFragment.class.getName(),
				"com.elnoren.mobile.group.ui.SearchGroupFragment");
	}

	@Override
	public void onPause() {
		NBSFragmentSession.getInstance().fragmentSessionPause(SearchGroupFragment.class.getName(), this);// Fragment页面暂停加载可见
		super.onPause();
	}
	
	 @Override
	 public void setUserVisibleHint(boolean isVisibleToUser) {
	     NBSFragmentSession.setUserVisibleHint(isVisibleToUser, SearchGroupFragment.class.getName());
	     super.setUserVisibleHint(isVisibleToUser);
	 }


}
