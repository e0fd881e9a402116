/*
 * Pages a grid of items with pull-to-refresh and load-more at the bottom, on top of a subclass's
 * loadData task. Each task reports back through onPreExecute (new pendingItems buffer and loading
 * flag), onUpdateProgress (buffers one item and hands it to onItemLoaded on the UI thread) and
 * onPostExecute. onPostExecute reads the page numbers from the PageResult, merges the buffer into
 * items and updates the load state. The fields currentPage, pageCount, hasMore, loading,
 * loadingMore and refreshing are shared by these callbacks and by the scroll and refresh handlers.
 * Together they decide which page the next loadData call asks for and whether items are replaced
 * or appended.
 */
package app.fragment.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fragment.LoadSateCallback;
import com.gartetor.widget.PullToRefreshBase;
import com.gartetor.widget.PullToRefreshGridView;
import com.gartetor.widget.PullToRefreshView;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base2.util.StringUtils2;
import app.util2.ToastUtils2;
import app.viewer.LoadStateFragment;
import app.model.PageResult;
import app.task.AsyncCallback;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@NBSInstrumented
public abstract class AbstractRefreshGridFragment<T> extends Fragment implements TextView.OnEditorActionListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, LoadStateFragment.ReloadListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshBase.OnRefreshListener, AsyncCallback {

    // 每页大小
    public static final int PAGE_SIZE = 15;


    public GridView gridView = null;

    /**
     * Set in onAttach and used for network checks, toasts and posting work to the UI thread.
     */
    public Activity activity = null;


    /**
     * Created only by initLoadState, and only while firstLoad is true.
     */
    public LoadSateCallback loadState;

    public NBSTraceUnit traceUnit;

    // 当前页
    public int currentPage = 1;
    // 共几页
    public int pageCount = 0;
    // 是否仍有更多的页
    public boolean hasMore = false;

    // 正在加载
    public boolean loading = false;
    // 是否需要初始化加载状态
    public boolean firstLoad = true;
    // 是否正在刷新
    public AtomicBoolean refreshing = new AtomicBoolean(false);

    /**
     * Footer shown while a load-more request runs, from onPreExecute until onPostExecute.
     */
    public View loadMoreView = null;
    // 是否正在加载更多
    public boolean loadingMore = false;

    public PullToRefreshGridView refreshLayout = null;


    // 显示的项目列表
    public ArrayList<T> items = new ArrayList<T>();

    // 刷新成功/失败
    public final int MSG_FAILED = 1;
    public final int MSG_SUCCESS = 2;

    // 预备道item列表
    public ArrayList<T> pendingItems;


    /**
     * Applies the outcome of a first-page load to the load-state view. Success sets firstLoad back
     * to true, so the next plain first-page result passes through initLoadState and shows a new
     * load-state fragment. Failure picks the retry text, adding a no-network line when offline.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SUCCESS:
                    loadState.loadSuccess(getChildFragmentManager());
                    firstLoad = true;
                    break;
                case MSG_FAILED:
                    if (StringUtils2.isNetworkAvailable(activity)) {
                        loadState.loadFailed(getString(R.string.retry_load), 0);
                    } else {
                        loadState.loadFailed(getString(R.string.message_no_network) + "\n" + getString(R.string.retry_load), 0);
                    }
                    break;
            }
        }
    };


    /**
     * Callers set currentPage before each call: 1 for reload and refresh, and one higher for the
     * next page.
     */
    public abstract void loadData();

    /**
     * Called on the UI thread for each item as it arrives, before onPostExecute adds the batch to
     * items.
     */
    public abstract void onItemLoaded(T item);

    /**
     * 数据加载完毕
     */
    public abstract void notifyDataSetChanged();

    public abstract int getLayoutId();

    private void initLoadState() {
        if (firstLoad) {
            loadState = (LoadSateCallback) LoadStateFragment.show(this, getChildFragmentManager(), R.id.loadStateContainer);
            firstLoad = false;
        }
    }

    /**
     * Does nothing while a request is in flight or when the last result reported no further page.
     * When offline, currentPage is left unchanged and nothing is requested.
     */
    private void loadNextPage() {
        if (loading || !hasMore) {
            return;
        }
        if (StringUtils2.isNetworkAvailable(activity)) {
            currentPage++;
            loadData();
        }
    }

