package app.core.client.home.view.grid;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.bookshelf.GridView;
import com.elnoren.core.widget.GLViewSwitcher;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.elnoren.mobile.rss.RssChannelInfo;

import java.util.ArrayList;
import java.util.List;

import app.async.AsyncCallback;
import app.base.lifecycle.AppLifecycleManager;
import app.base.lifecycle.BaseActivity;
import app.core.client.channel.ChannelListTask;
import app.list.AppListTask;
import app.list.db.AppDao;
import app.main.core.rss.data.ResourceDataManager;

/**
 * A screen that shows the user's resources of one kind (apps, journals, subjects...) as a grid.
 * Subclasses inflate the grid in {@link #injectViews()}, make its adapter over {@link #listView}
 * and start a load task whose progress goes through a {@link ResourceProgressListener}; the page
 * switches to the empty hint when the load brings nothing. The add button opens
 * {@link #addResource()}.
 */
public abstract class BaseResourceGridActivity extends BaseActivity implements AppListTask.StoreProvider {

    public BaseAdapter adapter;
    public List<IResourceInfo> listView = new ArrayList<>();
    public AppListTask appLoadTask;
    public ChannelListTask loadTask;
    public AppDao resourceStore;
    /** The user's subscribed channels, which the channel grids load and update. */
    public ResourceDataManager channelStore;
    /** Hands the load's steps to the grid, for grids that set it on their load task. */
    public AsyncCallback taskCallback = new ResourceProgressListener();
    /** Whether a load shows the loading view. */
    public boolean isLoading = true;
    public boolean showLoading = true;
    /** Whether stored data may be shown without a network. */
    public boolean draftMode;

    public View imageGrid;
    public GridView gridView;
    public GLViewSwitcher viewSwitcher;
    public TextView titleView;
    public TextView noDataView;
    public View loadingView;

    public abstract void addResource();

    public abstract void createAdapter();

    public abstract void loadData();

    public String getNoDataText() {
        return getString(R.string.no_data);
    }

    public String getCataId() {
        return "";
    }

    public int getResourceType() {
        return 0;
    }

    /**
     * The item counts of the grid's sections; the page is empty when they add up to nothing.
     */
    public int[] getGridCounts() {
        return new int[]{adapter == null ? 0 : adapter.getCount()};
    }

    public boolean isSearchable() {
        return false;
    }

    public boolean isPagingEnabled() {
        return false;
    }

    /**
     * Whether the grid lets the user change its items; the grids here are read-only.
     */
    public boolean isEditable() {
        return false;
    }

    /**
     * Told when a load starts, for screens that add a hint to the loading view.
     */
    public void showLoadingTip() {
    }

    public void onResourceSelected(IResourceInfo resourceInfo) {
    }

    /**
     * Told when a cell's play button is tapped, for grids that play a channel in place.
     */
    public void onChannelSelected(RssChannelInfo info) {
    }

    @Override
    public AppDao getAppStore() {
        if (resourceStore == null) {
            resourceStore = AppDao.getInstance(this, getCataId());
        }
        return resourceStore;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_grid);
        channelStore = ResourceDataManager.getInstance(this);
        // The markets opened from here bind to the cloud service without starting it.
        startService(new Intent(this, ResourceCloudService.class));
        AppLifecycleManager.getInstance().addService(ResourceCloudService.class);
        injectViews();
        if (imageGrid != null) {
            viewSwitcher.setContentView(imageGrid);
        }
        createAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (item instanceof IResourceInfo) {
                    onResourceSelected((IResourceInfo) item);
                }
            }
        });
        loadData();
    }

    /**
     * Finds the views of the base layout; subclasses call it first, then inflate their grid.
     */
    public void injectViews() {
        titleView = findViewById(R.id.tvTitle);
        noDataView = findViewById(R.id.tvNoData);
        noDataView.setText(getNoDataText());
        loadingView = findViewById(R.id.pbWait);
        viewSwitcher = findViewById(R.id.bookSwitcher);
        findViewById(R.id.btnBack).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.btnAdd).setOnClickListener(v -> addResource());
    }

    @Override
    public void onDestroy() {
        if (appLoadTask != null && !appLoadTask.isFinished()) {
            appLoadTask.cancel(true);
        }
        if (loadTask != null && !loadTask.isFinished()) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    private void updatePage() {
        int total = 0;
        // A grid without section counts is judged by its list alone.
        int[] counts = getGridCounts();
        if (counts != null) {
            for (int count : counts) {
                total += count > 0 ? count : 0;
            }
        }
        if (total == 0 && listView.isEmpty()) {
            viewSwitcher.showEmpty();
        } else {
            viewSwitcher.showContent();
        }
    }

    /**
     * Adds each loaded resource to the grid as it arrives.
     */
    public class ResourceProgressListener extends AsyncCallback {

        @Override
        public void onPreExecute() {
            listView.clear();
            adapter.notifyDataSetChanged();
            if (isLoading && showLoading) {
                loadingView.setVisibility(View.VISIBLE);
                showLoadingTip();
            }
        }

        @Override
        public void onUpdateProgress(Object progress) {
            if (progress instanceof IResourceInfo) {
                listView.add((IResourceInfo) progress);
                adapter.notifyDataSetChanged();
                viewSwitcher.showContent();
            }
        }

        @Override
        public void onPostExecute(Object result) {
            loadingView.setVisibility(View.GONE);
            updatePage();
        }
    }
}
