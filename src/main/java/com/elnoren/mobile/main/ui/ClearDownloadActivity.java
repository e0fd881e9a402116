/*
 * Lists the downloaded cache items passed in through the intent's "args" bundle, lets the user
 * tick some of them, and after a confirmation dialog asks a bound ClearCacheService binder to
 * delete the ticked ones. The ticked set lives in selectedItems and is matched against items by
 * item type plus item id, not by object identity; the adapter reads and changes it through
 * itemListener. The service is bound in onCreate, and once connected it is given cleanListener for
 * the delete job and dataListener for data updates. When a delete finishes, the matching rows
 * leave items and cleared is set, so going back reports RESULT_OK instead of RESULT_CANCELED.
 */
package com.elnoren.mobile.main.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.Model.ClearCacheData;
import com.elnoren.mobile.main.Model.ClearCacheItem;
import com.elnoren.mobile.settings.ClearCacheService;

import app.base.lifecycle.BaseActivity;
import app.cloud.audio.DalneTiaFileHelper;
import app.main.home.CacheItemAdapter;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

public class ClearDownloadActivity extends BaseActivity {
    public CToolbar toolbar;
    public ListView listView;
    public CacheItemAdapter adapter;
    public TextView tipView;
    public TextView noDataTipView;
    public View progressBar;

    /**
     * Backs the adapter directly: filled once by loadData, shrunk by cleanListener.onFinish, and
     * followed each time by notifyDataSetChanged.
     */
    public List<ClearCacheItem> items = new ArrayList<>();
    // 标识哪些数据被勾选了，用来删除
    public List<ClearCacheItem> selectedItems = new ArrayList<>();
    /**
     * Built on first use and kept for reuse.
     */
    public CustomerDialog confirmDialog;

    public ClearCacheData cacheData;
    /**
     * Becomes true after any finished delete and decides the result code in onBackPressed.
     */
    public boolean cleared = false;

    /**
     * Null until onServiceConnected runs, so a delete confirmed before then does nothing.
     */
    public ClearCacheService.ClearBinder cacheService;
    /**
     * Holds bindService's return value so that finish only unbinds a binding that was made.
     */
    public boolean bound = false;

