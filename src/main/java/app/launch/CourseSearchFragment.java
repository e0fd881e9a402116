/*
 * Runs a search box whose panel below switches between a suggestion fragment and a search-history
 * fragment, both in the same container, and records chosen keywords as history. Every text change
 * goes through onKeywordChanged, which shows CourseSuggestFragment and, when the trimmed text is
 * empty, puts the history fragment back. Submitting from the keyboard, onKeywordSelected and
 * picking a suggestion all end in saveHistory. saveHistory updates the in-memory histories list
 * and SearchHistoryDao together, then asks the history fragment to redraw its tags.
 * initResultFragment must run before saveHistory, because it creates histories, the store and
 * resultFragment.
 */
package app.launch;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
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
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BaseFragment;
import app.search.history.SearchHistoryItem;
import app.search.history.db.SearchHistoryDao;
import app.search.ui.SearchHistoryFragment;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class CourseSearchFragment  extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener, SearchHistoryFragment.HistoryKeywordListener, CourseSuggestFragment.OnSuggestionSelectedListener{



    public Button backButton;

    public ImageView clearButton;
    public Button leftButton;

    public TextView titleText;

    public View headerView;

    public View titleBar;


    public EditText searchEdit;
    /**
     * This type filters the history query, is stamped on every new history item, and is passed to
     * the history fragment as "searchType".
     */
    public int searchType = 28;


    /**
     * In-memory copy of the stored history for searchType, with new keywords inserted at index 0.
     * saveHistory keeps it in step with searchHistoryStore.
     */
    public List<SearchHistoryItem> histories ;

    public SearchHistoryDao searchHistoryStore;

    public SearchHistoryFragment resultFragment;
    public CourseSuggestFragment suggestFragment;

    public NBSTraceUnit traceUnit;



    public static CourseSearchFragment newInstance(Bundle bundle) {
        CourseSearchFragment fragment = new CourseSearchFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Needs an attached activity, because getActivity() is used directly to reach the input method
     * service.
     */
    private void  hideKeyboard(View v){
        InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),0);
    }




    private void initView(View view) {
        headerView = view.findViewById(R.id.headerView);

        titleBar = view.findViewById(R.id.titleBar);
        // The title bar starts hidden; onCreateView may show it again from the showToolBar
        // argument.
        titleBar.setVisibility(View.GONE);
        titleText = titleBar.findViewById(com.elnoren.ocr.R.id.tvTitle);
        backButton = view.findViewById(R.id.btnBack);
        leftButton = view.findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        clearButton = view.findViewById(R.id.iv_clear);
        clearButton.setOnClickListener(this);
        searchEdit = view.findViewById(R.id.edit_keyword);
        searchEdit.setHint(R.string.knowledge_search);
        searchEdit.setOnEditorActionListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This fires on every change, including the setText calls in onKeywordSelected,
                // onCreateView and the clear button, so those also refresh the suggestions.
                onKeywordChanged(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Visibility follows the raw text, while onTextChanged passes trimmed text on.
                if(StringUtils3.isEmpty(s.toString())) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    private void initResultFragment() {
        // The history state is built only once. Later calls only re-add the existing fragment if
        // something else has replaced it in the container.
        if(resultFragment == null) {
            histories = new ArrayList<>();
            searchHistoryStore = SearchHistoryDao.getInstance(getActivity());
            // Only items of this searchType are loaded. A null result leaves histories empty
            // rather than null.
            List<SearchHistoryItem> items = searchHistoryStore.queryHistory(searchType);
            if(items != null) {
                histories.addAll(items);
            }
            resultFragment = new SearchHistoryFragment();
            // The Bundle object this fragment holds as its arguments is handed to the history
            // fragment after searchType is put into it, so both fragments share its entries.
            Bundle bundle = getArguments();
            if(bundle ==null){
                bundle = new Bundle();
            }
            bundle.putInt("searchType",searchType);
            resultFragment.setArguments(bundle);
            resultFragment.setListener(this);
        }
        if(!resultFragment.isAdded()) {
            // commitAllowingStateLoss lets the swap go ahead even after the activity saved its
            // state, and the swap is not restored with that state.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_search,resultFragment).commitAllowingStateLoss();
        }

    }

    @Override
    public void onKeywordSelected(String keyword) {
        // History is saved first. setText then triggers onKeywordChanged, which switches the panel
        // to suggestions for this keyword.
        saveHistory(keyword);
        searchEdit.setText(keyword);
        searchEdit.setSelection(keyword.length());
        hideKeyboard(searchEdit);

    }

    /**
     * The suggestion fragment is created once from this fragment's arguments and then reused. Each
     * call puts it back into the container if the history fragment had replaced it.
     */
    public void onKeywordChanged(String keyword){
        if(suggestFragment == null){
            suggestFragment = CourseSuggestFragment.newInstance(getArguments());
            suggestFragment.setListener(this);
        }
        if(!suggestFragment.isAdded()){
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_search, suggestFragment).commitAllowingStateLoss();
        }
        // an empty keyword brings the search history back
        if(StringUtils3.isEmpty(keyword)){
            suggestFragment.setKeyword(keyword);
            suggestFragment.refresh();
            // This runs after the suggestion fragment was placed, so the history fragment replaces
            // it in the shared container and an empty box shows history.
            initResultFragment();
        }else {
            suggestFragment.setKeyword(keyword);
            suggestFragment.refresh();
        }
    }

    @Override
    public void onSuggestionSelected(String key) {
        // Only records the keyword; the text in the search box is left unchanged.
        saveHistory(key);
    }

    /**
     * Linear scan using exact, case-sensitive equals. It returns the first matching position or
     * -1; for example, "math" in [physics, math] gives 1.
     */
    public static int indexOfHistory(String keyword, List<SearchHistoryItem> items) {
        int i = 0;
        for (SearchHistoryItem item: items) {
            if(item.getKeyword().equals(keyword)) {
                return i;
            }
            i++;
        }

        return -1;
    }

    public void saveHistory(String keyword) {
        int index = indexOfHistory(keyword, histories);
        // A match has its count raised (for example, 3 becomes 4) and its time refreshed, then
        // that row is updated in the store. Its position in the list does not change.
        if(index > -1 && index < histories.size()) {
            SearchHistoryItem item = histories.get(index);
            if(item != null) {
                item.setCount(item.getCount() + 1);
                item.setSearchTime(System.currentTimeMillis());
                searchHistoryStore.update(item);
            }
        }
        else {
            SearchHistoryItem item = new SearchHistoryItem();
            item.setCount(1);
            item.setSearchTime(System.currentTimeMillis());
            item.setKeyword(keyword);
            item.setType(searchType);
            // A new keyword goes to the front of the list and into the store with count 1.
            histories.add(0, item);
            searchHistoryStore.insert(item);

        }
        // resultFragment is set by initResultFragment during onCreateView, before any text change
        // or key event can reach this point.
        resultFragment.refreshHistoryTags();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Search, Done and Next actions and a released Enter key all count as submit. Because &&
        // binds tighter than ||, the event checks apply only to the Enter case.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_NEXT
                || event != null && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            hideKeyboard(searchEdit);
            // The untrimmed text is submitted and saved, so "math " and "math" end up as separate
            // history entries.
            String keyword = searchEdit.getText().toString();
            if(!StringUtils3.isEmpty(keyword)) {
                onKeywordSelected(keyword);
            }

        }


        // Returns true for every action, so the editor's default handling of the action never
        // runs.
        return true;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()){
            case R.id.btnBack:
                // The back and left buttons behave the same: hide the keyboard, then hand off to
                // the activity's back handling.
                hideKeyboard(searchEdit);
                getActivity().onBackPressed();
                break;
            case R.id.btnLeft:
                hideKeyboard(searchEdit);
                getActivity().onBackPressed();
                break;
            case R.id.iv_clear:
                // Clearing the text triggers onKeywordChanged with an empty string, which brings
                // back history and hides this button.
                searchEdit.setText("");
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(CourseSearchFragment.class.getName(), "com.elnoren.mobile.resource.MyCourseSearchFragment", container);

        // Inflated with a null parent, so layout params from the container are not applied to the
        // root view.
        View view=inflater.inflate(R.layout.fragment_search,null);
        Bundle bundle=getArguments();

        initView(view);
        // History is set up before the key argument is written into the box, so the resulting text
        // change finds resultFragment ready.
        initResultFragment();
        if(bundle!=null){
            // Without arguments, this block is skipped and the title bar stays hidden as initView
            // left it.
            String key= (String) bundle.get("key");
            int showToolBar=bundle.getInt("showToolBar", 0);
            int showSearchView=bundle.getInt("showSearchView", 0);

            if(showToolBar==1) {
                titleBar.setVisibility(View.VISIBLE);
                titleText.setText("我的课程");
            }else {
                titleBar.setVisibility(View.GONE);
            }
            if(showSearchView==1) {
                // showSearchView equal to 1 hides the header; any other value, including a missing
                // one, shows it.
                headerView.setVisibility(View.GONE);
            }else {
                headerView.setVisibility(View.VISIBLE);
            }

            // Filling in the key runs the text watcher, so a non-empty key opens suggestions right
            // away.
            searchEdit.setText(key);
            searchEdit.setSelection(searchEdit.length());
        }


        NBSFragmentSession.fragmentOnCreateViewEnd(CourseSearchFragment.class.getName(), "com.elnoren.mobile.resource.MyCourseSearchFragment");
        return view;
    }

    /**
     * Each lifecycle override from here on wraps the super call in instrumentation session reports
     * and adds no behaviour of its own.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(CourseSearchFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(CourseSearchFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(CourseSearchFragment.class.getName(), CourseSearchFragment.this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(CourseSearchFragment.class.getName(), "com.elnoren.mobile.resource.MyCourseSearchFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(CourseSearchFragment.class.getName(), "com.elnoren.mobile.resource.MyCourseSearchFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(CourseSearchFragment.class.getName(), "com.elnoren.mobile.resource.MyCourseSearchFragment", CourseSearchFragment.this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(CourseSearchFragment.class.getName(), "com.elnoren.mobile.resource.MyCourseSearchFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, CourseSearchFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
