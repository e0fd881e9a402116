/*
 * Shows one folder's entries as a swipeable list and lets the user open, move, pin, subscribe to
 * and unsubscribe from them. The folder and the mode come from the fragment arguments. In the
 * own-folder mode, data is loaded through AppStateManager, a broadcast receiver can trigger a
 * reload, and the search header, long-press editor and market links are active. In the subscribed
 * mode (isHisSubscribe), data comes from FlowerManager and those extras are left out. Every load
 * refills the single resources list that the adapter also holds. Moves and unsubscribes write
 * counts and order to ResourceDao, send a silent server request and bump the ShelfPrefs
 * timestamps, so refreshIfChanged reloads the folder.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.main.ui.MySubDataSearchActivity;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.flower.SubFlowerData;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.to.TMsgList;
import com.gartetor.widget.SwipeListView;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BaseFragment;
import app.base.FragmentHub;
import app.launch.ResourceFolderPicker;
import app.launch.ResourceOpener;
import app.launch.ResourceDialogLauncher;
import app.launch.ResourceManager;
import app.launch.AppStateManager;
import app.launch.FolderDataManager;
import app.launch.ResourceCollector;
import app.launch.FolderShareUpdater;
import app.launch.AsyncTaskRunner;
import app.launch.UrlRequestTask;
import app.launch.flower.FlowerAdapter;
import app.course.create.FolderResourceAdapter;
import app.course.create.FlowerManager;
import app.course.create.ResourceUrlLoader;
import app.course.create.MoveFolderListener;
import app.course.create.SubjectLauncher;
import app.course.create.FolderEditorFragment;
import app.account.UsernameCompletionHelper;
import app.main.home.FolderOptionsListener;
import app.main.home.HomePopupHelper;
import app.api.ApiUrls;
import app.core.menu.OptionMenu;
import app.resource.sync.RecentRecordManager;
import app.imaging.GsonProvider;
import app.util2.HttpUtils2;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.download.chapter.ChapterDownloader;
import app.download.storage.DownloadManager;
import app.download.storage.CacheDirs;
import app.image3.VideoUploadHelper;
import app.startup.api.AttachmentConverter;
import course.resource.store.ResourceDao;
import app.main.mobile.shelf.prefs.ShelfPrefs;
import broadcast.PermissionNames;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Listens for toolbar clicks, row clicks and ResourceManager change events. The observer is added
 * in onAttach and removed in onDestroyView, so events arrive only between those two calls.
 */
