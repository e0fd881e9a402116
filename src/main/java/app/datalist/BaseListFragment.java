package app.datalist;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.NoDataTipView;
import com.elnoren.mobile.note.TListData;
import com.gartetor.widget.SwipeListView;
import com.google.gson.reflect.TypeToken;

import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.imaging.GsonProvider;
import app.list.BaseActionFragment;
import app.net.http.HttpHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A list screen: a title bar, a swipe list, a loading view and an empty tip. Subclasses give the
 * adapter over dataList and, for lists read from the server, the item class and the page url;
 * refreshData then loads the first page (a TListData of the item class) into dataList.
 */
public abstract class BaseListFragment<T> extends BaseActionFragment {

    public Activity activity;
    public ListTitleBar titleBar;
    public SwipeListView listView;
    public View loadingView;
    public NoDataTipView emptyView;
    public BaseAdapter listAdapter;
    public LoaderManager loaderManager;
    public Handler handler = new Handler(Looper.getMainLooper());
    public List<T> dataList = new ArrayList<>();
    /** Unit id sent with the page requests; empty when the list has none. */
    public String fid = "";
    /** True once a page was read from the server. */
    public boolean hasLoaded;
    /** Number of the latest first-page request; older answers are dropped. */
    private int requestSeq;
    /** True while the list is the result view of a search screen. */
    public boolean searchMode;
    /** What was typed in the search screen. */
    public String searchKeyword;

    /**
     * The adapter showing dataList.
     */
    public abstract BaseAdapter createAdapter();

    /**
     * The class of the items read from the server, or null when the subclass fills dataList
     * itself.
     */
    public Class<T> getDataClass() {
        return null;
    }

    /**
     * The url of the page at offset, narrowed by search; null when the list is not read from the
     * server.
     */
    public String buildRequestUrl(String search, int offset) {
        return null;
    }

    /**
     * The layout holding viewTitleBar, listView, viewLoading and vg_no_list_tip.
     */
    public int getLayoutId() {
        return R.layout.fragment_base_list;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        titleBar = view.findViewById(R.id.viewTitleBar);
        listView = view.findViewById(R.id.listView);
        loadingView = view.findViewById(R.id.viewLoading);
        emptyView = view.findViewById(R.id.vg_no_list_tip);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!onBackPressed()) {
                    activity.onBackPressed();
                }
            }
        });
        loaderManager = getLoaderManager();
        searchMode = searchCallback != null;
        listAdapter = createAdapter();
        listView.setAdapter(listAdapter);
        refreshData();
    }

    /**
     * Reloads the list from its first page.
     */
    public void refreshData() {
        loadNotices();
    }

    /**
     * Loads the first page into dataList.
     */
    public void loadNotices() {
        final String url = buildRequestUrl(keyword, 0);
        final Class<T> dataClass = getDataClass();
        if (url == null || dataClass == null) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        final int seq = ++requestSeq;
        TaskExecutor.getInstance().submit(new BackgroundTask<List<T>>() {
            @Override
            public List<T> doInBackground() throws Exception {
                String json = HttpHelper.getText(url, null);
                TListData<T> page = GsonProvider.getGson().fromJson(json,
                        TypeToken.getParameterized(TListData.class, dataClass).getType());
                return page == null || page.getList() == null ? new ArrayList<T>() : page.getList();
            }
        }).then(new TaskCallback<List<T>>() {
            @Override
            public void onComplete(List<T> items) {
                if (seq != requestSeq) {
                    return;
                }
                hasLoaded = true;
                loadingView.setVisibility(View.GONE);
                dataList.clear();
                dataList.addAll(items);
                emptyView.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.GONE);
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                if (seq != requestSeq) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * A keyword was picked from the search history: the list is searched with it.
     */
    public String onKeywordSelected(String keyword, int position) {
        setKeyword(keyword);
        return keyword;
    }

    /**
     * Searches the list with keyword.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        this.searchKeyword = keyword;
        refreshData();
    }

    @Override
    public void filterSuggestions(String keyword) {
        setKeyword(keyword);
    }
}
