/*
 * Provides a list screen fragment that inflates a loader layout, binds its title bar, swipe list,
 * loading, reload and no-data views, and configures them once the activity is created. With a
 * SearchCallback set, the title bar is hidden and refresh and selection-count events go to the
 * callback; without one, the fragment shows the count itself. The lifecycle fixes the call order:
 * onAttach stores the host activity, onCreateView binds the views, and onActivityCreated and
 * addSearchBar read them. Each lifecycle override brackets its super call with NBSFragmentSession
 * or NBSTraceEngine calls.
 */
package app.datalist;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.common.NoDataTipView;
import com.elnoren.mobile.common.TitleBarView;
import com.elnoren.mobile.search.widget.SearchBar;
import com.gartetor.R;
import com.gartetor.widget.SearchListView;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BaseFragment;
import app.image3.ActionViewUtils;
import app.search.history.SearchBaseView;
import app.search.history.SearchCallback;
import app.swipeback.view.ViewUtils;

@Deprecated
@NBSInstrumented
public class DefaultListFragment extends BaseFragment implements SearchBaseView {

    /**
     * filterSuggestions writes this and fromTagValue together, so both always hold the same tag.
     */
    @Deprecated
    public String fromTag;
    /**
     * Set in onAttach and null before it; addSearchBar inflates its bar from this activity.
     */
    public FragmentActivity hostActivity;
    public String fromTagValue;

    /**
     * titleBar through noDataTip are filled by bindViews in onCreateView and stay null until then;
     * searchBar is set only by addSearchBar.
     */
    public TitleBarView titleBar;
    public SwipeListView listView;
    public View loadingView;
    public View reloadView;
    public NoDataTipView noDataTip;
    public SearchBar searchBar;

    public SearchCallback callback;
    @Override
    public void setCallback(SearchCallback callback){
        this.callback = callback;
    }

    /**
     * The casts require a TitleBarView, SwipeListView and NoDataTipView at these ids in the layout
     * from getLayoutId, or a ClassCastException is thrown.
     */
    public void bindViews(View rootView) {
        titleBar = (TitleBarView) ViewUtils.findView(rootView, R.id.viewTitleBar);
        listView = (SwipeListView) ViewUtils.findView(rootView, R.id.listView);
        loadingView = ViewUtils.findView(rootView, R.id.viewLoading);
        reloadView = ViewUtils.findView(rootView, R.id.viewReload);
        noDataTip = (NoDataTipView) ViewUtils.findView(rootView, R.id.vg_no_list_tip);
    }

    public void addDefaultSearchBar() {
        addSearchBar(false);
    }

    /**
     * Subclasses may override this to use another layout, which must keep the ids bindViews looks
     * up.
     */
    public int getLayoutId() {
        return R.layout.fragment_data_list_loader;
    }

    /**
     * 重新加载数据
     */
    public void refreshData() {
        // Without a callback nothing is reloaded here; the method only reports the finished search
        // to the callback.
        if(callback!=null){
            callback.onSearchFinished();
        }
    }

    @Override
    public void filterSuggestions(String tag) {
        fromTag = tag;
        fromTagValue = fromTag;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These fields were bound in onCreateView, which the framework runs before
        // onActivityCreated.
        noDataTip.reset();
        noDataTip.setTipText(getString(R.string.has_no_data));
        titleBar.backButton.setVisibility(View.VISIBLE);
        titleBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // getActivity() returns null once the fragment is detached, so the check stops a
                // late click from throwing.
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        listView.setup();
        // This is the only place callback decides the title bar's visibility, so a callback set
        // after onActivityCreated leaves the bar visible.
        if (callback!=null) {
            titleBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),"com.elnoren.mobile.common.DefaultListFragment", container);
        // bindViews runs right after inflation so every view field is set before onActivityCreated
        // reads it.
        View rootView = inflater.inflate(getLayoutId(), null);
        bindViews(rootView);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),"com.elnoren.mobile.common.DefaultListFragment");
        return rootView;
    }

    public void addSearchBar(boolean useSearchList) {
        // Needs hostActivity from onAttach and listView from bindViews; each call inflates a new
        // bar and replaces searchBar.
        searchBar = (SearchBar) LayoutInflater.from(hostActivity).inflate(R.layout.search_bar_normal, null);
        // Example: addSearchBar(true) with a plain SwipeListView fails the instanceof test and
        // still adds the bar as a header; only a SearchListView receives it through setSearchBar.
        if (useSearchList && listView instanceof SearchListView) {
            ((SearchListView) listView).setSearchBar(searchBar);
        } else {
            listView.addHeaderView(searchBar);
        }
    }

    @Override
    public void showSearchHistory() {


    }

    @Override
    public boolean onBackPressed() {

        return false;
    }

    /**
     * With a callback the count goes to onSearchTypeChanged and nothing is shown here.
     */
    public void showSelectedCount(int count) {
        if (callback!=null) {
            callback.onSearchTypeChanged(count);
        } else {
            ActionViewUtils.show(getActivity(),titleBar.actionAnchor, count);
        }
    }
    public NBSTraceUnit _nbs_trace;//NBSInit

	@Override
	public void onCreate(Bundle savedInstanceState){
		// Tracing starts before super.onCreate so the super call falls inside it; the create end
		// is reported afterward.
		NBSTraceEngine.startTracingInFragment(getClass().getName());
		 super.onCreate(savedInstanceState);
		NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
	}

	 @Override
	 public void onPause(){
		 // Pause is reported once, before super.onPause, while the resume and start hooks report a
		 // begin before super and an end after it.
		 NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(),this);
		 super.onPause();
	 }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),"com.elnoren.mobile.common.DefaultListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),"com.elnoren.mobile.common.DefaultListFragment");
    }
    
	 @Override
	 public void onStart(){
				NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.common.DefaultListFragment", this);
		    super.onStart();
	 	NBSFragmentSession.fragmentStartEnd(getClass().getName(),"com.elnoren.mobile.common.DefaultListFragment");
	 }

	 @Override
	 public void setUserVisibleHint(boolean isVisibleToUser){
		 NBSFragmentSession.setUserVisibleHint(isVisibleToUser,getClass().getName());
		 super.setUserVisibleHint(isVisibleToUser);
	 }

  }