@NBSInstrumented
public class FolderShelfFragment extends BaseFragment implements
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        ResourceManager.ResourceObserver {

    public static final int MAGENTA_ARGB = 0xffff00ff;
    /**
     * Request code for the search screen opened from the list header; onActivityResult matches it
     * and opens the resource the search returns.
     */
    public static final int REQUEST_SEARCH = 65520;
    public static final int REQUEST_EDIT = 0xfef0;
    /**
     * The only action RefreshFolderReceiver filters on. The receiver is registered with a
     * permission built by PermissionNames, so only senders holding that permission can trigger the
     * reload.
     */
    public static final String ACTION_REFRESH_FOLDER = "action_broadcast_resource_refresh_folder";

    /**
     * Result code that onActivityResult answers with a plain reload of the current folder.
     */
    public static final int REQUEST_RELOAD = 1;
    /**
     * Result code whose intent must carry the destination folder under "folder". onActivityResult
     * then repeats the same move bookkeeping as the folder-picker dialog.
     */
    public static final int REQUEST_MOVE = 2;

    /**
     * Filled by openMarketUrl with two strings, in order: the resource id, then the category id.
     */
    public static final String RELATIVE_URL_FORMAT
            = "https://yz4.example/circlemarket/relative?resourceId=%s&cataid=%s";

    public CToolbar toolbar;
    public TextView emptyView;
    public View loadingView;
    public SwipeListView listView;

    /**
     * Read from the "folder" argument in onCreateView. Most handlers use its cfid without a null
     * check, so they rely on onCreateView having found a folder.
     */
    public FolderInfo folder;
    public Activity activity;
    /**
     * The same list instance is handed to the adapter and to ResourceCollector. Loads refill it in
     * place with clear and addAll rather than replacing it, so the adapter shows new contents
     * after notifyDataSetChanged.
     */
    public List<Resource> resources = new ArrayList<>();
    public FolderResourceAdapter adapter;
    public ResourceOpener resourceOpener = new ResourceOpener();
    public FlowerManager flowerManager;
    public ArrayList<SubFlowerData> subFlowers;
    public FlowerAdapter flowerAdapter;
    public FolderShareUpdater folderOperator;
    /**
     * Set by onMoveResource (or the static setResource) before the move dialog opens. Both move
     * paths read it to know which entry to relocate.
     */
    public Resource selectedResource;
    public List<Group> groups;// 群组信息
    /**
     * Guard for loadFolder. It is set when a load starts and cleared only in onLoadFinished, so
     * any reload requested while a load is pending is dropped, not queued.
     */
    public boolean loading;
    public DownloadManager downloadManager;
    public Handler handler = new Handler();
    /**
     * True for a subscribed folder. It is read from the "isHisSubscripe" argument and switches the
     * data source, the toolbar, the long-press behaviour and the list header.
     */
    public boolean isHisSubscribe;
    public boolean resourceOpened = false; // 标记资源是否已打开
    /**
     * Defaults to true when the argument is absent. When false, list swiping is turned off and
     * onResume only redraws the list instead of checking the stored timestamp.
     */
    public boolean canOperate;
    public FolderDataManager dataManager;
    public View rootView;
    public RefreshFolderReceiver refreshReceiver;
    public NBSTraceUnit _nbs_trace;

    /**
     * Registered with the shared FolderDataManager in onAttach. It redraws the list only while the
     * fragment is added and the adapter exists, since updates may arrive before onCreateView or
     * after the view is gone.
     */
    public FolderDataManager.DataListener dataListener = new FolderDataManager.DataListener() {
        @Override
        public void onUpdate() {
            if (isAdded() && adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Last ShelfPrefs update time this fragment has acted on. onAttach takes it as a baseline, and
     * refreshIfChanged reloads only when the stored value differs from it.
     */
    public long lastSyncTime;

    /**
     * Receives own-mode folder loads started by loadFolder. It shows the progress view on start,
     * and on finish copies the entries into resources and clears the loading guard.
     */
    public AppStateManager.FolderLoadListener folderLoadListener = new AppStateManager.FolderLoadListener() {
        @Override
        public void onLoadStart() {
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadFinished(long folderId, List<Resource> data, Account accountManager) {
            // A load that finishes after the fragment is detached is thrown away. The guard is
            // still reset so that a later loadFolder can run.
            if (isDetached()) {
                data.clear();
                loading = false;
                return;
            }
            loadingView.setVisibility(View.GONE);
            // Refilled in place so the adapter, which holds this same list, picks up the new
            // entries.
            resources.clear();
            resources.addAll(data);
            adapter.notifyDataSetChanged();
            // The loader's list is emptied once its entries have been copied into resources.
            data.clear();

            // Tells the shared data manager to refresh. Its listeners, including dataListener
            // here, then redraw the list.
            dataManager.update(activity);
            List<Resource> folders = new ArrayList<>();
            folders.addAll(resources);
            folders.clear();

            updateEmptyView();
            // The guard is cleared last, so a loadFolder call made from inside this callback is
            // still ignored.
            loading = false;
        }
    };

    /**
     * Left action goes back, left action 2 finishes the activity (initViews shows it only in
     * subscribed mode), and right action 2 shares the folder. The right action has no handler
     * here.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == toolbar.getLeftAction()) {
                activity.onBackPressed();
            } else if (v == toolbar.getLeftAction2()) {
                getActivity().finish();
            } else if (v == toolbar.getRightAction()) {
            } else if (v == toolbar.getRightAction2()) {
                shareFolder();
            }
        }
    };

    /**
     * Wraps the current folder in a new Resource whose content is the folder serialized to JSON
     * with the app's Gson. The resource gets the folder category id and is passed to
     * forwardResource.
     */
    private void shareFolder() {
        Resource resource = new Resource();
        Gson gson = GsonProvider.getGson();
        FolderInfo folderInfo = folder;
        // 文件夹信息
        resource.setContent(!(gson instanceof Gson) ? gson.toJson(folderInfo)
                : NBSGsonInstrumentation.toJson(gson, folderInfo));
        resource.setCataid("100000017");// 文件夹Cataid
        forwardResource(resource);
    }

    /**
     * Caches the first child of the window decor view on first use. Later calls return that cached
     * view even if the window's content changes.
     */
    private View getRootView() {
        if (rootView == null) {
            rootView = ((ViewGroup) activity.getWindow().getDecorView()).getChildAt(0);
        }
        return rootView;
    }

    /**
     * Only non-null lists are put into the arguments. setupAdapter reads "groups" back, so passing
     * null leaves the adapter with null groups.
     */
    public static FolderShelfFragment newInstance(FolderInfo folder, ArrayList<Resource> resources,
                                                  ArrayList<Group> groups) {

        FolderShelfFragment fragment = new FolderShelfFragment();
        Bundle args = new Bundle();
        args.putParcelable("folder", folder);
        if (resources != null) {
            args.putParcelableArrayList("resources", resources);
        }
        if (groups != null) {
            args.putParcelableArrayList("groups", groups);
        }
        fragment.setArguments(args);
        return fragment;
    }

    // 更新时间变化时重新加载文件夹
    private void refreshIfChanged() {
        // Example: onAttach stored 1000 as the baseline, then a move writes 2000 to prefs. The
        // next call sees 2000 ≠ 1000, reloads the folder and stores 2000, so a repeat call does
        // nothing until prefs change again.
        long lastSyncTime = ShelfPrefs.getLastUpdateTime(activity);
        if (lastSyncTime != this.lastSyncTime) {
            if (folder != null) {
                loadFolder(folder.getCfid());
            }
            this.lastSyncTime = lastSyncTime;
        }
    }

    /**
     * Builds the list adapter around the shared resources list and wires the owner check, the
     * per-folder count source, groups, the action listener and flower data into it. It must run
     * after initViews, because it uses toolbar and listView.
     */
    private void setupAdapter() {
        // Fails fast on a missing folder, because the title and every later handler depend on it.
        if (folder == null) throw new NullPointerException("folder must not be null ... ");
        toolbar.setTitle(folder.getFolderName());

        adapter = new FolderResourceAdapter(activity, resources);
        adapter.setHisMode(isHisSubscribe);
        adapter.setOwnerChecker(new FolderResourceAdapter.OwnerChecker() {
            @Override
            public boolean isOwner() {
                // Ownership means the "uid" argument equals the logged-in account's uid. With no
                // arguments, or no "uid" in them, the result is false.
                if (getArguments() == null) {
                    return false;
                }
                String uid = getArguments().getString("uid");
                if (AccountManager.getInstance().getAccount().getUid().equals(uid)) {
                    return true;
                }
                return false;
            }
        });
        adapter.setCountProvider(countFilter);
        groups = getArguments().getParcelableArrayList("groups");
        adapter.setGroups(groups);
        adapter.setEditable(true);
        // Reads the same "isHisSubscripe" key that onCreateView stored in isHisSubscribe, and
        // passes it to the adapter separately from setHisMode.
        adapter.setHisSubscribe(getArguments().getBoolean("isHisSubscripe", false));
        adapter.setActionListener(new ResourceActionListener());
        adapter.setFlowerAdapter(flowerAdapter);
        // Market links are wired only for the user's own folder; subscribed folders get no market
        // listener.
        if (!isHisSubscribe) {
            adapter.setMarketListener(new FolderResourceAdapter.MarketListener() {
                @Override
                public void onOpenMarket(String msg, Object tag, String puid) {
                    openMarketUrl(msg, tag, puid);
                }
            });
        }
        listView.setAdapter(adapter);
    }

    /**
     * Opens a folder picker for selectedResource. When a destination is chosen, the entry is moved
     * locally, both folders' counts are fixed up and the server is told, all before the list is
     * reloaded.
     */
    private void showMoveFolderDialog() {
        ResourceDialogLauncher launcher = new ResourceDialogLauncher(getActivity());
        launcher.setTitle(R.string.sub_moveToFolder);
        launcher.setHubListener(new MoveFolderListener.OnFolderSelectedListener() {
            @Override
            public void onFolderSelected(long folderId, Resource newFolder) {
                listView.closeOpenedItems();
                // Choosing the folder the entry already lives in is a no-op apart from closing the
                // swiped row.
                if (folderId == folder.getCfid()) {
                    return;
                }
                // The entry is removed from the visible list right away; the server move below is
                // not awaited.
                resources.remove(selectedResource);
                if (isAdded()) {
                    ToastUtils2.showText(activity, "操作成功");
                }
                adapter.notifyDataSetChanged();

                // cfid must be changed before the request URL is built below, because the URL
                // reads the new cfid from selectedResource. The entry also gets the next order
                // value, placing it in sequence in its new folder.
                selectedResource.setCfid(folderId);
                selectedResource.setOrder(ResourceDao.getInstance(activity).nextOrder());
                ResourceDao.getInstance(activity).update(selectedResource);

                // A folderId of -1 skips the destination bookkeeping: no count increment and no
                // share-type sync. The source folder is still decremented.
                if (folderId != -1) {
                    Resource _res = ResourceDao.getInstance(activity).find(
                            AccountManager.getInstance().getAccount().getUid(), "100000017", folderId + "");
                    if (_res != null) {
                        FolderInfo newFolderInfo = ResourceClassBridge.toFolderInfo(_res);
                        newFolderInfo.setSubsCount(newFolderInfo.getSubsCount() + 1);
                        ResourceDao.getInstance(activity).save(ResourceClassBridge.toResourceFromFolder(newFolderInfo));
                    }
                    // Hands the moved entry to FolderShareUpdater with the destination id and the
                    // shared data manager.
                    folderOperator.syncShareType(AccountManager.getInstance().getAccount(), dataManager, folderId,
                            selectedResource);
                }
                // The source folder loses one entry. For example, a subsCount of 5 becomes 4 and
                // is saved back as a folder resource.
                folder.setSubsCount(folder.getSubsCount() - 1);
                ResourceDao.getInstance(activity).save(ResourceClassBridge.toResourceFromFolder(folder));

                AsyncTaskRunner runner = new AsyncTaskRunner();
                runner.setSilent(true);
                // Runs silently with a URL built from the entry's new cfid, key and category. No
                // result is read back here.
                runner.run(new String[]{ApiUrls.moveFolderUserSubsUrl(activity, selectedResource.getCfid(),
                        selectedResource.getKey(), selectedResource.getCataid())});

                // Writing the current time makes it differ from lastSyncTime, so the
                // refreshIfChanged call just below reloads the folder.
                ShelfPrefs.setResourceUpdateTime(activity, System.currentTimeMillis());
                ShelfPrefs.setLastUpdateTime(activity, System.currentTimeMillis());


                refreshIfChanged();
            }
        });
        // The entry being moved is passed as a filter to the picker, together with its current
        // folder id.
        List<Resource> filters = new ArrayList<>();
        filters.add(selectedResource);
        launcher.showDialogWithResources(selectedResource.getCfid(), -1, false, true, filters);
    }

    /**
     * 将所有资源加入收藏
     */
    private void addAllToFavorites() {
        if (resources.isEmpty()) return;// 当前文件夹下没有任何资源
        // The background loop works on a copy, so changes the UI makes to resources during the
        // check do not affect its iteration.
        final List<Resource> temp = new ArrayList<>();
        temp.addAll(resources);
        final Context context = getContext().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The ResourceDao lookups run off the UI thread; the toast or the picker is
                    // then posted through getHandler(). Any exception is only printed, and nothing
                    // is shown to the user.
                    final boolean isAll = allCollected(context, temp);
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // When every non-folder entry is already stored, the user gets a
                            // toast. Otherwise the folder picker opens through createResource.
                            if (isAll) {
                                ToastUtils2.showText(activity, "你已全部收藏");// 已全部收藏
                            } else {
                                createResource();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns false at the first non-folder entry that ResourceDao does not hold for the current
     * uid, category and key. An empty list, or one with only folders, yields true.
     */
    public boolean allCollected(Context context, List<Resource> resources) {
        for (Resource resource : resources) {
            // Folder entries ("100000017") are skipped, so only the items inside count toward
            // being fully collected.
            if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                continue;
            }
            if (!ResourceDao.getInstance(context)
                    .exists(AccountManager.getInstance().getAccount().getUid(),
                            resource.getCataid(), resource.getKey())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Registered only in own-folder mode, from onActivityCreated. onDestroyView unregisters it
     * only when this field is non-null, which keeps subscribed mode from unregistering a receiver
     * that was never added.
     */
    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REFRESH_FOLDER);
        refreshReceiver = new RefreshFolderReceiver();
        String permission = PermissionNames.buildBroadcastPermission(getContext());
        activity.registerReceiver(refreshReceiver, filter, permission, null);
    }

    private void updateEmptyView() {
        if (resources.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Lets the user choose a target through ResourceFolderPicker, then has ResourceCollector
     * collect into it, with the shared resources list and a progress callback.
     */
    private void createResource() {
        final Context context = getContext().getApplicationContext();
        ResourceFolderPicker.launch(getActivity(),
                new ResourceFolderPicker.ResourceCallback() {
                    @Override
                    public void onResourceSelected(Resource data) {
                        // The current folder's name is passed as the filter name; when the folder
                        // is null, a fixed default name is used instead.
                        final String filterName = folder != null ? folder.getFolderName() : "新建文件夹";
                        ResourceCollector.collect(
                                context,
                                data,
                                filterName,
                                resources,
                                new ResourceCollector.CollectCallback() {
                                    @Override
                                    public void onStart() {
                                        loadingView.setVisibility(View.VISIBLE);
                                        // The right action stays disabled until onComplete
                                        // re-enables it, which blocks starting a second collect
                                        // meanwhile.
                                        toolbar.getRightAction().setEnabled(false);
                                    }

                                    @Override
                                    public void onComplete(com.gartetor.loader.Result result) {
                                        // If the fragment was detached, it returns before touching
                                        // views, so the right action is not re-enabled here.
                                        if (isDetached()) return;
                                        toolbar.getRightAction().setEnabled(true);
                                        adapter.notifyDataSetChanged();
                                        loadingView.setVisibility(View.GONE);
                                        ToastUtils2.showText(activity, result.getMessage());
                                    }
                                }
                        );
                    }
                });
    }

    /**
     * Example: rows 25 to 32 are visible. Since 32 > 10, the list jumps to row 10, then
     * smooth-scrolls to row 0 after 20 ms, so the animation covers at most about ten rows. If row
     * 0 is already first, nothing happens.
     */
    private void scrollToTop() {
        int firstVisi = listView.getFirstVisiblePosition();
        int lastVisi = listView.getLastVisiblePosition();
        if (firstVisi == 0) return;
        if (lastVisi > 10) {
            listView.setSelection(10);
        }
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.smoothScrollToPosition(0);
            }
        }, 20);
    }

    /**
     * Converts the resource to a FolderInfo, lowers its subsCount by one and saves it back as a
     * resource. No floor is applied, so a count of 0 becomes -1.
     */
    private void decrementSubsCount(Resource data) {
        FolderInfo folder = ResourceClassBridge.toFolderInfo(data);
        folder.setSubsCount(folder.getSubsCount() - 1);
        ResourceDao.getInstance(activity).save(ResourceClassBridge.toResourceFromFolder(folder));
    }

    /**
     * Guests are sent to login instead. Otherwise FolderEditorFragment opens in
     * FragmentContainerActivity with the folder id and the edit mode packed in an "extras" bundle.
     */
    private void openFolderEditor(int editMode) {
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().toLogin();
            return;
        }
        Intent intent = new Intent(activity, FragmentContainerActivity.class);
        intent.putExtra("fragment", FolderEditorFragment.class.getName());
        Bundle extras = new Bundle();
        extras.putLong("folderId", folder.getCfid());
        extras.putInt("editMode", editMode);
        intent.putExtra("extras", extras);
        getActivity().startActivity(intent);
    }

    /**
     * Guests are sent to login. The folder id is passed as a string extra, not a long.
     */
    private void openCreateSubjectPage() {
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().toLogin();
            return;
        }
        Intent intent = new Intent(getActivity(), CreateSubjectActivity.class);
        intent.putExtra("type", 30720);
        intent.putExtra("folderId", "" + folder.getCfid());
        startActivity(intent);
    }

    /**
     * Guests are sent to login. The current folder is passed as "parentFolder" inside an "args"
     * bundle, which onEditResource also uses when editing a child folder.
     */
    private void openCreateFolderPage() {
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().toLogin();
            return;
        }
        Intent intent = new Intent(getActivity(), CreateFolderActivity.class);
        Bundle extras = new Bundle();
        extras.putParcelable("parentFolder", folder);
        intent.putExtra("args", extras);
        startActivity(intent);
    }

    /**
     * Guests are sent to login. The web viewer opens the course URL with a JSON extra holding the
     * folder cfid.
     */
    private void openCreateCourseWeb() {
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().toLogin();
            return;
        }
        Intent intent = new Intent(activity, WebAppCommonViewer.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(2);
        params.setUrl(app.mooc.course.net.api.ApiUrls.courseFactorsUrl());
        params.setTitle("新建课程");
        // If building the JSON fails, the exception is printed and the page still opens, without
        // extras.
        try {
            JSONObject extras = new JSONObject();
            extras.put("cfid", folder.getCfid());
            params.setExtras(NBSJSONObjectInstrumentation.toString(extras));
        } catch (Exception e) {
            e.printStackTrace();
        }
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Subscribed folders ignore resource change events; only the user's own folder reloads, and
     * only while the fragment is added.
     */
    @Override
    public void onResourceChanged() {
        if (!isAdded()) return;
        if (!isHisSubscribe) {
            loadFolder(folder.getCfid());
        }
    }

    public FolderInfo getFolderInfo() {
        return folder;
    }

    /**
     * Starts the first load once the host activity exists, choosing the source by mode.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isHisSubscribe) {
            // Subscribed mode asks FlowerManager for the entries of this one folder id. It then
            // loads flower data for those entries and updates the empty view.
            FlowerManager.getInstance().loadResources(new FlowerManager.ResourcesCallback() {
                @Override
                public void onLoaded(TMsgList<Resource> resources) {
                    List<Resource> resourceList = resources.getMsg();
                    if (resourceList != null) {
                        // Replaces the list contents. This path runs once per activity creation.
                        FolderShelfFragment.this.resources.clear();
                        FolderShelfFragment.this.resources.addAll(resourceList);
                        adapter.notifyDataSetChanged();
                        loadSubFlowers(resourceList);
                        updateEmptyView();
                    }
                }
            }, new long[]{folder.getCfid()});
        } else {
            // Own mode registers the refresh receiver before loading, so broadcasts sent during
            // the first load are not missed.
            registerRefreshReceiver();
            loadFolder(folder.getCfid());
        }
    }

    /**
     * Handles results from the move screen, reload requests and the search screen. Each case runs
     * only when the result is RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_MOVE && resultCode == Activity.RESULT_OK) {
            listView.closeOpenedItems();
            // The destination is read straight from the result intent. Unlike the dialog path, its
            // subsCount is incremented from this copy, not from ResourceDao.
            FolderInfo newFolder = data.getParcelableExtra("folder");
            if (newFolder.getCfid() == folder.getCfid()) {
                return;
            }
            resources.remove(selectedResource);
            adapter.notifyDataSetChanged();

            // cfid changes before the URL below is built, so the server request carries the
            // destination folder.
            selectedResource.setCfid(newFolder.getCfid());
            selectedResource.setOrder(ResourceDao.getInstance(activity).nextOrder());
            ResourceDao.getInstance(activity).update(selectedResource);

            newFolder.setSubsCount(newFolder.getSubsCount() + 1);
            ResourceDao.getInstance(activity).save(ResourceClassBridge.toResourceFromFolder(newFolder));
            folder.setSubsCount(folder.getSubsCount() - 1);
            ResourceDao.getInstance(activity).save(ResourceClassBridge.toResourceFromFolder(folder));

            AsyncTaskRunner runner = new AsyncTaskRunner();
            runner.setSilent(true);
            runner.run(new String[]{ApiUrls.moveFolderUserSubsUrl(activity, selectedResource.getCfid(),
                    selectedResource.getKey(), selectedResource.getCataid())});

            // Bumping both timestamps makes the following refreshIfChanged see a change and
            // reload.
            ShelfPrefs.setResourceUpdateTime(activity, System.currentTimeMillis());
            ShelfPrefs.setLastUpdateTime(activity, System.currentTimeMillis());

            refreshIfChanged();
        } else if (requestCode == REQUEST_RELOAD && resultCode == Activity.RESULT_OK) {
            loadFolder(folder.getCfid());
        } else if (requestCode == REQUEST_SEARCH && resultCode == Activity.RESULT_OK && data != null) {
            // The search screen returns the chosen entry as "resource" inside a "data" bundle. A
            // missing bundle or entry is ignored.
            Bundle bundle = data.getBundleExtra("data");
            if (bundle != null) {
                Resource resource = bundle.getParcelable("resource");
                if (resource != null) {
                    openResource(resource);
                }
            }
        }
    }

    /**
     * Sets up the helpers and registrations that the rest of the fragment assumes, before any view
     * exists.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        flowerAdapter = new FlowerAdapter(this.activity);
        folderOperator = new FolderShareUpdater(this.activity);
        ResourceManager.getInstance().addObserver(this);
        // Taking the current stored time as the baseline means the first onResume reloads only if
        // prefs change after attach.
        lastSyncTime = ShelfPrefs.getLastUpdateTime(this.activity);
        dataManager = FolderDataManager.getInstance();
        dataManager.addListener(dataListener);
        downloadManager = DownloadManager.getInstance(activity);
        flowerManager = FlowerManager.getInstance();
    }

    /**
     * Tapping the toolbar scrolls the list back to the top.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v.getId() == R.id.toolbar) {
            scrollToTop();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Entry counts per folder come from FlowerManager in subscribed mode and from the shared
     * FolderDataManager otherwise. deleteResource uses it to word its confirm prompt.
     */
    public FolderResourceAdapter.CountProvider countFilter = new FolderResourceAdapter.CountProvider() {
        @Override
        public int getCount(long folderId) {
            if (isHisSubscribe) {
                return flowerManager.getResourceCount(folderId);
            } else {
                return dataManager.getResourceCount(folderId);
            }
        }
    };

    /**
     * Reuses the existing view when getView() already returns one. Otherwise it inflates the
     * layout, reads the arguments and builds views and adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(FolderShelfFragment.class.getName(),
                "com.elnoren.mobile.resource.ui.FolderShelfFragment", container);
        View rootView = getView();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.folder_shelf_layout, container, false);
            this.folder = getArguments().getParcelable("folder");
            // Without a folder, a toast is shown and the inflated layout is returned as is, with
            // no views bound or adapter set.
            if (folder == null) {
                ToastUtils2.showText(activity, "文件夹信息不能为空");
                NBSFragmentSession.fragmentOnCreateViewEnd(FolderShelfFragment.class.getName(),
                        "com.elnoren.mobile.resource.ui.FolderShelfFragment");
                return rootView;
            }
            // Both flags are read before initViews and setupAdapter, because those two methods
            // branch on them.
            canOperate = getArguments().getBoolean("isCanOperate", true);
            isHisSubscribe = getArguments().getBoolean("isHisSubscripe", false);
            initViews(rootView);
            setupAdapter();
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(FolderShelfFragment.class.getName(),
                "com.elnoren.mobile.resource.ui.FolderShelfFragment");
        return rootView;
    }

    /**
     * Undoes the receiver, observer and data listener registrations made in onActivityCreated and
     * onAttach.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (refreshReceiver != null) {
            getActivity().unregisterReceiver(refreshReceiver);
        }
        ResourceManager.getInstance().removeObserver(this);
        if (dataManager != null) {
            dataManager.removeListener(dataListener);
        }
    }

    /**
     * The header count is subtracted because own mode adds a search header at position 0. Example:
     * with one header, tapping position 1 opens resources[0], and tapping the header gives -1,
     * which is ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        position -= listView.getHeaderViewsCount();
        if (position >= 0 && position < resources.size()) {
            openResource(resources.get(position));
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    /**
     * Operable folders compare the stored update time and reload when it changed; read-only ones
     * only redraw.
     */
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(FolderShelfFragment.class.getName(),
                "com.elnoren.mobile.resource.ui.FolderShelfFragment");
        super.onResume();
        if (canOperate) {
            refreshIfChanged();
        } else {
            adapter.notifyDataSetChanged();
        }
        NBSFragmentSession.fragmentSessionResumeEnd(FolderShelfFragment.class.getName(),
                "com.elnoren.mobile.resource.ui.FolderShelfFragment");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Receives the swipe and row actions from the adapter. Most handlers first close the swiped
     * row, then act on the given resource.
     */
    public class ResourceActionListener implements FolderResourceAdapter.ActionListener {
        @Override
        public void onActionEnd() {
        }

        @Override
        public void onAddSubscription(Resource od) {
            // 添加收藏
            if (!UsernameCompletionHelper.ensureUserNameCompleted(getContext(), false)) return;
            addSubscription(od);
        }

        @Override
        public void onActionCancel() {
        }

        /**
         * Folder entries go through deleteResource, which warns when they still hold items. Other
         * entries get a confirm dialog first.
         */
        @Override
        public void onCancelSubscription(int position, final Resource resource) {
            // 退订
            if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                deleteResource(resource);
            } else {
                CustomerDialog dialog = new CustomerDialog(activity);
                String message = getString(R.string.something_xuexitong_isremoveclloction, "(>﹏<)");
                // For category 100000001 whose author puid (parsed from the content) matches the
                // current account's puid, the prompt uses the delete wording instead of the remove
                // wording.
                if (StringUtils3.isEqual(resource.getCataid(), "100000001")
                        && ResourceClassBridge.parseAuthorPuid(resource.getContent()) != null
                        && ResourceClassBridge.parseAuthorPuid(resource.getContent())
                        .equals(AccountManager.getInstance().getAccount().getPuid())) {
                    message = getString(R.string.something_xuexitong_isdeleteclloction, "(>﹏<)");
                }
                dialog.setMessage(message);
                dialog.setNegativeButton(getString(R.string.something_xuexitong_cancle),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                listView.closeOpenedItems();
                            }
                        });
                dialog.setPositiveButton(getString(R.string.something_xuexitong_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listView.closeOpenedItems();
                                cancelSubscription(resource);
                            }
                        });
                dialog.show();
            }
        }

        @Override
        public void onMoveResource(int position, Resource resData) {
            listView.closeOpenedItems();
            // The chosen entry is stored first, because showMoveFolderDialog and its callback read
            // selectedResource.
            selectedResource = resData;
            showMoveFolderDialog();
        }

        @Override
        public void onEditResource(int position, Resource resData) {
            listView.closeOpenedItems();
            // Only folder entries can be edited here. For any other category, the swiped row is
            // closed and nothing else happens.
            if (StringUtils3.isEqual(resData.getCataid(), "100000017")) {
                // 修改文件夹
                Intent intent = new Intent(activity, CreateFolderActivity.class);
                intent.putExtra("resFolder", resData);
                Bundle args = new Bundle();
                args.putParcelable("parentFolder", folder);
                intent.putExtra("args", args);
                startActivity(intent);
            }
        }

        @Override
        public void onOpenSubject(int position, Resource data) {
            SubjectLauncher.startSubjectForResource(activity, data);
            listView.closeOpenedItems();
        }

        @Override
        public void onActionStart() {

        }

        @Override
        public void onToggleTop(Resource resource) {
            // 置顶/取消置顶
            listView.closeOpenedItems();
            String url;
            // Flips the pin flag between 1 and 0 and builds the cancel or stick URL to match the
            // new state. For example, an entry at 1 becomes 0 and uses the cancel URL.
            if (resource.getTopsign() == 1) {
                resource.setTopsign(0);
                url = ApiUrls.cancelStickSubscribeUrl(AccountManager.getInstance().getAccount().getUid(),
                        resource.getKey(), resource.getCataid(), resource.getCfid());
            } else {
                resource.setTopsign(1);
                url = ApiUrls.stickSubscribeUrl(AccountManager.getInstance().getAccount().getUid(),
                        resource.getKey(), resource.getCataid(), resource.getCfid());
            }
            // 更新ui
            if (ResourceDao.getInstance(activity).updateTopSign(resource.getOwner(), resource.getCataid(),
                    resource.getKey(), resource.getTopsign())) {
                // The list reloads only when ResourceDao reports the local update succeeded.
                loadFolder(folder.getCfid());
            }
            // The server request is sent whether or not the local update succeeded.
            openWebPageWith(url, null);
        }
    }

    /**
     * Lets outside code set the entry that the move handlers act on, and returns the same
     * resource.
     */
    public static Resource setResource(FolderShelfFragment fragment, Resource resource) {
        fragment.selectedResource = resource;
        return resource;
    }

    /**
     * Delegates to AppStateManager. On a successful add it shows a toast; in subscribed mode it
     * also redraws rows, since the own-mode list is refreshed through the data manager instead.
     */
    private void addSubscription(final Resource resource) {
        AppStateManager.getInstance().subscribe(
                getActivity(),
                resource,
                new AppStateManager.SubscribeCallback() {

                    @Override
                    public void onPrepared(Context context, List<Resource> resources, boolean refresh, String tips) {
                    }

                    @Override
                    public void onCompleted(Context context, List<Resource> resources, boolean add, String tips) {
                        if (add) {
                            ToastUtils2.showTextRes(activity, R.string.add_subscription_success);
                            if (isHisSubscribe) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onStart() {
                    }
                }
        );
    }

    /**
     * Delegates to AppStateManager. The callback's add flag signals success here as well.
     */
    private void cancelSubscription(final Resource resource) {
        AppStateManager.getInstance().unsubscribe(
                getActivity(),
                resource,
                new AppStateManager.SubscribeCallback() {

                    @Override
                    public void onPrepared(Context context, List<Resource> resources, boolean refresh, String tips) {
                    }

                    @Override
                    public void onCompleted(Context context, List<Resource> resources, boolean add, String tips) {
                        if (add) {
                            if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                                ToastUtils2.showText(getActivity(), "操作成功");
                            } else if (StringUtils3.isEqual(resource.getCataid(), "100000001")
                                    && (ResourceClassBridge.parseAuthorPuid(resource.getContent()) != null
                                    && ResourceClassBridge.parseAuthorPuid(resource.getContent())
                                    .equals(AccountManager.getInstance().getAccount().getPuid()))) {
                                ToastUtils2.showText(getActivity(), "操作成功");
                                // For the user's own category-100000001 entries, it deletes the
                                // local archive and unpacked files of the first resource the
                                // callback returns.
                                Resource first = resources.get(0);
                                deleteDownloadedFiles(first.getCataid(), first.getKey());
                            } else {
                                ToastUtils2.showTextRes(getActivity(), R.string.cancel_subscription);
                            }

                            // The stored count of this folder, which held the resource, is
                            // lowered after every successful unsubscribe.
                            decrementSubsCount(ResourceClassBridge.toResourceFromFolder(folder));
                            if (isHisSubscribe) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onStart() {
                    }
                }
        );
    }

    /**
     * Opens a child folder inside the parent FragmentHub as a read-only, subscribed-mode fragment.
     * Without a parent fragment, nothing opens.
     */
    private void openNestedFolder(Resource resource) {
        Fragment fragment = new FolderShelfFragment();
        Bundle args = new Bundle();
        args.putParcelable("folder", ResourceClassBridge.toFolderInfo(resource));
        // Forces read-only subscribed mode on the child, which disables swiping, the search header
        // and the refresh receiver.
        args.putBoolean("isCanOperate", false);
        args.putBoolean("isHisSubscripe", true);
        fragment.setArguments(args);
        FragmentHub parentFragment = (FragmentHub) getParentFragment();
        if (parentFragment != null) {
            parentFragment.pushFragment(fragment);
        }
    }

    /**
     * Chooses how to open an entry by category, and sets resourceOpened afterwards.
     */
    private void openResource(final Resource resource) {
        if (resourceOpener != null) {
            // Opening a category-100000002 entry bumps both timestamps, so the next onResume
            // reloads the folder.
            if (StringUtils3.isEqual(resource.getCataid(), "100000002")) {
                ShelfPrefs.setResourceUpdateTime(activity, System.currentTimeMillis());
                ShelfPrefs.setLastUpdateTime(activity, System.currentTimeMillis());
            }
            // Folders open in place as nested fragments in subscribed mode; in own mode they go
            // through the opener.
            if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                if (isHisSubscribe) {
                    openNestedFolder(resource);
                } else {
                    resourceOpener.openResourceWithLogin(getContext(), this, resource);
                }
            } else if ("100000001".equals(resource.getCataid())) {
                // If a download task matches the entry's key, the downloaded chapter opens locally
                // and a recent record is saved. Otherwise the entry opens through the opener.
                DownloadTask task = getDownloadTask(resource);
                if (task != null) {
                    ChapterDownloader.getInstance().openDownloadedChapter(activity, task, downloadManager);
                    RecentRecordManager.getInstance().saveDownloadRecord(activity.getApplicationContext(), task);
                } else {
                    resourceOpener.openResourceWithLogin(getContext(), this, resource);
                }
            } else {
                resourceOpener.openResourceWithLogin(getContext(), this, resource);
            }
            resourceOpened = true;
        } else {
            // Checks the user's rights for the entry through a loader and opens it only when the
            // check succeeds, showing the progress view meanwhile.
            final ResourceUrlLoader urlLoader = new ResourceUrlLoader(
                    activity,
                    getLoaderManager(),
                    ApiUrls.checkResdataRightsUrl(resource.getKey(), resource.getCataid())
            );
            urlLoader.setListener(new ResourceUrlLoader.UrlLoadListener() {
                @Override
                public void onStart() {
                    loadingView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFinish(boolean success) {
                    loadingView.setVisibility(View.GONE);
                    if (success && resourceOpener != null) {
                        resourceOpener.openResourceWithLogin(getContext(), FolderShelfFragment.this, resource);
                    }
                }
            });
            urlLoader.load();
        }
    }

    /**
     * Unsubscribes a folder entry. When the folder still holds items, the user must confirm first,
     * and the prompt shows the count.
     */
    private void deleteResource(final Resource resource) {
        // The entry's contents must be a FolderInfo; its cfid selects which folder's count to
        // read.
        int collections = countFilter.getCount(((FolderInfo) resource.getContents()).getCfid());
        if (collections > 0) {
            CustomerDialog dialog = new CustomerDialog(activity);
            dialog.setMessage("该文件夹有" + collections + "个收藏，是否全部删除？");
            dialog.setNegativeButton(getString(R.string.comment_cancle),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listView.closeOpenedItems();
                            dialog.dismiss();
                        }
                    });
            dialog.setPositiveButton(getString(R.string.comment_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listView.closeOpenedItems();
                            cancelSubscription(resource);
                        }
                    });
            dialog.show();
        } else {
            listView.closeOpenedItems();
            cancelSubscription(resource);
        }
    }

    /**
     * Returns at once while a load is pending. Otherwise it sets the guard, which
     * folderLoadListener clears when the load finishes.
     */
    public void loadFolder(long folderId) {
        if (loading) return;
        loading = true;
        AppStateManager.getInstance().loadFolder(getActivity(), folderId, folderLoadListener);
    }

    /**
     * Binds toolbar, empty view, progress view and list, then sets swipe mode, click handlers, the
     * optional search header and the scroll handling from canOperate and isHisSubscribe.
     */
    private void initViews(View rootView) {
        toolbar = (CToolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setOnClickListener(this);
        toolbar.setOnActionClickListener(toolbarListener);
        emptyView = (TextView) rootView.findViewById(R.id.tvTip);

        // Right action 2 (share) is always shown. The right action gets an icon but stays hidden.
        toolbar.getRightAction2().setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.group_shared, 0, 0, 0);
        toolbar.getRightAction2().setVisibility(View.VISIBLE);
        toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.home_menu_left, 0, 0, 0);
        toolbar.getRightAction().setVisibility(View.GONE);

        // Left action 2 (close) appears only in subscribed mode.
        toolbar.getLeftAction2().setVisibility(View.GONE);
        if (isHisSubscribe) {
            toolbar.getLeftAction2().setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_clear_gray_24dp, 0, 0, 0);
            toolbar.getLeftAction2().setVisibility(View.VISIBLE);
        }

        loadingView = rootView.findViewById(R.id.pbWait);
        loadingView.setVisibility(View.GONE);

        listView = (SwipeListView) rootView.findViewById(R.id.lvFolder);
        listView.setScrollable(false);
        // Rows can be swiped for actions only when the folder is operable.
        listView.setSwipeMode(canOperate ? SwipeListView.SWIPE_MODE_DEFAULT : SwipeListView.SWIPE_MODE_NONE);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Long press is consumed with no action in subscribed mode.
                if (isHisSubscribe) {
                    return true;
                }
                // The header offset is removed before the bound check. A press on an own-mode
                // entry opens the folder editor in mode 1 when that entry is pinned, else mode 0.
                if (position - listView.getHeaderViewsCount() < resources.size()) {
                    Object obj = parent.getItemAtPosition(position);
                    if (obj instanceof Resource) {
                        Resource resource = (Resource) obj;
                        openFolderEditor(resource.getTopsign() == 1 ? 1 : 0);// 置顶状态下进入编辑模式
                    }
                }
                return true;
            }
        });
        listView.setOnItemClickListener(this);

        // The search header is added only in own mode; onItemClick and the long-press handler
        // subtract it via getHeaderViewsCount.
        if (!isHisSubscribe) {
            View searchView = LayoutInflater.from(activity).inflate(R.layout.search_bar_normal,
                    null);
            searchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    Intent searchIntent = new Intent(getActivity(),
                            MySubDataSearchActivity.class);
                    // Started from this fragment with REQUEST_SEARCH, so the result comes back to
                    // its onActivityResult, which reads the chosen resource from the "data" bundle.
                    startActivityForResult(searchIntent, REQUEST_SEARCH);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            listView.addHeaderView(searchView);
        }

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Scrolling is enabled only when the items don't all fit. For example, 12 items
                // with 8 visible enables it, and 5 with 5 visible disables it.
                if (totalItemCount > visibleItemCount) {
                    listView.setScrollable(true);
                    listView.updateScrollState(true, null);
                } else {
                    listView.setScrollable(false);
                    listView.updateScrollState(false, null);
                }
            }
        });
    }

    /**
     * Shows the folder option popup. Only the subject, course, folder creation, subject start and
     * edit options do anything; the rest are empty.
     */
    private void showFolderOptions(View anchor) {
        HomePopupHelper subjectPopupHelper = new HomePopupHelper(getActivity());
        subjectPopupHelper.setMenuArrayResId(R.array.my_folder_options);
        subjectPopupHelper.setListener(new FolderOptionsListener() {

            @Override
            public void onImportResource() {
            }

            @Override
            public void onStartSubject() {
                SubjectLauncher.startSubjectForFolder(activity, folder);
            }

            @Override
            public void onCreateGroup() {
            }

            @Override
            public void onCreateClass() {
            }

            @Override
            public void onCreateCourse() {
                openCreateCourseWeb();
            }

            @Override
            public void onCreateNote() {
            }

            @Override
            public void onCreateSubject() {
                openCreateSubjectPage();
            }

            @Override
            public void onCreateTopic() {
            }

            @Override
            public void onCreateFolder() {
                openCreateFolderPage();
            }

            @Override
            public void onJoinGroup() {
            }

            @Override
            public void onEditFolder() {
                openFolderEditor(0);
            }
        });
        subjectPopupHelper.showAtTopEnd(anchor);
    }

    /**
     * Subscribed folders get a one-item menu whose single option triggers addAllToFavorites. Own
     * folders get the full options popup.
     */
    private void showMoreMenu(View anchor) {
        if (isHisSubscribe) {
            List<String> tempList = new ArrayList<>();
            tempList.add("全部收藏");
            toolbar.showMenu(anchor, tempList, new OptionMenu.OptionSelectListener() {
                @Override
                public void onSelected(String text) {
                    if (Objects.equals(text, "全部收藏")) {
                        addAllToFavorites();
                    }
                }
            });
        } else {
            showFolderOptions(anchor);
        }
    }

    /**
     * Loads flower data for the given entries. Non-empty results replace the flower adapter's
     * data, and the list redraws either way.
     */
    private void loadSubFlowers(List<Resource> resources) {
        FlowerManager.getInstance().loadFlowers(resources, new FlowerManager.FlowersCallback() {
            @Override
            public void onLoaded(List<SubFlowerData> flowers) {
                if (flowers != null && !flowers.isEmpty()) {
                    flowerAdapter.setFlowers(flowers);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Takes the book id from the key. For example, "abc_123" gives "123", "123" gives "123", and
     * "a_b_c" gives "b". An empty or null key returns null without a lookup.
     */
    private DownloadTask getDownloadTask(Resource resource) {
        String bookId = null;
        String key = resource.getKey();
        if (!TextUtils.isEmpty(key)) {
            String[] vals = key.split("_");
            if (vals.length > 1) {
                bookId = vals[1];
            } else {
                bookId = vals[0];
            }
            return downloadManager.findTask(bookId);
        }
        return null;
    }

    /**
     * Forwards the resource with source type 11. The owner is attached as the user only when its
     * uid is non-empty.
     */
    private void forwardResource(Resource resource) {
        SourceData data = new SourceData();
        data.setSourceType(11);
        data.setResource(resource);
        Account user = new Account();
        user.setUid(resource.getOwner());
        if (!StringUtils3.isEmpty(user.getUid())) {
            data.setUser(user);
        }
        AttachmentConverter.forward(activity, data);
    }

    /**
     * Sends the URL through UrlRequestTask, adding name-value params only when some are given.
     */
    private void openWebPageWith(String url, List<NameValuePair> params) {
        UrlRequestTask helperRS = new UrlRequestTask(activity);
        if (params != null) {
            helperRS.setParams(params);
        }
        helperRS.run(new String[]{url});
    }

    /**
     * 打开资源的图文详情
     *
     * @param resId  资源key
     * @param tag    应用或频道信息
     * @param cataId 资源分类
     */
    private void openMarketUrl(String resId, Object tag, String cataId) {
        // An empty id opens nothing.
        if (StringUtils3.isEmpty(resId)) {
            return;
        }
        String title = "";
        if (tag instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) tag;
            if (appInfo.getCataId().equals("100000001")) {
                // For category-100000001 apps, the first five characters of the id are dropped.
                // For example, "abcde987" becomes "987". The app's name becomes the page title.
                resId = resId.substring(5);
            }
            title = appInfo.getName();
        } else if (tag instanceof RssChannelInfo) {
            RssChannelInfo channel = (RssChannelInfo) tag;
            title = channel.getChannel();
        }
        // The id and the third argument fill the two slots of RELATIVE_URL_FORMAT. A title is set
        // only when the tag gave a non-empty one.
        String marketUrl = String.format(RELATIVE_URL_FORMAT, resId, cataId);
        Intent intent = new Intent(activity, WebAppCommonViewer.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(2);
        params.setUrl(marketUrl);
        if (!StringUtils3.isEmpty(title)) {
            params.setTitle(title);
        }
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Runs a GET on a background thread with the class id from the resource, and reads "succ" from
     * the JSON reply. A null reply or any exception yields false. onPostExecute only calls super.
     */
    private void checkResourceOnServer(Resource resource) {
        Object clazz = ResourceClassBridge.toClazz(resource);
        new AsyncTask<String, Void, Boolean>() {

            @Override
            public Boolean doInBackground(String... params) {
                String urlFmt = app.mooc.course.net.api.ApiUrls.studentArchiveUrl();
                String url = String.format(urlFmt, params[0]);
                try {
                    String result = HttpUtils2.get(url);
                    if (result != null) {
                        JSONObject json = new JSONObject(result);
                        return json.optBoolean("succ");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public void onPostExecute(Boolean result) {
                super.onPostExecute(result);
            }
        }.execute(new String[]{((Clazz) clazz).id});
    }

    /**
     * The static helpers below give outside code access to private members and fields. Each one
     * calls or returns exactly the member it wraps.
     */
    public static void addAllToFavorites(FolderShelfFragment instance) {
        instance.addAllToFavorites();
    }

    public static void openCreateFolder(FolderShelfFragment instance) {
        instance.openCreateFolderPage();
    }

    public static void openCreateCourse(FolderShelfFragment instance) {
        instance.openCreateCourseWeb();
    }

    public static void openCreateSubject(FolderShelfFragment instance) {
        instance.openCreateSubjectPage();
    }

    /**
     * Despite its name, it calls shareFolder, which forwards the current folder.
     */
    public static void moveSelectedFolder(FolderShelfFragment instance) {
        instance.shareFolder();
    }

    public static void showMoveFolderDialog(FolderShelfFragment instance) {
        instance.showMoveFolderDialog();
    }

    public static void refreshFolder(FolderShelfFragment shelfFragment) {
        shelfFragment.refreshIfChanged();
    }

    public static FolderDataManager getFolderDataManager(FolderShelfFragment folderShelfFragment) {
        return folderShelfFragment.dataManager;
    }

    public static FolderShareUpdater getFolderOperator(FolderShelfFragment folderShelfFragment) {
        return folderShelfFragment.folderOperator;
    }

    public static CToolbar getToolbar(FolderShelfFragment folderShelfFragment) {
        return folderShelfFragment.toolbar;
    }

    public static View getLoadingView(FolderShelfFragment folderShelfFragment) {
        return folderShelfFragment.loadingView;
    }

    /**
     * Reloads the current folder on each refresh broadcast, but only while the fragment is added.
     */
    public class RefreshFolderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded()) {
                loadFolder(folder.getCfid());
            }
        }
    }

    public static void cancelSubscriptionFor(FolderShelfFragment fragment, Resource resource) {
        fragment.cancelSubscription(resource);
    }

    public static void deleteResourceFor(FolderShelfFragment fragment, Resource resource) {
        fragment.deleteResource(resource);
    }

    public static void addSubscriptionFor(FolderShelfFragment fragment, Resource resource) {
        fragment.addSubscription(resource);
    }

    public static void createResource(FolderShelfFragment fragment) {
        fragment.createResource();
    }

    public static void decrementSubsFor(FolderShelfFragment fragment, Resource resource) {
        fragment.decrementSubsCount(resource);
    }

    public static void updateEmptyView(FolderShelfFragment fragment) {
        fragment.updateEmptyView();
    }

    /**
     * Lets outside code set or clear the load guard directly; clearing it allows a new loadFolder
     * to start.
     */
    public static boolean setLoadingFlag(FolderShelfFragment fragment, boolean flag) {
        fragment.loading = flag;
        return flag;
    }

    public static void openMarketUrlFor(FolderShelfFragment fragment, String resouceId, Object tag, String cataId) {
        fragment.openMarketUrl(resouceId, tag, cataId);
    }

    public static void loadSubFlowersFor(FolderShelfFragment fragment, List resources) {
        fragment.loadSubFlowers(resources);
    }

    public static void openFolderEditorFor(FolderShelfFragment fragment, int editMode) {
        fragment.openFolderEditor(editMode);
    }

    public static void openWebPageFor(FolderShelfFragment fragment, String url, List params) {
        fragment.openWebPageWith(url, params);
    }

    public static SwipeListView getListView(FolderShelfFragment fragment) {
        return fragment.listView;
    }

    public static FlowerManager getFlowerManager(FolderShelfFragment fragment) {
        return fragment.flowerManager;
    }

    public static boolean isHisSubscribe(FolderShelfFragment fragment) {
        return fragment.isHisSubscribe;
    }

    public static FlowerAdapter getFlowerAdapter(FolderShelfFragment fragment) {
        return fragment.flowerAdapter;
    }

    public static FolderResourceAdapter getAdapter(FolderShelfFragment fragment) {
        return fragment.adapter;
    }

    public static FolderInfo getFolder(FolderShelfFragment fragment) {
        return fragment.folder;
    }

    public static Activity getHostActivity(FolderShelfFragment fragment) {
        return fragment.activity;
    }

    public static ResourceOpener getResourceOpener(FolderShelfFragment fragment) {
        return fragment.resourceOpener;
    }

    public static Resource getSelectedResource(FolderShelfFragment folderShelfFragment) {
        return folderShelfFragment.selectedResource;
    }

    public static List getResources(FolderShelfFragment folderShelfFragment) {
        return folderShelfFragment.resources;
    }

    public static void deleteDownloadedFilesFor(FolderShelfFragment fragment, String catId, String key) {
        fragment.deleteDownloadedFiles(catId, key);
    }

    /**
     * Acts only on category 100000001 with a non-null key. It strips the key's prefix, then
     * removes the unpacked directory and the matching ".zip" file, if they exist. For example,
     * "x_42" removes "42.zip" and directory "42".
     */
    private void deleteDownloadedFiles(String catId, String key) {
        // 删除已下载的资源文件
        if ("100000001".equals(catId)) {
            if (key != null){
                key = stripPrefix(key);
                String zipPath = new File(CacheDirs.getArchiveCache(getContext()).getDirectory(), key + ".zip").getAbsolutePath();
                File epubDir = new File(CacheDirs.getUnpackCache(getContext()).getDirectory(), key);
                File zipFile = new File(zipPath);
                if (epubDir.exists()) {
                    VideoUploadHelper.deleteRecursively(epubDir);
                }
                if (zipFile.exists()) {
                    zipFile.delete();
                }
            }
        }
    }

    /**
     * Keeps only what follows the first underscore. For example, "a_b_c" gives "b_c", and a key
     * without an underscore is returned unchanged.
     */
    private String stripPrefix(String key) {
        int start = key.indexOf("_");
        if (start != -1 && key != null) {
            key = key.substring(start + 1);
        }
        return key;
    }

    /**
     * The lifecycle overrides from here on wrap the framework calls with the tracing session
     * hooks; each still calls super.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(FolderShelfFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(FolderShelfFragment.class.getName());
    }

    /**
     * The pause hook runs before super.onPause.
     */
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(FolderShelfFragment.class.getName(), this);
        super.onPause();
    }

    /**
     * The start hooks bracket super.onStart.
     */
    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(FolderShelfFragment.class.getName(),
                "com.elnoren.mobile.resource.ui.FolderShelfFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(FolderShelfFragment.class.getName(),
                "com.elnoren.mobile.resource.ui.FolderShelfFragment");
    }

    /**
     * Passes the visibility hint to the tracing session before the framework records it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, FolderShelfFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
