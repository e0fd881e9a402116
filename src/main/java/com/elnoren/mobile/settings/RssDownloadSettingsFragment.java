/*
 * Settings screen for background RSS offline downloads: it lists the user's eligible collections,
 * each with an offline flag, plus a wifi-only switch and an all-offline switch, and keeps the
 * collection store, the saved download config and a bound download service in step with them.
 * onActivityCreated binds the views, loads the list and config, then binds the service; once
 * connected, the binder receives the config and supplies the controller used to restart downloads.
 * Item clicks, adapter checkbox callbacks and the bulk switch all lead to the store's
 * mark-offline/online calls and the binder's add/remove calls. readOfflineCount tracks how many
 * listed items are offline so the bulk switch can follow, and onResume reloads the list when the
 * stored collections version differs from lastVersion.
 */
package com.elnoren.mobile.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssCollectionsInfo;
import com.elnoren.mobile.rss.RssDownloadCollectionsInfo;
import com.elnoren.mobile.rss.RssDownloadService;
import com.elnoren.study.account.AccountManager;
import com.gartetor.widget.Switch;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import lib.mobile.app.rss.RssDownloadConfig;
import lib.mobile.app.rss.store.ShelfPrefs;
import lib.mobile.app.rss.store.ResourceDataManager;
import lib.mobile.app.rss.store.RssConfigDao;
import app.settings.RssCollectionAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * RSS 后台离线下载设置
 */
@NBSInstrumented
public class RssDownloadSettingsFragment extends Fragment implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, ServiceConnection {

    /**
     * Set to the host activity in onActivityCreated; the later lifecycle methods that use it rely
     * on that call having run first.
     */
    public Context context;
    // 布局控件
    public ListView listView;
    public Switch onlyWifiSwitch;
    public Switch allOnlineSwitch;