    @Override
    public void onReload() {
        // Starts over from page 1 as a plain load rather than a refresh, so its result goes
        // through the load-state path in onPostExecute.
        pageCount = 0;
        currentPage = 1;
        loadingMore = false;
        refreshing.set(false);
        loadData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initLoadState();

        // When offline, no request is made and the failure state is posted to the view's message
        // queue instead of being applied at once.
        if (StringUtils2.isNetworkAvailable(activity)) {
            loadData();
        } else {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    loadState.loadFailed(getString(R.string.message_no_network)+"\n"+getString(R.string.retry_load), 0);
                }
            });
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.fragment.abstractFragment.AbstractRefreshGridFragment", container);
        View v = inflater.inflate(getLayoutId(), container, false);
        loadMoreView = v.findViewById(R.id.rlWaitMore);
        refreshLayout = (PullToRefreshGridView) v.findViewById(R.id.pull_refresh_grid);
        gridView = (GridView) v.findViewById(R.id.gridview);
        // Item clicks are left to subclasses. Scroll and refresh events from the pull layout drive
        // load-more and refresh.
        gridView.setOnItemClickListener(this);
        refreshLayout.setOnScrollListener(this);
        refreshLayout.setOnRefreshListener(this);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.fragment.abstractFragment.AbstractRefreshGridFragment");
        return v;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if ((actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
            if ((event == null) || (event.getAction() != KeyEvent.ACTION_UP) || (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)) ;
        }
        // Reports every editor action as handled, whatever the action id or event.
        return true;
    }

    @Override
    public void onPostExecute(Object result) {
        // Cleared first so that a later scroll to the bottom can request the next page.
        loading = false;

        if (loadingMore) {
            loadMoreView.setVisibility(View.GONE);
            loadingMore = false;
        }
        if (result != null) {

            PageResult pageResult=(PageResult) result;

            // Example: currentPage 2 with pageCount 5 gives hasMore true, while page 5 of 5 gives
            // false.
            currentPage = pageResult.getCurrentPage();
            pageCount = pageResult.getPageCount();

            if (pageCount > currentPage) {
                hasMore = true;
            } else {
                hasMore = false;
            }
        }

        // A refresh replaces the list with the new page; any other load appends to it. An empty
        // buffer during a refresh shows the no-network toast and keeps the old items.
        if (pendingItems != null && pendingItems.size() > 0) {
            if (refreshing.get()) {
                items.clear();
            }
            items.addAll(pendingItems);
            notifyDataSetChanged();
        } else if (pendingItems != null && pendingItems.size() == 0) {
            if (refreshing.get()) {
                ToastUtils2.showToastMessage(activity, getString(R.string.message_no_network));
            }
        }
        // With the buffer set to null, onUpdateProgress ignores any items reported after
        // completion.
        pendingItems = null;

        boolean success = (result != null);

        // Only a page-1 result outside a refresh updates the load-state view.
        if (currentPage == 1 && !loadingMore && !refreshing.get() ) {
            initLoadState();
            messageHandler.obtainMessage((success) ? MSG_SUCCESS : MSG_FAILED).sendToTarget();
        }

        // A failed load-more steps back a page so the same page is requested again.
        if (!success && currentPage > 1) {
            currentPage--;
        }

        // refreshing is cleared last because the checks above read it to choose between replacing
        // and appending.
        if (refreshing.get()) {
            refreshLayout.onRefreshComplete();
            refreshing.set(false);
        }
    }

    @Override
    public void onPreExecute() {
        // A fresh buffer for each request; onUpdateProgress drops items while it is null.
        pendingItems = new ArrayList<T>();
        loading = true;
        if (loadingMore) {
            loadMoreView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Reaching the last position while the grid is idle asks for the next page. For example,
        // with 30 items the last visible position must be 29.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1)) {
            loadingMore = true;
            loadNextPage();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        loadingMore = false;
        pageCount = 0;
        // Set before loadData so onPostExecute replaces the items and ends the pull animation.
        refreshing.set(true);
        currentPage = 1;
        loadData();
    }

    @Override
    public void onRefresh() {
        loadingMore = false;
        pageCount = 0;
        // Same reset as onHeaderRefresh, for the pull layout's own refresh callback.
        refreshing.set(true);
        currentPage = 1;
        loadData();
    }

    @Override
    public void onUpdateProgress(final Object data) {
        // Items are only buffered here and are merged into items in onPostExecute. onItemLoaded is
        // posted to the UI thread for each one.
        if (data != null && pendingItems != null) {
            pendingItems.add((T) data);
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    onItemLoaded((T) data);
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);

    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.fragment.abstractFragment.AbstractRefreshGridFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.fragment.abstractFragment.AbstractRefreshGridFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.fragment.abstractFragment.AbstractRefreshGridFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.fragment.abstractFragment.AbstractRefreshGridFragment");
    }

}
