/*
 * Shows the current account's recently used resource records in a swipeable list and lets the user
 * open, pin or unpin, delete one, or clear the unpinned records. Listing and deleting each run
 * through a DataLoader under its own loader id. RecordLoaderCallbacks picks the background
 * listener by that id and sends the finished Result to applyResult or onDeleteResult. The records
 * list is shared with the adapter, so every change edits it in place and then notifies the
 * adapter. A login-state listener is registered in onAttach, cleared in onDestroy, and reloads the
 * list after a login change.
 */
package app.launch;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackFragmentContainerActivity;
import com.elnoren.mobile.common.LabelHeader;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.widget.ListFooter;
import com.gartetor.widget.SwipeListView;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.imaging.GsonProvider;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.popup.PopupListMenu;
import app.base.BaseFragment;
import app.api.ApiUrls;
import app.download.chapter.ChapterDownloader;
import app.download.storage.DownloadManager;
import course.resource.store.ResourceLogDao;
import com.elnoren.mobile.bookmark.BookOrderFragment;
import app.resource.sync.RecentRecordManager;
import app.resource.sync.ResourceLogManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class UseRecordFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Before each start, the loader for that id is destroyed and created again, so every request
     * runs afresh instead of handing back the previous loader's Result.
     */
    public static final int LIST_LOADER_ID = 3841;
    public static final int DELETE_LOADER_ID = 3842;

    public Activity activity;
    public TextView titleView;
    public Button leftButton;
    public Button rightButton;
    public SwipeListView listView;
    /**
     * The same instance is handed to the adapter in initView, so later code must change its
     * contents, not replace the reference.
     */
    public List<ResourceLog> records;
    public UseRecordAdapter adapter;
    public ResourceOpener resourceOpener = new ResourceOpener();
    public TextView emptyView;
    public View loadingView;
    public ListFooter footerView;
    public DownloadManager downloadHelper;
    public UseRecordAdapter.OnRecordActionListener itemActionListener = new UseRecordAdapter.OnRecordActionListener() {
        @Override
        public void onDeleteRecord(final ResourceLog data) {
            // Only the OK path deletes. Cancel also closes any row that was swiped open, so the
            // row does not stay slid aside.
            CustomerDialog dialog = new CustomerDialog(getActivity());
            dialog.setMessage(activity.getString(R.string.record_item_del_tip));
            dialog.setOkButton(UseRecordFragment.this.getString(R.string.validate_listview_Sure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    deleteRecord(data);
                }
            });
            dialog.setCancelButton(UseRecordFragment.this.getString(R.string.validate_listview_Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listView.closeOpenedItems();
                    dialog.dismiss();
                }
            });
            // Back or an outside tap cannot dismiss the dialog, so it closes through one of the
            // two buttons.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        public void onToggleTop(final ResourceLog data) {
            // Swiped rows are closed first on both paths.
            listView.closeOpenedItems();
            // A pinned record (topSign above zero) asks for confirmation before toggleTop clears
            // the flag. An unpinned record is pinned at once.
            if (data.getTopSign() > 0) {
                CustomerDialog dialog = new CustomerDialog(getActivity());
                dialog.setMessage("确定要取消常用吗？");
                dialog.setCancelable(false);
                dialog.setOkButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        toggleTop(data);
                    }
                });
                dialog.setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else {
                toggleTop(data);
            }
        }
    };
    /**
     * Only the unpinned query is capped by this. The pinned query passes -1 instead.
     */
    public int pageSize = 50;
    public DataLoader.OnLoadingListener loadingListener = new DataLoader.OnLoadingListener() {
        @Override
        public void onLoadingInBackground(DataLoader loader, Result result) {
            // If the activity is finishing, this returns without setting data or status on the
            // result.
            if (CommonUtils2.isActivityFinished(getActivity())) {
                return;
            }
            List<ResourceLog> filterdRecords = new ArrayList<ResourceLog>();
            ResourceLogDao dao = ResourceLogDao.getInstance(getActivity());
            // Temporary resources are purged only on the first list load of this fragment
            // instance. Later reloads skip the purge because cacheCleared stays true.
            if (!cacheCleared) {
                dao.deleteTemporaryResources();
                cacheCleared = true;
            }
            List<ResourceLog> records = new ArrayList<ResourceLog>();
            // Pinned records are added first, so they come before unpinned ones after filtering.
            // An unpinned copy with the same cataid and key as a pinned record is dropped.
            // Example: pinned (c1,k1), then unpinned (c1,k1) and (c2,k2) keep only the pinned
            // (c1,k1) and (c2,k2).
            records.addAll(dao.queryTopResources(AccountManager.getInstance().getCurrentAccount().getUid(), -1));
            records.addAll(dao.queryUntopped(AccountManager.getInstance().getCurrentAccount().getUid(), pageSize));
            Gson gson = GsonProvider.get();
            // Skip incomplete records and keep only the first record per cataid and key
            for (ResourceLog record : records) {
                if (record == null
                        || StringUtils3.isEmpty(record.getCataid())
                        || StringUtils3.isEmpty(record.getKey())
                        || StringUtils3.isEmpty(record.getResourceJson()))
                    continue;
                // The resource JSON is parsed here, off the UI thread. The result is attached with
                // setResource so item clicks can read it through getResource.
                String resourceJson = record.getResourceJson();
                Resource resource = gson.fromJson(resourceJson, Resource.class);
                // A record is also skipped when its parsed resource has no cataid or no content.
                if (resource == null
                        || StringUtils3.isEmpty(resource.getCataid())
                        || StringUtils3.isEmpty(resource.getContent()))
                    continue;
                boolean exists = false;
                // Duplicates are found by a linear scan of the kept list, so the filter's cost
                // grows with the square of the record count.
                for (ResourceLog resourceLog : filterdRecords) {
                    if (StringUtils3.isEqual(resourceLog.getCataid(), record.getCataid())
                            && StringUtils3.isEqual(resourceLog.getKey(), record.getKey())) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    record.setResource(resource);
                    filterdRecords.add(record);
                }
            }
            result.setData(filterdRecords);
            result.setStatus(1);
        }
    };
    /**
     * Ignores the change while the fragment is not added or the account is logged out. Otherwise
     * it reloads silently with event 1.
     */
    public LoginStateManager.OnLoginStateListener loginStateListener = new LoginStateManager.OnLoginStateListener() {
        @Override
        public void onLoginStateChanged() {
            if (!isAdded()) {
                return;
            }
            if (AccountManager.getInstance().isLoggedOut()) {
                return;
            }
            loadRecords(1);
        }
    };
    public boolean cacheCleared;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // Cleared again in onDestroy so the manager stops calling back into this fragment.
        LoginStateManager.getInstance().setOnLoginStateListener(loginStateListener);
        downloadHelper = DownloadManager.getInstance(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout attributes are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.fragment_use_record, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        View outterLayout = view.findViewById(R.id.toolbar);
        // Tapping the toolbar scrolls the list back to the top through onClick.
        outterLayout.setOnClickListener(this);
        titleView = ((TextView) view.findViewById(com.elnoren.ocr.R.id.tvTitle));
        leftButton = (Button) view.findViewById(R.id.btnLeft);
        rightButton = ((Button) view.findViewById(R.id.btnRight));
        // The right button shows a menu icon and opens the popup menu through onClick.
        rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
        rightButton.setTextSize(14);
        rightButton.setVisibility(View.VISIBLE);
        listView = (SwipeListView) view.findViewById(R.id.lv_record);
        listView.setSwipeMode(SwipeListView.SWIPE_MODE_DEFAULT);
        listView.setPullToRefreshEnabled(false);
        listView.setOnItemClickListener(this);
        // The footer starts disabled. The scroll listener below turns it on and off.
        footerView = new ListFooter(getActivity());
        footerView.setLoadEnable(false);
        listView.addFooterView(footerView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the footer. The footer is enabled and shown loading only
                // when the items outnumber the visible rows, meaning the list overflows the
                // screen.
                if (totalItemCount > visibleItemCount) {
                    footerView.setLoadEnable(true);
                    footerView.showLoading();
                } else {
                    footerView.setLoadEnable(false);
                }
            }
        });
        loadingView = view.findViewById(com.gartetor.R.id.loading);
        emptyView = (TextView) view.findViewById(com.gartetor.R.id.tvTip);
        titleView.setText(R.string.mine_recentread);
        LabelHeader labelHeader = new LabelHeader(this.activity);
        labelHeader.setIcon(R.drawable.ic_read_order);
        labelHeader.setLabel(getString(R.string.record_readbook_order));
        labelHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRecordWebPage();
            }
        });
        records = new ArrayList<>();
        adapter = new UseRecordAdapter(activity, records);
        adapter.setOnRecordActionListener(itemActionListener);
        listView.setAdapter(adapter);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Initial load is silent: event 1 keeps the loading view hidden.
        loadRecords(1);
    }

    /**
     * Event 1 reloads without showing loadingView. Any other value shows it, and onLoadFinished
     * hides it again.
     */
    private void loadRecords(int loadEvent) {
        if (loadEvent != 1) {
            loadingView.setVisibility(View.VISIBLE);
        }
        getLoaderManager().destroyLoader(LIST_LOADER_ID);
        getLoaderManager().initLoader(LIST_LOADER_ID, null, new RecordLoaderCallbacks());
    }

    @Override
    public void onClick(View v) {
        // The buttons are matched by identity, the toolbar by its id.
        if (v == leftButton) {
            this.activity.onBackPressed();
        } else if (v == rightButton) {
            showPopupMenu();
        } else if (v.getId() == R.id.toolbar) {
            scrollToTop();
        }
    }

    /**
     * Opens the web viewer with the useClientTool flag and the read-order URL. openReportPage
     * below also passes a title.
     */
    private void openRecordWebPage() {
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("useClientTool", 1);
        intent.putExtra("url", ApiUrls.getReadOrderUrl());
        activity.startActivity(intent);
    }

    private void openReportPage() {
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("useClientTool", 1);
        intent.putExtra("title", getString(R.string.record_readbook_report));
        intent.putExtra("url", ApiUrls.getReadReportUrl());
        activity.startActivity(intent);
    }

    /**
     * Hosts BookOrderFragment in the container activity, passed by class name.
     */
    private void openOrderPage() {
        Intent intent = new Intent(this.getActivity(),
                SwipeBackFragmentContainerActivity.class);
        intent.putExtra("fragment", BookOrderFragment.class.getName());
        activity.startActivity(intent);
    }

    /**
     * Menu entries come from a string array, but clicks are matched against separate string
     * resources. An entry that does not equal one of those strings exactly does nothing.
     */
    private void showPopupMenu() {
        List<String> menus = new ArrayList<String>();
        menus.addAll(Arrays.asList(getResources().getStringArray(R.array.record_popupwindow)));
        final PopupListMenu menu = new PopupListMenu();
        menu.setup(getActivity(), menus);
        menu.show(rightButton, Gravity.RIGHT | Gravity.TOP);
        menu.setOnPopupItemClickListener(new PopupListMenu.OnPopupItemClickListener() {
            @Override
            public void onClickItem(String text) {
                // A fast repeat click returns before dismiss, so the menu stays open.
                if (CommonUtils.isFastClick()) {
                    return;
                }
                menu.dismiss();
                if (StringUtils3.isEqual(text, getString(R.string.record_readbook_order))) {
                    openRecordWebPage();
                } else if (StringUtils3.isEqual(text, getString(R.string.record_readbook_report))) {
                    openReportPage();
                } else if (StringUtils3.isEqual(text, getString(R.string.validate_cleanall))) {
                    confirmClearAll();
                } else if (StringUtils3.isEqual(text, getString(R.string.menu_bookMark))) {
                    openOrderPage();
                }
            }
        });
    }

    private void confirmClearAll() {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessage(UseRecordFragment.this.getString(R.string.bookCollections_Clearallherecords));
        dialog.setOkButton(UseRecordFragment.this.getString(R.string.validate_listview_Sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listView.closeOpenedItems();
                dialog.dismiss();
                // A null record tells ResourceLogDeleteLoader to clear every unpinned record
                // rather than one.
                deleteRecord(null);
            }
        });
        dialog.setCancelButton(UseRecordFragment.this.getString(R.string.validate_listview_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listView.closeOpenedItems();
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The record is captured in the callbacks. Reusing the delete id replaces any delete still
     * pending.
     */
    private void deleteRecord(ResourceLog data) {
        getLoaderManager().destroyLoader(DELETE_LOADER_ID);
        getLoaderManager().initLoader(DELETE_LOADER_ID, null, new RecordLoaderCallbacks(data));
    }

    /**
     * Refills the shared list in place from the list loader's data, which is expected to be a List
     * of ResourceLog, then toggles the empty tip.
     */
    private void applyResult(Result result) {
        records.clear();
        records.addAll((List<? extends ResourceLog>) result.getData());
        adapter.notifyDataSetChanged();
        if (records.isEmpty()) {
            emptyView.setText(getString(R.string.bookCollections_noherecords));
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * With no records, the right button turns grey and loses its click listener, so the popup
     * cannot open. Otherwise it turns blue and this fragment handles its clicks again.
     */
    private void updateEmptyState() {
        rightButton.setText(R.string.validate_cleanall);
        if (records.isEmpty()) {
            emptyView.setText(getString(R.string.bookCollections_noherecords));
            emptyView.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setTextColor(Color.parseColor("#999999"));
            rightButton.setOnClickListener(null);
        } else {
            emptyView.setVisibility(View.GONE);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setTextColor(Color.parseColor("#0099FF"));
            rightButton.setOnClickListener(this);
        }
    }

    /**
     * A single delete removes only the first local row with the same key and cataid, without
     * querying again. Clear-all reloads from the database instead, because pinned records survive
     * it.
     */
    private void onDeleteResult(Result result, ResourceLog item) {
        listView.closeOpenedItems();
        if (item != null) {
            for (Iterator<ResourceLog> iterator = records.iterator(); iterator.hasNext(); ) {
                ResourceLog resourceLog = iterator.next();
                if (StringUtils3.isEqual(resourceLog.getKey(), item.getKey())
                        && StringUtils3.isEqual(resourceLog.getCataid(), item.getCataid())) {
                    iterator.remove();
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            loadRecords(1);
        }
    }

    /**
     * Nothing happens when the first row is already visible. When the last visible position is
     * beyond 10, the list jumps to row 10 first, so the smooth scroll animates at most about ten
     * rows. Example: rows 40 to 52 visible means a jump to 10, then a smooth scroll to 0.
     */
    private void scrollToTop() {
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();
        if (start == 0)
            return;
        if (end > 10) {
            listView.setSelection(10);
        }
        // The 20 ms delay lets the jump lay out before the smooth scroll starts.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.smoothScrollToPosition(0);
            }
        }, 20);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoginStateManager.getInstance().setOnLoginStateListener(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer was added without data, so tapping it gives null here and the click is
        // ignored.
        ResourceLog logItem = (ResourceLog) parent.getItemAtPosition(position);
        if (logItem == null)
            return;
        // Records with this exact cataid first look for a matching download task. If one exists,
        // the downloaded chapter is opened and a recent record is saved. Otherwise the resource
        // opens normally.
        if ("100000001".equals(logItem.getCataid())) {
            DownloadTask downloadTask = findDownloadTask(logItem);
            if (downloadTask != null) {
                ChapterDownloader.getInstance().openDownloadedChapter(activity, downloadTask, downloadHelper);
                RecentRecordManager.getInstance().saveDownloadRecord(activity.getApplicationContext(), downloadTask);
            } else {
                openResource(logItem.getResource());
            }
        } else {
            resourceOpener.openResourceWithLogin(getContext(), this, logItem.getResource());
        }
    }

    /**
     * Flips the pin flag: 0 becomes 1, and any other value becomes 0. The new flag and update time
     * are persisted, but the list order stays the same until the next reload.
     */
    private void toggleTop(ResourceLog item) {
        if (item.getTopSign() == 0) {
            item.setTopSign(1);
        } else {
            item.setTopSign(0);
        }
        item.setUpdateTime(System.currentTimeMillis());
        ResourceLogManager.getInstance().setTopSignForLog(getActivity(), item, item.getTopSign());
        adapter.notifyDataSetChanged();
    }

    private void openResource(Resource resource) {
        resourceOpener.openResourceWithLogin(getContext(), this, resource);
    }

    /**
     * The task id comes from the key in the resource JSON. It takes the part after the first
     * underscore if there is one, otherwise the whole key. Example: "a_b_c" gives "b", and "abc"
     * gives "abc".
     */
    private DownloadTask findDownloadTask(ResourceLog logItem) {
        DownloadTask downloadTask = null;
        String resourceJson = logItem.getResourceJson();
        if (!StringUtils3.isBlank(resourceJson)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(resourceJson);
                String key = jsonObject.optString("key");
                if (!TextUtils.isEmpty(key)) {
                    String[] array = key.split("_");
                    String taskId = array.length > 1 ? array[1] : array[0];
                    downloadTask = downloadHelper.getTask(taskId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return downloadTask;
    }

    /**
     * log is null for list loads and for clear-all, and set only for a single-record delete.
     */
    public class RecordLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        public ResourceLog log;

        public RecordLoaderCallbacks() {
        }

        public RecordLoaderCallbacks(ResourceLog log) {
            this.log = log;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = null;
            // An id other than the two constants leaves the loader null.
            switch (id) {
                case LIST_LOADER_ID:
                    loader = new DataLoader(activity, args);
                    loader.setOnLoadingListener(loadingListener);
                    break;
                case DELETE_LOADER_ID:
                    loader = new DataLoader(getActivity(), args);
                    loader.setOnLoadingListener(new ResourceLogDeleteLoader(log));
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            // Each loader is destroyed as soon as it finishes, so a later request with the same id
            // creates a new one. The loading view is hidden for both kinds of load.
            getLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            int id = loader.getId();
            switch (id) {
                case LIST_LOADER_ID:
                    applyResult(data);
                    break;
                case DELETE_LOADER_ID:
                    onDeleteResult(data, log);
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    /**
     * Deletes records on the loader's background thread for the current account's uid. A non-null
     * log removes the one record with that cataid and key. A null log calls deleteUntopped, which
     * leaves pinned records in place.
     */
    public class ResourceLogDeleteLoader implements DataLoader.OnLoadingListener {
        public ResourceLog log;

        public ResourceLogDeleteLoader(ResourceLog log) {
            this.log = log;
        }

        @Override
        public void onLoadingInBackground(DataLoader loader, Result result) {
            if (log != null) {
                ResourceLogDao.getInstance(loader.getContext()).deleteResource(AccountManager.getInstance().getCurrentAccount().getUid(), log.getCataid(), log.getKey());
            } else {
                ResourceLogDao.getInstance(activity).deleteUntopped(AccountManager.getInstance().getCurrentAccount().getUid());
            }
            // The status is set but no data, so onDeleteResult works only from the captured
            // record.
            result.setStatus(1);
        }
    }

}
