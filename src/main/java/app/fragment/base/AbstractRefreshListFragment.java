/*
 * Base for a paged list with pull-to-refresh. Subclasses supply the layout, the adapter and
 * loadData, and their loader reports back through the AsyncCallback methods. onPreExecute opens a
 * fresh pendingData buffer, onUpdateProgress appends each item and shows it on the UI thread, and
 * onPostExecute merges the buffer into dataList and updates the paging counters. Page 1 loads
 * start from onActivityCreated, onRefresh or onReload, and later pages start from
 * onScrollStateChanged once the list reaches its end. A plain first-page outcome goes through
 * handler to the load-state callback, and dataList with its counters is carried across recreation
 * by onSaveInstanceState.
 */
package app.fragment.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fragment.LoadSateCallback;
import com.gartetor.widget.PullToRefreshListView;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util2.ToastUtils2;
import app.util2.Logger2;
import app.base2.util.StringUtils2;
import app.viewer.LoadStateFragment;
import app.main.data.model.PageResult;
import app.common.task.AsyncCallback;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@NBSInstrumented
public abstract class AbstractRefreshListFragment<T extends Parcelable>
        extends
            Fragment
        implements
            TextView.OnEditorActionListener,
            AdapterView.OnItemClickListener,
            AbsListView.OnScrollListener,
            LoadStateFragment.ReloadListener,
            AsyncCallback,
            PullToRefreshListView.OnRefreshListener {
    public final static String TAG = AbstractRefreshListFragment.class.getSimpleName();

    /**
     * Used only as the load-more threshold: a list holding fewer items than this never asks for
     * another page. It is not passed to loadData here.
     */
    public static final int PAGE_SIZE = 20;
    public PullToRefreshListView listView = null;
    public BaseAdapter adapter;
    public Activity activity = null;
    /**
     * One-based page being loaded or last loaded. It is incremented before a load-more and
     * decremented again when that load returns a null result.
     */
    public int pageIndex = 1;
    /**
     * Set from the last non-null PageResult, and reset to 0 by onRefresh and onReload.
     */
    public int totalPages = 0;
    /**
     * True while totalPages exceeds pageIndex after the last non-null result. While it is false,
     * loadMore only removes the footer.
     */
    public boolean hasMore = false;
    /**
     * True between onPreExecute and onPostExecute, so scroll events do not start a second page
     * load while one is running.
     */
    public boolean loading = false;

    public LoadSateCallback loadStateCallback;
    /**
     * Lets initLoadState show the load-state fragment only once. A successful first-page message
     * in handler sets it back to true.
     */
    public boolean needLoadState = true;

    /**
     * True only during a pull-to-refresh cycle. onPostExecute then replaces dataList instead of
     * appending, skips the load-state report and ends the refresh indicator.
     */
    public AtomicBoolean refreshing = new AtomicBoolean(false);
    /**
     * Set when a scroll adds the load-more footer. onPreExecute makes the footer visible, and
     * hideFooter removes it and clears this flag.
     */
    public boolean footerShown = false;
    public View footerView;

    public ArrayList<T> dataList = new ArrayList<T>();

    /**
     * Buffer for the load in progress. It is created in onPreExecute and set back to null at the
     * end of onPostExecute, and onUpdateProgress drops items while it is null.
     */
    public ArrayList<T> pendingData;
    public final int MSG_FAILED = 1;
    public final int MSG_SUCCESS = 2;
    /**
     * Bound to the Looper of the thread that constructs the fragment; it turns first-page outcomes
     * into load-state calls. On failure while online, msg.obj (the subclass's empty-list text)
     * replaces the default retry text when it is set.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (what == MSG_SUCCESS) {
                loadStateCallback.loadSuccess(getChildFragmentManager());
                needLoadState = true;
            } else if (what == MSG_FAILED) {
                if (StringUtils2.isNetworkAvailable(activity)) {
                    loadStateCallback.loadFailed(msg.obj != null ? (String) msg.obj : getString(R.string.retry_load), 0);
                } else {
                    // Offline, the no-network text is shown whatever msg.obj holds.
                    loadStateCallback.loadFailed(getString(R.string.message_no_network) + "\n" + getString(R.string.retry_load), 0);
                }
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(AbstractRefreshListFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(AbstractRefreshListFragment.class.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                                                        ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(AbstractRefreshListFragment.class.getName(), "com.elnoren.mobile.fragment.abstractFragment.AbstractRefreshListFragment", container);
        // The subclass layout must contain a PullToRefreshListView with id pull_refresh_list. The
        // footer uses listView only for layout params, and it stays detached and GONE until
        // addFooter runs.
        View view = inflater.inflate(getLayoutId(), container, false);
        listView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        footerView = (View) inflater.inflate(R.layout.listview_footer_more, listView, false);
        footerView.setVisibility(View.GONE);
        listView.init();
        // The adapter is normally an ItemAdapter, so it reads dataList directly, and onPostExecute
        // only has to notify it.
        adapter = createAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        listView.setOnRefreshListener(this);
        NBSFragmentSession.fragmentOnCreateViewEnd(AbstractRefreshListFragment.class.getName(), "com.elnoren.mobile.fragment.abstractFragment.AbstractRefreshListFragment");
        return view;
    }

    public abstract int getLayoutId();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Saved items rebuild the list and its paging counters with no network load. When nothing
        // was saved (first start, or an empty list at save time, since onSaveInstanceState then
        // writes no keys), the fresh-start path below runs.
        if (savedInstanceState != null) {
            ArrayList<T> data = (ArrayList<T>)savedInstanceState.getParcelableArrayList("data");
            if (data != null) {
                data = (ArrayList<T>)savedInstanceState.getParcelableArrayList("data");
                dataList.addAll(data);
                pageIndex = savedInstanceState.getInt("pageIndex", pageIndex);
                totalPages = savedInstanceState.getInt("totalPages", totalPages);
                hasMore = savedInstanceState.getBoolean("hasMore", hasMore);
            }else{
                // The callback must exist before loadData, because handler and the no-network
                // report both call loadStateCallback.
                initLoadState();
                if(StringUtils2.isNetworkAvailable(activity)){
                    loadData();
                }else{
                    // Posted so that the no-network report runs on a later turn of the UI queue,
                    // not inside onActivityCreated itself.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            loadStateCallback.loadFailed(
                                    getString(R.string.message_no_network)+"\n"+getString(R.string.retry_load), 0);

                        }
                    });
                }
            }
        } else {
            initLoadState();
            if(StringUtils2.isNetworkAvailable(activity)){
                loadData();
            }else{
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        loadStateCallback.loadFailed(
                                getString(R.string.message_no_network)+"\n"+getString(R.string.retry_load), 0);

                    }
                });
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // For example, with PAGE_SIZE 20 a first page that returned 15 items never triggers
        // load-more, even at the bottom.
        boolean canLoadMore = dataList.size() >= PAGE_SIZE;
        // ListView counts include header and footer views. With 1 header, 20 items and no footer
        // the count is 21, so the test passes once position 20, the last item, is visible.
        boolean scrollToEnd = view.getLastVisiblePosition() >= view.getCount() - listView.getFooterViewsCount()
                - listView.getHeaderViewsCount();
        if (scrollToEnd && canLoadMore) {
            footerShown = true;
            // The footer is added before loadMore, so that onPreExecute can make it visible for
            // the new load.
            addFooter();
            loadMore();
        }
    }

    private void addFooter() {
        // Keeps at most one footer attached, since a scroll state change can happen many times at
        // the list end.
        if (listView.getFooterViewsCount() < 1) {
            listView.addFooterView(footerView);
        }
    }

    private void loadMore() {
        // Offline, only a toast is shown and the just-added footer stays attached but hidden. With
        // no further page, the footer is removed again.
        if (!loading) {
            if (StringUtils2.isNetworkAvailable(activity)) {
                if (hasMore) {
                    // Incremented before loadData so the subclass requests the next page.
                    // onPostExecute rolls it back if the result is null.
                    pageIndex++;
                    loadData();
                } else {
                    hideFooter();
                }
            } else {
                ToastUtils2.showNoNetwork(activity);
            }
        }
    }

    private void hideFooter() {
        // Only a footer recorded by a scroll is removed here.
        if (footerShown) {
            footerView.setVisibility(View.GONE);
            listView.removeFooterView(footerView);
            footerShown = false;
        }
    }

    @Override
    public void onRefresh() {
        // Restarts at page 1 with refreshing set. The old list stays visible until the new result
        // arrives, and no load-state view is shown.
        footerShown = false;
        totalPages = 0;
        refreshing.set(true);
        pageIndex = 1;
        loadData();
    }

    @Override
    public void onReload() {
        totalPages = 0;
        pageIndex = 1;
        footerShown = false;
        refreshing.set(false);
        loadStateCallback.loading(null, getLoadingStyle());
        loadData();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_SEARCH
                && actionId != EditorInfo.IME_ACTION_DONE
                && actionId != EditorInfo.IME_ACTION_NEXT
                && event != null && event.getAction() == KeyEvent.ACTION_UP) {
            event.getKeyCode();
        }
        // Every editor action is reported as handled.
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is kept for network checks, toasts and runOnUiThread. It is set here,
        // before onActivityCreated first uses it.
        this.activity = activity;
    }

    @Override
    public void onPreExecute() {
        // A new buffer per load; the previous load's items were already merged into dataList in
        // onPostExecute.
        pendingData = new ArrayList<T>();
        loading = true;
        if (footerShown) {
            footerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onUpdateProgress(final Object paramObject) {
        // Null items, and items arriving when no load is open, are dropped.
        if (paramObject == null || pendingData == null)
            return;
        final T jsonObject = (T)paramObject;
        pendingData.add(jsonObject);
        // runOnUiThread runs at once on the UI thread and posts otherwise, so showItem always
        // draws on the UI thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                showItem(jsonObject);
            }
        });
    }

    /**
     * Per-item display hook, called on the UI thread for each streamed item before onPostExecute
     * adds the buffer to dataList.
     */
    public abstract void showItem(T paramJSONObject);

    @Override
    public void onPostExecute(Object result) {
        loading = false;
        hideFooter();
        // Only a first-page load that is not a pull-to-refresh reports to the load-state view.
        // hideFooter has just cleared footerShown, so that part of the test always passes here.
        if (pageIndex == 1 && !refreshing.get() && !footerShown) {
            // Success needs a non-null result and at least one streamed item. For example, a
            // non-null result with zero items sends MSG_FAILED carrying getEmptyMessage().
            boolean hasData = result != null && pendingData != null && pendingData.size() > 0;   //加载数据是否成功
            int successCode = hasData ? MSG_SUCCESS : MSG_FAILED;
            Message msg = handler.obtainMessage();
            msg.what = successCode;
            if(pendingData != null && pendingData.size() == 0){
                msg.obj = getEmptyMessage();
            }
            msg.sendToTarget();
        }
        if (result != null) {
            // A non-null result must be a PageResult. For example, totalPages 3 keeps hasMore at
            // pageIndex 2, while at pageIndex 3 the footer is removed and paging stops.
            PageResult pageResult = (PageResult) result;
            totalPages = pageResult.getTotalPages();
            if (totalPages > pageIndex) {
                hasMore = true;
            } else {
                listView.removeFooterView(footerView);
                hasMore = false;
            }
        } else if (pageIndex > 1) {
            // A failed load-more returns to the previous page, so the next scroll to the end asks
            // for the same page again.
            pageIndex--;
        }

        // Offline, a toast is shown and even a refresh keeps the old list. Online, a refresh
        // clears dataList and calls onDataReset before the new items are appended.
        boolean hasError = !StringUtils2.isNetworkConnected(activity) && !StringUtils2.isNetworkAvailable(activity) ;
        if (hasError) {
            ToastUtils2.showText(activity, getString(R.string.message_no_network));
        } else if (refreshing.get()) {
            dataList.clear();
            onDataReset();
        }
        if (pendingData != null && pendingData.size() > 0) {
            dataList.addAll(pendingData);
            adapter.notifyDataSetChanged();
        }

        // Nulling the buffer closes it, so late progress items are ignored.
        pendingData = null;
        if (refreshing.get()) {
            // The refresh indicator is ended only after the refreshing checks above have used the
            // flag.
            listView.onRefreshComplete();
            refreshing.set(false);
        }
        onLoadFinished();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty list writes nothing, so after recreation the fragment loads from the network
        // again.
        if (dataList != null && dataList.size() > 0) {
            Logger2.d(TAG, "onSaveInstanceState");
            outState.putParcelableArrayList("data", dataList);
            outState.putInt("pageIndex", pageIndex);
            outState.putInt("totalPages", totalPages);
            outState.putBoolean("hasMore", hasMore);
        }
    }

    // 加载数据
    public abstract void loadData();

    // 刷新数据
    public void onDataReset() {
        // Runs only after an online pull-to-refresh result, just after dataList is cleared and
        // before the new items are added.
        ;
    }

    // 加载结束
    public void onLoadFinished() {
        // Runs at the end of every onPostExecute, whether the load succeeded or failed.
        ;
    }

    /**
     * Text the load-state view shows when a first-page load returns no items. When it returns
     * null, the default retry text is used.
     */
    public String getEmptyMessage() {
        return null;
    }

    /**
     * Must return an ItemAdapter, whose count and items come from dataList.
     */
    public abstract AbstractRefreshListFragment<T>.ItemAdapter createAdapter();

    /**
     * Passed to the load-state callback when onReload shows its loading indicator.
     */
    public abstract int getLoadingStyle();

    private void initLoadState() {
        if (needLoadState) {
            // The layout must contain a container with id loadStateContainer, and the returned
            // fragment must implement LoadSateCallback for this cast.
            loadStateCallback = (LoadSateCallback) LoadStateFragment.show(this,getChildFragmentManager(), R.id.loadStateContainer);
            needLoadState = false;
        }
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(AbstractRefreshListFragment.class.getName(), "com.elnoren.mobile.fragment.abstractFragment.AbstractRefreshListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(AbstractRefreshListFragment.class.getName(), "com.elnoren.mobile.fragment.abstractFragment.AbstractRefreshListFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(AbstractRefreshListFragment.class.getName(), "com.elnoren.mobile.fragment.abstractFragment.AbstractRefreshListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(AbstractRefreshListFragment.class.getName(), "com.elnoren.mobile.fragment.abstractFragment.AbstractRefreshListFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(AbstractRefreshListFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, AbstractRefreshListFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }


    /**
     * An inner class, so getCount and getItem read the enclosing fragment's dataList. Subclasses
     * still implement getItemId and getView.
     */
    public abstract class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }
    }
    public NBSTraceUnit _nbs_trace;

}
