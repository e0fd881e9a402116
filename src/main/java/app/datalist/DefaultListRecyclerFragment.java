/*
 * Provides a RecyclerView-based list fragment that inflates the recycler loader layout, binds its
 * title bar, list, loading, reload and no-data views, and configures the tip and back button once
 * the activity is created. A SearchCallback, when set, hides the title bar and takes refresh and
 * selection-count events; otherwise the fragment shows the count on its title bar. onAttach,
 * onCreateView and onActivityCreated run in that order, and each relies on what the one before
 * set. Lifecycle overrides bracket their super calls with NBSFragmentSession or NBSTraceEngine
 * calls.
 */
package app.datalist;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.NoDataTipView;
import com.elnoren.mobile.common.TitleBarView;
import com.elnoren.mobile.search.widget.SearchBar;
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

@NBSInstrumented
public class DefaultListRecyclerFragment extends BaseFragment implements SearchBaseView {

    /**
     * Captured in onAttach; null until the fragment is attached.
     */
    public FragmentActivity hostActivity;
    /**
     * Holds the last tag given to filterSuggestions, replacing any earlier one.
     */
    public String fromTag;

    /**
     * titleBar through noDataTip are set by bindViews in onCreateView and are null before it.
     */
    public TitleBarView titleBar;
    public RecyclerView listView;
    public View loadingView;
    public View reloadView;
    public NoDataTipView noDataTip;
    public SearchBar searchBar;

    /**
     * Null when standalone; refreshData, showSelectedCount and onActivityCreated branch on it.
     */
    public SearchCallback callback;

    @Override
    public void setCallback(SearchCallback callback) {
        this.callback = callback;
    }

    /**
     * The casts need a TitleBarView, RecyclerView and NoDataTipView at these ids, or a
     * ClassCastException is thrown.
     */
    public void bindViews(View rootView) {
        titleBar = (TitleBarView) ViewUtils.findView(rootView, R.id.viewTitleBar);
        listView = (RecyclerView) ViewUtils.findView(rootView, R.id.listView);
        loadingView = ViewUtils.findView(rootView, R.id.viewLoading);
        reloadView = ViewUtils.findView(rootView, R.id.viewReload);
        noDataTip = (NoDataTipView) ViewUtils.findView(rootView, R.id.vg_no_list_tip);
    }


    /**
     * Subclasses may override this to use another layout, which must keep the ids bindViews looks
     * up.
     */
    public int getLayoutId() {
        return R.layout.fragment_data_list_recycler_loader;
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
                // Passes the press to the host activity so the button closes the screen.
                getActivity().onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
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
        // The begin and end calls bracket inflation and binding, each passing the class name and a
        // fixed name string that onResume and onStart also pass.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),"com.elnoren.mobile.common.DefaultListRecyclerFragment", container);
        // bindViews runs right after inflation so every view field is set before onActivityCreated
        // reads it.
        View rootView = inflater.inflate(getLayoutId(), null);
        bindViews(rootView);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),"com.elnoren.mobile.common.DefaultListRecyclerFragment");
        return rootView;
    }

    @Override
    public void showSearchHistory() {


    }

    @Override
    public boolean onBackPressed() {

        return false;
    }

    /**
     * With a callback, the count goes to onSearchTypeChanged instead of being shown.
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
	 	// Unlike the other hooks, pause is reported only once, before super.onPause.
	 	NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(),this);
	 	super.onPause();
	}
  @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),"com.elnoren.mobile.common.DefaultListRecyclerFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),"com.elnoren.mobile.common.DefaultListRecyclerFragment");
    }
   
	@Override
	public void onStart(){
				NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.common.DefaultListRecyclerFragment", this);
		super.onStart();
	 	NBSFragmentSession.fragmentStartEnd(getClass().getName(),"com.elnoren.mobile.common.DefaultListRecyclerFragment");
	}

	 @Override
	 public void setUserVisibleHint(boolean isVisibleToUser){
		 NBSFragmentSession.setUserVisibleHint(isVisibleToUser,getClass().getName());
		 super.setUserVisibleHint(isVisibleToUser);
	 }

  }
