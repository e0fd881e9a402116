/*
 * Offline settings screen that lists the user's RSS collections with a per-item offline toggle, a
 * select-all checkbox, an all-online switch and a wifi-only switch. Each selection change is
 * written to ResourceDataManager and, when RssDownloadService is bound, added to or removed from
 * its download queue. The wifi switch saves the OfflineSetting and can restart an idle downloader.
 * selectedCount tracks how many listed collections are marked for offline reading, and it drives
 * the "selected n/total" label and both all-selection controls. The service is bound with flags 0
 * in onCreate and unbound in onDestroy.
 */
package com.elnoren.mobile.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssCollectionsInfo;
import com.elnoren.mobile.rss.RssDownloadCollectionsInfo;
import com.elnoren.mobile.rss.RssDownloadService;
import com.elnoren.study.account.AccountManager;
import com.gartetor.widget.Switch;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.swipeback.BaseActivity;
import app.core.api.data.OfflineSetting;
import app.main.mobile.shelf.prefs.ShelfPrefs;
import app.main.core.rss.data.ResourceDataManager;
import app.core.api.data.dao.StudyLauncher;
import app.core.api.settings.OfflineCollectionAdapter;
import app.util2.SwipeGestureListener;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class RssDownloadSettingsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, ServiceConnection {

    /**
     * Last update time from ShelfPrefs as seen by this screen; onResume reloads the collections
     * only when the stored value differs from it.
     */
    public long lastUpdateTime = 0;

    public ListView listView;
    public Button backButton;
    public List<RssCollectionsInfo> collections;
    public OfflineCollectionAdapter adapter;
    public Switch wifiSwitch;
    public Switch allOnlineSwitch;
    public TextView selectedCountText;
    public CheckBox selectAllBox;
    public TextView titleText;
    public Context context;
    public GestureDetector gestureDetector;

    public ResourceDataManager collectionDao;
    public StudyLauncher settingsDao;
    public OfflineSetting settings;
    public RssDownloadService.DownloadBinder serviceBinder;
    public RssDownloadService.Downloader downloader;
    /**
     * Number of entries in collections with readOffline 1; loadCollections resets and recounts it,
     * and each toggle and select-all change adjusts it.
     */
    public int selectedCount = 0;
    public NBSTraceUnit _nbs_trace;

    private void injectViews() {
        titleText = (TextView) findViewById(R.id.tvTitle);
        titleText.setText("离线管理");
        backButton = (Button) findViewById(R.id.btnBack);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        // The title bar's done button is hidden on this screen.
        findViewById(R.id.btnDone).setVisibility(View.GONE);

        listView = (ListView) findViewById(R.id.lv_downLoadSettingList);
        wifiSwitch = (Switch) findViewById(R.id.swh_OnlyWifi);
        allOnlineSwitch = (Switch) findViewById(R.id.swh_AllOnline);
        selectAllBox = (CheckBox) findViewById(R.id.cbSelecteAll);
        selectedCountText = (TextView) findViewById(R.id.tvSelectedCount);
    }

    private void initData() {
        collectionDao = ResourceDataManager.getInstance(getApplicationContext());
        collections = new ArrayList<RssCollectionsInfo>();
        // Collections are loaded before the switch and checkbox listeners are attached below, so
        // the setChecked calls inside loadCollections do not reach onCheckedChanged on the first
        // load.
        loadCollections();

        adapter = new OfflineCollectionAdapter(this, collections);
        // A toggle inside a row goes through setCollectionChecked, the same path that onItemClick
        // uses.
        adapter.setOnCheckChangedListener(new OfflineCollectionAdapter.OnCheckChangedListener() {

            @Override
            public void onCheckChanged(RssCollectionsInfo info, boolean checked) {
                setCollectionChecked(info, checked);
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        settingsDao = StudyLauncher.getInstance(getApplicationContext());
        settings = settingsDao.getSetting(uid);
        // When no setting is stored, an unsaved default with wifiOnly 0 is used; it is first
        // written when the wifi switch changes.
        if (settings == null) {
            settings = new OfflineSetting();
            settings.setUid(uid);
            settings.setWifiOnly(0);
        }
        // The switch is set before its listener is attached, so restoring the saved state neither
        // saves nor restarts anything.
        wifiSwitch.setChecked(settings.getWifiOnly() == 1);
        wifiSwitch.setOnCheckedChangeListener(this);

        allOnlineSwitch.setOnCheckedChangeListener(this);
        selectAllBox.setOnCheckedChangeListener(this);

        // Baseline for the change check in onResume.
        lastUpdateTime = ShelfPrefs.getLastUpdateTime(this);
    }

    private void initGesture() {
        gestureDetector = new GestureDetector(this, new SwipeGestureListener(this) {
            @Override
            public void onSwipeRight() {
                finish();
            }
        });
    }

    /**
     * Applies one collection's new offline state: the ResourceDataManager record is always
     * updated, and the service queue only while bound; onItemClick sets the entry's readOffline
     * before calling this.
     */
    public void setCollectionChecked(final RssCollectionsInfo info, boolean offlining) {
        RssDownloadCollectionsInfo rss = new RssDownloadCollectionsInfo(info);
        if (offlining) {
            if (serviceBinder != null)
                serviceBinder.addDownload(rss);
            collectionDao.addOffline(AccountManager.getInstance().getCurrentAccount().getFid(),
                    AccountManager.getInstance().getCurrentAccount().getUid(),
                    info.getSiteId());
            selectedCount++;
            // Reaching the total, for example the 5th of 5, turns on both all-selection controls,
            // which fires onCheckedChanged with true; that branch adds only entries still at
            // readOffline 0.
            if (selectedCount == collections.size()) {
                allOnlineSwitch.setChecked(true);
                selectAllBox.setChecked(true);
            }
        } else {
            collectionDao.removeOffline(AccountManager.getInstance().getCurrentAccount().getFid(),
                    AccountManager.getInstance().getCurrentAccount().getUid(),
                    info.getSiteId());
            // The count is lowered before the controls are unchecked, so the onCheckedChanged they
            // fire sees selectedCount below the total and returns without clearing the other
            // items.
            selectedCount--;
            allOnlineSwitch.setChecked(false);
            selectAllBox.setChecked(false);
            if (serviceBinder != null)
                serviceBinder.removeDownload(rss);
        }

        // For example, 3 selected out of 7 shows the selected_count text followed by "3/7".
        selectedCountText.setText(getString(R.string.selected_count) + selectedCount + "/" + collections.size());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.swh_OnlyWifi) {
            // Stored as 1 or 0 and saved immediately.
            settings.setWifiOnly(isChecked ? 1 : 0);
            settingsDao.saveSetting(settings);
            // Turning wifi-only off allows mobile data and restarts a downloader that is idle and
            // not cancelled; turning it on only saves the setting here.
            if (!isChecked) {
                if (downloader != null && !downloader.isDownloading()) {
                    if (!downloader.isCancelled()) {
                        downloader.setMobileNetworkAllowed(true);
                        downloader.start();
                    }
                }
            }
        } else if (buttonView.getId() == R.id.cbSelecteAll || buttonView.getId() == R.id.swh_AllOnline) {
            // cbSelecteAll and swh_AllOnline share this branch, so either one selects or clears
            // the whole list.
            if (isChecked) {
                for (RssCollectionsInfo info : collections) {
                    // Only entries not yet offline are queued and recorded, so already selected
                    // entries are not added a second time.
                    if (info.getReadOffline() == 0) {
                        info.setReadOffline(1);
                        RssDownloadCollectionsInfo rss = new RssDownloadCollectionsInfo(info);
                        if (serviceBinder != null)
                            serviceBinder.addDownload(rss);
                        collectionDao.addOffline(AccountManager.getInstance().getCurrentAccount().getFid(),
                                AccountManager.getInstance().getCurrentAccount().getUid(),
                                info.getSiteId());
                    }
                }
                selectedCount = collections.size();
                adapter.notifyDataSetChanged();
            } else {
                // unchecked because a single item was deselected: keep the other items
                if (selectedCount < collections.size()) {
                    return;
                }
                // Full clear: every entry is reset and its record removed, and the service queue
                // is emptied in one call rather than item by item.
                for (RssCollectionsInfo info : collections) {
                    info.setReadOffline(0);
                    collectionDao.removeOffline(AccountManager.getInstance().getCurrentAccount().getFid(),
                            AccountManager.getInstance().getCurrentAccount().getUid(),
                            info.getSiteId());
                }
                if (serviceBinder != null)
                    serviceBinder.clearDownloads();
                selectedCount = 0;
                adapter.notifyDataSetChanged();
            }

            selectedCountText.setText(getString(R.string.selected_count) + selectedCount + "/" + collections.size());
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v.equals(backButton)) {
            onBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(RssDownloadSettingsActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rss_download_settings);
        context = this;
        injectViews();
        initGesture();
        initData();
        // Flags 0 binds only to a service already started elsewhere, for example by
        // RssDownloadFragment; if none is running, serviceBinder stays null and only the database
        // is updated.
        bindService(new Intent(this, RssDownloadService.class), this, 0);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        unbindService(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // Positions outside the list are ignored, and the instrumentation exit call is made before
        // returning so that enter and exit stay paired.
        if (position < 0 || position >= collections.size()) {
            NBSActionInstrumentation.onItemClickExit();
            return;
        }

        RssCollectionsInfo info = collections.get(position);
        // readOffline is flipped first, then setCollectionChecked applies the new state.
        if (info.getReadOffline() == 1) {
            info.setReadOffline(0);
            setCollectionChecked(info, false);
        } else {
            info.setReadOffline(1);
            setCollectionChecked(info, true);
        }
        adapter.notifyDataSetChanged();
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(RssDownloadSettingsActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(RssDownloadSettingsActivity.class.getName());
        super.onResume();
        // Reloads only when the stored time has changed since the last load; loadCollections
        // refills the same list object the adapter holds, so notifying the adapter is enough.
        long updateTime = ShelfPrefs.getLastUpdateTime(this);
        if (updateTime != lastUpdateTime) {
            lastUpdateTime = updateTime;
            loadCollections();
            adapter.notifyDataSetChanged();
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
        this.serviceBinder = (RssDownloadService.DownloadBinder) serviceBinder;
        if (this.serviceBinder != null) {
            // Hands the current OfflineSetting to the service and keeps the downloader for the
            // wifi switch to restart.
            this.serviceBinder.setDownloadSetting(settings);
            this.downloader = this.serviceBinder.getDownloader();
        }

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(RssDownloadSettingsActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(RssDownloadSettingsActivity.class.getName());
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Passes touches to the gesture detector so that a right swipe finishes the screen, then
        // lets normal handling continue.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    public void loadCollections() {
        // Fetched for the current account's fid and uid.
        List<RssCollectionsInfo> tmp = collectionDao.getCollections(AccountManager.getInstance().getCurrentAccount().getFid(),
                AccountManager.getInstance().getCurrentAccount().getUid());
        // The list is cleared in place rather than replaced because the adapter holds this same
        // object.
        collections.clear();
        selectedCount = 0;
        if (tmp != null) {
            for (RssCollectionsInfo col : tmp) {
                // Entries whose site id starts with the fixed_site_id_header string are left out,
                // and only resource types 5 and 2 are listed.
                if (col.getSiteId().startsWith(getString(R.string.fixed_site_id_header)))
                    continue;
                if (col.getResourceType() == 5 || col.getResourceType() == 2) {
                    collections.add(col);
                    if (col.getReadOffline() == 1)
                        selectedCount++;
                }
            }
        }
        // With an empty list, 0 equals 0, so both controls are checked; when fewer entries are
        // selected, the controls are left as they were rather than unchecked.
        if (selectedCount == collections.size()) {
            allOnlineSwitch.setChecked(true);
            selectAllBox.setChecked(true);
        }
        selectedCountText.setText(getString(R.string.selected_count) + selectedCount + "/" + collections.size());
    }
}