    /**
     * The OK handler hands the live selectedItems list to the binder; the outcome comes back
     * through cleanListener, not through this dialog.
     */
    private void showConfirmDialog() {
        if (confirmDialog == null) {
            confirmDialog = new CustomerDialog(this);
            confirmDialog.setMessage(R.string.clear_cache_tip)
                    .setOkButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (cacheService != null) {
                                cacheService.deleteItems(selectedItems);
                            }
                        }
                    })
                    .setCancelButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            confirmDialog.dismiss();
                        }
                    });
        }

        // The isShowing check keeps repeated taps on the clean button from showing the dialog
        // twice.
        if (confirmDialog != null && !confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        if (cleared) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private void initView() {
        toolbar = (CToolbar) findViewById(R.id.topBar);
        toolbar.setTitle(R.string.clean_download);
        listView = (ListView) findViewById(R.id.lvClean);
        progressBar = findViewById(R.id.pbWait);
        tipView = (TextView) findViewById(R.id.tvTip);
        noDataTipView = (TextView) findViewById(R.id.tvNoDataTip);

        // The adapter shares the items list, so any change to items must be followed by
        // notifyDataSetChanged.
        adapter = new CacheItemAdapter(this, items);
        adapter.setCacheItemListener(itemListener);
        listView.setAdapter(adapter);

        // The left action behaves like back; the right action is the clean button, whose
        // clickability updateCleanButton sets.
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar topBar, View v) {
                if (v == topBar.getLeftAction()) {
                    onBackPressed();
                } else if (v == topBar.getRightAction()) {
                    showConfirmDialog();
                }
            }
        });
    }

    /**
     * With nothing ticked the button is grey, plain and not clickable; otherwise it is blue and
     * shows the count, e.g. three ticked items give the label text followed by "(3)".
     */
    private void updateCleanButton() {
        if (selectedItems.isEmpty()) {
            toolbar.getRightAction().setTextColor(Color.parseColor("#999999"));
            toolbar.getRightAction().setActionText(R.string.clean_btn);
            toolbar.getRightAction().setClickable(false);
        } else {
            toolbar.getRightAction().setTextColor(Color.parseColor("#0099ff"));
            toolbar.getRightAction().setActionText(getString(R.string.clean_btn) + "(" + selectedItems.size() + ")");
            toolbar.getRightAction().setClickable(true);
        }
    }

    /**
     * Child items are merged in course, subject, shelf order, and any null or empty group is
     * skipped. A missing bundle or parcelable leaves items empty, so only the no-data tip shows.
     */
    private void loadData() {
        Bundle bundle = getIntent().getBundleExtra("args");
        if (bundle != null) {
            cacheData = bundle.getParcelable("cacheData");
            if (cacheData != null) {
                if (cacheData.getCourseCache() != null &&
                        !cacheData.getCourseCache().getChildItem().isEmpty()) {
                    items.addAll(cacheData.getCourseCache().getChildItem());
                }

                if (cacheData.getSubjectCache() != null &&
                        !cacheData.getSubjectCache().getChildItem().isEmpty()) {
                    items.addAll(cacheData.getSubjectCache().getChildItem());
                }

                if (cacheData.getShelfCache() != null &&
                        !cacheData.getShelfCache().getChildItem().isEmpty()) {
                    items.addAll(cacheData.getShelfCache().getChildItem());
                }
            }
        }
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
        tipView.setVisibility(View.GONE);
        if (items.isEmpty()) {
            noDataTipView.setVisibility(View.VISIBLE);
        }
        updateCleanButton();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_download);
        // Binding is asynchronous: the connection callback comes later on the main thread, after
        // initView and loadData have already shown the list.
        Intent intent = new Intent(this, ClearCacheService.class);
        bound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        initView();
        loadData();
    }

    @Override
    public void finish() {
        // The listener is removed and the binding released only if the connection has arrived.
        if (cacheService != null) {
            cacheService.removeListener(dataListener);
            if (bound) {
                unbindService(serviceConnection);
                bound = false;
            }
        }
        super.finish();
    }

    public CacheItemAdapter.CacheItemListener itemListener = new CacheItemAdapter.CacheItemListener() {
        @Override
        public void onItemCheckedChanged(ClearCacheItem item, boolean isChecked) {
            // Lookup by type and id, so a different object for the same entry counts as already
            // selected and never gets added twice.
            ClearCacheItem found = null;
            for (ClearCacheItem it : selectedItems) {
                if (it.getItemType() == item.getItemType()
                        && StringUtils3.isEqual(it.getItemId(), item.getItemId())) {
                    found = it;
                    break;
                }
            }
            if (isChecked) {
                if (found == null) {
                    selectedItems.add(item);
                }
            } else {
                if (found != null) {
                    // Removes the stored instance, which may be a different object from the one
                    // passed in.
                    selectedItems.remove(found);
                }
            }
            updateCleanButton();
        }

        @Override
        public boolean isItemChecked(ClearCacheItem item) {
            for (ClearCacheItem it : selectedItems) {
                if (it.getItemType() == item.getItemType()
                        && StringUtils3.isEqual(it.getItemId(), item.getItemId())) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onItemClick(ClearCacheItem item) {
            // Only items of type 40960 open on tap. The text after the last dot is the file type,
            // e.g. "/a/report.pdf" gives "pdf". A path with no dot gives index -1, so the whole
            // path is passed as the type.
            if (item.getItemType() == 40960) {
                String path = item.getItemPath();
                int index = path.lastIndexOf(".");
                String type = path.substring(index + 1);
                DalneTiaFileHelper.openFileByPath(ClearDownloadActivity.this, path, type);
            }
        }
    };

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is cast to ClearBinder, so this connection only fits a service returning
            // that type.
            cacheService = (ClearCacheService.ClearBinder) iBinder;
            cacheService.setCallback(cleanListener);
            cacheService.addListener(dataListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            cacheService.removeListener(dataListener);
        }
    };

    /**
     * Receives the progress of the delete started from the confirmation dialog; percentage updates
     * are ignored.
     */
    public ClearCacheService.ProgressCallback cleanListener = new ClearCacheService.ProgressCallback() {
        @Override
        public void onStart() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onProgress(int percentage) {
        }

        @Override
        public void onFinish() {
            // Skips UI updates once the activity is closing.
            if (ClearDownloadActivity.this.isFinishing()) {
                return;
            }

            // 勾选的被移除
            for (ClearCacheItem remove : selectedItems) {
                for (ClearCacheItem keep : items) {
                    if (remove.getItemType() == keep.getItemType()
                            && StringUtils3.isEqual(remove.getItemId(), keep.getItemId())) {
                        items.remove(keep);
                        break;
                    }
                }
            }
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
            ToastUtils2.showToast(ClearDownloadActivity.this, getString(R.string.persioninfo_clearfinish));
            // Marks the screen as changed for onBackPressed, then empties the selection so the
            // button goes back to its grey, unclickable state.
            cleared = true;
            selectedItems.clear();
            updateCleanButton();
            if (items.isEmpty()) {
                noDataTipView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Receives data events from the service; onStart with data only stores it in cacheData and
     * does not rebuild items.
     */
    public ClearCacheService.ClearCallback dataListener = new ClearCacheService.ClearCallback() {
        @Override
        public void onStart(ClearCacheData cacheData) {
            progressBar.setVisibility(View.GONE);
            ClearDownloadActivity.this.cacheData = cacheData;
        }

        @Override
        public void onFinish() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStart() {
        }
    };
}
