package app.core.mobile.datalist;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.note.TListData;
import com.google.gson.reflect.TypeToken;

import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.datalist.BaseListFragment;
import app.imaging.GsonProvider;
import app.net.http.HttpHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A server list with a header line above the rows. The first page (a TListData of getItemClass)
 * comes from buildUrl; its allCount becomes totalCount and is handed to onReadCountChanged.
 */
public abstract class DataListFragment<T> extends BaseListFragment<T> {

    public static final int PAGE_SIZE = 20;

    public BaseAdapter adapter;
    public ListHeader header;
    public int totalCount;

    /**
     * The url of the page (1-based) of pageSize items; url is what the list is narrowed by.
     */
    public abstract String buildUrl(String url, int page, int pageSize);

    public abstract Class<T> getItemClass();

    /**
     * A page came in; state is the total count it reported.
     */
    public abstract void onReadCountChanged(int state);

    @Override
    public Class<T> getDataClass() {
        return getItemClass();
    }

    @Override
    public String buildRequestUrl(String search, int offset) {
        return buildUrl(search, offset / PAGE_SIZE + 1, PAGE_SIZE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Made with the view, so subclasses can write the header before the list loads.
        header = new ListHeader(inflater.getContext());
        listView.addHeaderView(header);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = listAdapter;
    }

    /**
     * Loads the first page into dataList and keeps the total count it reports.
     */
    @Override
    public void loadNotices() {
        final String url = buildRequestUrl(searchKeyword, 0);
        final Class<T> dataClass = getDataClass();
        loadingView.setVisibility(View.VISIBLE);
        TaskExecutor.getInstance().submit(new BackgroundTask<TListData<T>>() {
            @Override
            public TListData<T> doInBackground() throws Exception {
                String json = HttpHelper.getText(url, null);
                return GsonProvider.getGson().fromJson(json,
                        TypeToken.getParameterized(TListData.class, dataClass).getType());
            }
        }).then(new TaskCallback<TListData<T>>() {
            @Override
            public void onComplete(TListData<T> page) {
                hasLoaded = true;
                loadingView.setVisibility(View.GONE);
                List<T> items = page == null || page.getList() == null ? new ArrayList<T>() : page.getList();
                dataList.clear();
                dataList.addAll(items);
                emptyView.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.GONE);
                listAdapter.notifyDataSetChanged();
                totalCount = page == null ? dataList.size() : page.getAllCount();
                onReadCountChanged(totalCount);
            }

            @Override
            public void onError(Throwable e) {
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * The line above the rows; infoView holds its text.
     */
    public static class ListHeader extends LinearLayout {

        public TextView infoView;

        public ListHeader(Context context) {
            super(context);
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            setPadding(padding, padding, padding, padding);
            infoView = new TextView(context);
            addView(infoView);
        }
    }
}
