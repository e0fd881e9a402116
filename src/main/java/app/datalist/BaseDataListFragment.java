package app.datalist;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.NoDataTipView;
import com.gartetor.loader.DataListLoader;
import com.gartetor.to.TDataList;

import app.base.BaseFragment;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of T loaded page by page from the address buildUrl gives: each page's rows are added to
 * groups and shown through the adapter createAdapter makes; the next page is asked for when the
 * last row shows. An empty first page shows tipView and calls onLoadEmpty.
 */
public abstract class BaseDataListFragment<T> extends BaseFragment implements LoaderManager.LoaderCallbacks<TDataList<T>> {

    public static final int PAGE_SIZE = 20;
    public static final int LIST_LOADER_ID = 1;

    public Activity activity;
    public LoaderManager loaderManager;
    public List<T> groups = new ArrayList<>();
    public BaseAdapter adapter;
    public ListView listView;
    public View loadingView;
    public View emptyView;
    public NoDataTipView tipView;
    public int pageNum = 1;
    public int allCount;
    public boolean loading;

    public abstract Class<T> getDataClass();

    public abstract BaseAdapter createAdapter();

    public abstract String buildUrl(int pageNum, int pageSize);

    /**
     * Called when the first page has no rows.
     */
    public void onLoadEmpty() {
        tipView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_data_list, container, false);
        listView = view.findViewById(R.id.lv_data_list);
        loadingView = view.findViewById(R.id.pb_data_list);
        emptyView = view.findViewById(R.id.view_data_list_busy);
        tipView = view.findViewById(R.id.tip_data_list);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loaderManager = getLoaderManager();
        adapter = createAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && !loading && groups.size() < allCount) {
                    loadPage();
                }
            }
        });
        loadPage();
    }

    public void loadPage() {
        loading = true;
        tipView.setVisibility(View.GONE);
        if (groups.isEmpty()) {
            loadingView.setVisibility(View.VISIBLE);
        }
        Bundle args = new Bundle();
        args.putString("apiUrl", buildUrl(pageNum, PAGE_SIZE));
        loaderManager.destroyLoader(LIST_LOADER_ID);
        loaderManager.initLoader(LIST_LOADER_ID, args, this);
    }

    @Override
    public Loader<TDataList<T>> onCreateLoader(int id, Bundle args) {
        return new DataListLoader<>(activity, args, getDataClass(), false);
    }

    @Override
    public void onLoadFinished(Loader<TDataList<T>> loader, TDataList<T> result) {
        loaderManager.destroyLoader(LIST_LOADER_ID);
        loading = false;
        loadingView.setVisibility(View.GONE);
        if (result != null && result.getResult() == 1) {
            if (result.getData() != null) {
                allCount = result.getData().getAllCount();
                if (result.getData().getList() != null) {
                    groups.addAll(result.getData().getList());
                }
            }
            pageNum++;
            // a page with fewer rows than the total promises ends the paging
            if (result.getData() == null || result.getData().getList() == null || result.getData().getList().isEmpty()) {
                allCount = groups.size();
            }
            adapter.notifyDataSetChanged();
            if (groups.isEmpty()) {
                onLoadEmpty();
            }
        } else {
            allCount = groups.size();
            String errorMsg = result == null ? null : result.getErrorMsg();
            ToastUtils2.showToast(activity, StringUtils3.isEmpty(errorMsg) ? getString(R.string.notes5_common_log_load_failed) : errorMsg);
            if (groups.isEmpty()) {
                onLoadEmpty();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<TDataList<T>> loader) {
    }
}