    // 数据成员
    public ResourceDataManager collectionDao;
    public RssConfigDao configDao;
    /**
     * Per-user download settings: read from configDao or built fresh with wifi-only off, saved on
     * each wifi switch change and handed to the binder on connect.
     */
    public RssDownloadConfig config;
    public List<RssCollectionsInfo> collections;
    public RssCollectionAdapter adapter;
    /**
     * Collections version of the list now shown; onResume compares it with the stored version to
     * decide whether to reload.
     */
    public long lastVersion = 0;
    /**
     * Number of entries in collections whose offline flag is 1; reset by loadCollections, adjusted
     * by each toggle, and compared with collections.size() to drive the all-offline switch.
     */
    public int readOfflineCount = 0;
    /**
     * Null until onServiceConnected; every download call checks it, so toggles made before the
     * connection only update the store.
     */
    public RssDownloadService.DownloadBinder downloadBinder;
    public RssDownloadService.DownloadController downloadController;
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The tracing calls here and in the other lifecycle methods only bracket the framework
        // calls and hold none of the screen's state.
        NBSTraceEngine.startTracingInFragment(RssDownloadSettingsFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(RssDownloadSettingsFragment.class.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(RssDownloadSettingsFragment.class.getName(), "com.elnoren.mobile.settings.RssDownloadSettingsFragment", container);
        // Inflated without a parent, so the container goes only to the tracing call and the root's
        // layout params are not taken from it.
        View view = inflater.inflate(R.layout.rss_download_settings, null);
        NBSFragmentSession.fragmentOnCreateViewEnd(RssDownloadSettingsFragment.class.getName(), "com.elnoren.mobile.settings.RssDownloadSettingsFragment");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: bindViews fills the view fields that initData uses, and initData sets
        // config before the service can connect and receive it.
        context = getActivity();
        bindViews();
        initData();
        // bind download service
        Intent intent = new Intent(context, RssDownloadService.class);
        // Flags of 0 omit BIND_AUTO_CREATE, so this bind does not create the service;
        // onServiceConnected arrives only once the service is running, and until then
        // downloadBinder stays null.
        context.bindService(intent, this, 0);
    }


    @Override
    public void onDestroy() {
        // Releases the binding made in onActivityCreated, using the context set there.
        context.unbindService(this);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(RssDownloadSettingsFragment.class.getName(), "com.elnoren.mobile.settings.RssDownloadSettingsFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(RssDownloadSettingsFragment.class.getName(), "com.elnoren.mobile.settings.RssDownloadSettingsFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(RssDownloadSettingsFragment.class.getName(), "com.elnoren.mobile.settings.RssDownloadSettingsFragment");
        super.onResume();
        // 收藏列表发生变化，需要重新加载显示
        long version = ShelfPrefs.getCollectionsVersion(context);
        // A different version means the stored collections no longer match the list shown;
        // loadCollections refills the same list object that initData handed to the adapter, so a
        // refresh is all the adapter needs.
        if (version != lastVersion) {
            lastVersion = version;
            loadCollections();
            adapter.notifyDataSetChanged();
        }
        NBSFragmentSession.fragmentSessionResumeEnd(RssDownloadSettingsFragment.class.getName(), "com.elnoren.mobile.settings.RssDownloadSettingsFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(RssDownloadSettingsFragment.class.getName(), this);
        super.onPause();
    }

    /**
     * 页面控件初始化
     */
    private void bindViews() {
        // Looked up from the activity rather than from this fragment's view, so these ids must be
        // in the activity's hierarchy by the time onActivityCreated runs.
        listView = (ListView) getActivity().findViewById(R.id.lv_downLoadSettingList);
        onlyWifiSwitch = (Switch) getActivity().findViewById(R.id.swh_OnlyWifi);
        allOnlineSwitch = (Switch) getActivity().findViewById(R.id.swh_AllOnline);
    }

    /**
     * 数据初始化
     */
    private void initData() {
        collectionDao = ResourceDataManager.getInstance(getActivity().getApplicationContext());
        // Created once and refilled in place by loadCollections, so the adapter and the handlers
        // below keep pointing at the same object.
        collections = new ArrayList<>();
        // Runs before the switch listeners are attached, so a setChecked(true) inside
        // loadCollections here does not start the bulk-offline handling.
        loadCollections();
        adapter = new RssCollectionAdapter(context, collections);
        adapter.setCheckListener(new RssCollectionAdapter.CollectionCheckListener() {
            @Override
            public void onCheckChanged(RssCollectionsInfo collection, boolean isChecked) {
                // Checkbox changes reported by the adapter go straight to the store and the
                // service, with the same counting as item clicks.
                updateOfflineState(collection, isChecked);
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // 读取离线配置
        String uid = AccountManager.G().g().getUid();
        configDao = RssConfigDao.getInstance(getActivity().getApplicationContext());
        config = configDao.getConfig(uid);
        // No saved config for this user: start with wifi-only off (0); it is persisted only when
        // the wifi switch later changes.
        if (config == null) {
            config = new RssDownloadConfig();
            config.setUid(uid);
            config.setWifiOnly(0);
        }
        // Stored value 1 means the switch is on. The all-offline switch is set only from
        // loadCollections and the toggle paths.
        onlyWifiSwitch.setChecked(config.getWifiOnly() == 1);
        // 添加开关监听
        onlyWifiSwitch.setOnCheckedChangeListener(this);
        allOnlineSwitch.setOnCheckedChangeListener(this);
        // 上次的版本号
        lastVersion = ShelfPrefs.getCollectionsVersion(context);
    }

    /**
     * 加载收藏列表
     */
    public void loadCollections() {
        // Keeps only collections whose site id lacks the fixed-site prefix and whose resource type
        // is 5 or 2, counting those flagged offline (1) as it goes; if nothing qualifies, 0 equals
        // the empty size and the bulk switch is turned on.
        List<RssCollectionsInfo> list = collectionDao.getCollections(AccountManager.G().g().getFid(), AccountManager.G().g().getUid());
        collections.clear();
        readOfflineCount = 0;
        if (list != null) {
            for (RssCollectionsInfo item : list) {
                // 跳过固定站点，只保留资源类型为 5 和 2 的收藏
                if (!item.getSiteId().startsWith(getString(R.string.fixed_site_id_header))
                        && (item.getResourceType() == 5 || item.getResourceType() == 2)) {
                    collections.add(item);
                    // Example: 3 kept items with 3 offline turns the bulk switch on; 3 kept with 2
                    // offline leaves it as it was, because this method never sets it off.
                    if (item.getReadOffline() == 1)
                        readOfflineCount++;
                }
            }
        }
        // 全部离线时勾选全选开关
        if (readOfflineCount == collections.size())
            allOnlineSwitch.setChecked(true);
    }

    /**
     * 更新资源离线状态
     *
     * @param collection 资源
     * @param isOffline  是否离线
     */
    public void updateOfflineState(RssCollectionsInfo collection, boolean isOffline) {
        // The service works on a download wrapper built from the collection, so one is made for
        // either branch.
        RssDownloadCollectionsInfo collections = new RssDownloadCollectionsInfo(collection);
        if (isOffline) {// 离线阅读
            // With no bound service, the store is still marked but nothing is queued.
            if (downloadBinder != null)
                downloadBinder.addDownload(collections);
            collectionDao.markReadOffline(AccountManager.G().g().getFid(),
                    AccountManager.G().g().getUid(),
                    collection.getSiteId());
            // Example: 4 listed items with 3 offline becomes 4 of 4, so the bulk switch turns on.
            ++readOfflineCount;
            if (readOfflineCount == this.collections.size()) {
                allOnlineSwitch.setChecked(true);
            }
        } else {// 在线浏览
            collectionDao.markReadOnline(AccountManager.G().g().getFid(),
                    AccountManager.G().g().getUid(),
                    collection.getSiteId());
            --readOfflineCount;
            // Any item going online means not all items are offline; the early return in
            // onCheckedChanged keeps this from clearing the rest.
            allOnlineSwitch.setChecked(false);
            if (downloadBinder != null)
                downloadBinder.removeDownload(collections);
        }
    }

    /**
     * 监听下载列表中某一项的选中状态
     *
     * @param parent   列表父控件
     * @param view     列表项的视图
     * @param position 列表项位置
     * @param id       列表项的id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // Positions outside collections are ignored, apart from the tracing calls.
        if (position >= 0 && position < collections.size()) {
            RssCollectionsInfo collection = collections.get(position);
            // 点击切换选中状态
            if (collection.getReadOffline() == 1) {// check off
                collection.setReadOffline(0);
                updateOfflineState(collection, false);
            } else {// check on
                collection.setReadOffline(1);
                updateOfflineState(collection, true);
            }
            adapter.notifyDataSetChanged();
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    /**
     * 监听 "仅 Wifi 下载" 和 "全部离线" 两个开关按钮状态的改变
     *
     * @param buttonView 开关按钮
     * @param isChecked  是否选中
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.swh_OnlyWifi) {
            // Saved at once as 1 or 0 through configDao.
            config.setWifiOnly(isChecked ? 1 : 0);
            configDao.saveConfig(config);
            // only-wifi turned off, start to download
            if (!isChecked) {
                // Switching wifi-only off restarts the controller only when it is neither running
                // nor paused, so an active or paused download is left alone; switching it on stops
                // nothing here.
                if (downloadController != null
                        && !downloadController.isRunning()
                        && !downloadController.isPaused()) {
                    downloadController.setActive(true);
                    downloadController.startDownload();
                }
            }
        } else if (buttonView.getId() == R.id.swh_AllOnline) {
            if (isChecked) {// 全部离线
                // Only items now online are marked and queued, so items already offline are not
                // queued twice; afterwards every listed item is offline and the count equals the
                // size.
                for (RssCollectionsInfo collection : collections) {
                    if (collection.getReadOffline() == 0) {
                        collection.setReadOffline(1);
                        RssDownloadCollectionsInfo collections = new RssDownloadCollectionsInfo(collection);
                        if (downloadBinder != null)
                            downloadBinder.addDownload(collections);
                        collectionDao.markReadOffline(AccountManager.G().g().getFid(),
                                AccountManager.G().g().getUid(),
                                collection.getSiteId());
                    }
                }
                readOfflineCount = collections.size();
                adapter.notifyDataSetChanged();
            } else {// 全部在线
                // When the switch goes off because updateOfflineState unchecked it after one item
                // went online, the count is already below the size and nothing else changes; only
                // a user turning it off with all items offline clears everything.
                if (readOfflineCount < collections.size()) return;
                for (RssCollectionsInfo collection : collections) {
                    collection.setReadOffline(0);
                    collectionDao.markReadOnline(AccountManager.G().g().getFid(),
                            AccountManager.G().g().getUid(),
                            collection.getSiteId());
                }
                // Downloads are dropped in one call rather than item by item.
                if (downloadBinder != null)
                    downloadBinder.removeAllDownloads();
                readOfflineCount = 0;
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast assumes the service's onBind returns its DownloadBinder. The binder gets the
        // current config, and the controller is kept so the wifi switch can restart downloads.
        downloadBinder = (RssDownloadService.DownloadBinder) service;
        if (downloadBinder != null) {
            downloadBinder.setConfig(config);
            downloadController = downloadBinder.getController();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, RssDownloadSettingsFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
