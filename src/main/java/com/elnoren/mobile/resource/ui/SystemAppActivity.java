/*
 * Lists the current account's apps in the root folder, read from ResourceDao, and seeds four
 * default entries the first time the store has none. Loading goes through a loader: loadResources
 * restarts LOADER_ID, onLoadingInBackground fills the Result, and onLoadFinished copies the data
 * into the list the adapter shares. Tapping a row opens one of four screens chosen by its app id.
 * The adapter's move callback opens SystemAppEditActivity. Its result is written to the store on a
 * worker thread and announced with EDIT_ACTION, and the receiver registered in onCreate answers
 * that broadcast by reloading.
 */
package com.elnoren.mobile.resource.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.bookshelf.BookshelfActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.dalnetia.bean.CloudParams;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util2.StringUtils3;
import app.swipeback.BaseActivity2;
import com.elnoren.mobile.bookmark.BookOrderFragment;
import app.list.IntentRouter;
import app.launch.ChapterPickerActivity;
import course.resource.store.ResourceDao;
import app.course.create.ResourceAdapter3;
import broadcast.PermissionNames;
import app.router.ServiceRouter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的应用
 */
@NBSInstrumented
public class SystemAppActivity extends BaseActivity2 implements View.OnClickListener, ResourceAdapter3.MoveCallback
        , AdapterView.OnItemClickListener, DataLoader.OnLoadingListener {
    public static final int LOADER_ID = 60960;

    /**
     * Used both as the broadcast action sent after a store update and as the only action the
     * receiver's filter accepts.
     */
    public static final String EDIT_ACTION = "com.elnoren.mobile.resource.ui.SystemAppEditActivity";
    /**
     * Request code that onActivityResult matches to recognise results coming back from
     * SystemAppEditActivity.
     */
    public static final int REQUEST_EDIT = 65313;

    public EditResultReceiver editResultReceiver;

    public TextView titleView;
    public Button leftButton;

    public SwipeListView listView;
    public ResourceDao resourceStore;

    /**
     * This same list instance is handed to the adapter, so updates must mutate it in place and
     * then call notifyDataSetChanged. Assigning a new list would leave the adapter showing the old
     * one.
     */
    public List<Resource> resources = new ArrayList<Resource>();
    public ResourceAdapter3 resourceAdapter;

    public NBSTraceUnit traceUnit;

    /**
     * Stored as each default resource's key through String.valueOf, so 0xFFFF becomes "65535".
     * onActivityResult matches rows by these key strings.
     */
    public static final int KEY_BOOKMARKS = 0xFFFF;
    public static final int KEY_COURSE = 0xFFFE;
    public static final int KEY_CLOUD = 0xFFFD;
    public static final int KEY_DOWNLOAD = 0xFFFC;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(SystemAppActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_app);
        // The store is assigned before loading starts because onLoadingInBackground queries it.
        resourceStore = ResourceDao.getInstance(this);
        loadResources();
        initViews();
        registerEditReceiver();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void registerEditReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(EDIT_ACTION);
        editResultReceiver = new EditResultReceiver();
        // The receiver is registered with a broadcast permission built from this context, so
        // delivery is limited to senders holding that permission.
        this.registerReceiver(editResultReceiver, intentFilter, PermissionNames.buildBroadcastPermission(this), null);
    }

    private void initViews() {

        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getResources().getString(R.string.system_app));

        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);

        listView = (SwipeListView) findViewById(R.id.listView);
        listView.setRefreshEnabled(false);
        listView.setSwipeMode(SwipeListView.SWIPE_MODE_DEFAULT);
        listView.setOnItemClickListener(this);

        resourceAdapter = new ResourceAdapter3(this, resources);
        resourceAdapter.setMoveListener(this);
        listView.setAdapter(resourceAdapter);
    }

    private void loadResources() {
        // Destroying first forces a new loader. initLoader alone would reuse an existing loader
        // with this id and hand back its earlier data instead of querying the store again.
        getSupportLoaderManager().destroyLoader(LOADER_ID);
        getSupportLoaderManager().initLoader(LOADER_ID, null, new DataLoaderCallbacks());
    }

    public class DataLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            // The finished loader is torn down at once, so each loadResources call starts from a
            // new one.
            getSupportLoaderManager().destroyLoader(loader.getId());

            handleLoadResult(SystemAppActivity.this, data);
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // args is always null here because loadResources passes null. The activity registers
            // as the listener whose onLoadingInBackground supplies the data.
            DataLoader loader = new DataLoader(SystemAppActivity.this, args);
            loader.setOnLoadingListener(SystemAppActivity.this);
            return loader;
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    private static void handleLoadResult(SystemAppActivity systemAppActivity, Result data) {
        systemAppActivity.updateResources(data);
    }

    private void updateResources(Result result) {
        // Status 1 is what onLoadingInBackground sets on success. Any other status leaves the
        // current list and display untouched.
        if (result.getStatus() == 1) {
            List<Resource> resourceList = (List<Resource>) result.getData();

            resources.clear();
            resources.addAll(resourceList);
            resourceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // The tap position indexes straight into resources. A row that does not map to an AppInfo,
        // or whose app id matches none of the four site ids, does nothing.
        Resource resource = resources.get(position);
        Object object = ResourceClassBridge.toObjectByCataid(resource);
        if (object instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) object;
            if (StringUtils3.isEqual(appInfo.getAppId(), getString(R.string.site_id_res_book_mark))) {
                openBookmarkFragment();
            } else if (StringUtils3.isEqual(appInfo.getAppId(), getString(R.string.site_id_res_course))) {
                openCourse();
            } else if (StringUtils3.isEqual(appInfo.getAppId(), getString(R.string.site_id_res_cloud))) {
                openDalneTia();
            } else if (StringUtils3.isEqual(appInfo.getAppId(), getString(R.string.site_id_res_down))) {
                openBookshelf();
            }
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onLoadingInBackground(DataLoader d, Result res) {
        List<Resource> resourceList = resourceStore.queryAll(AccountManager.getInstance().getCurrentAccount().getUid());
        // Seeding happens only when the store holds no rows at all for this uid. If every row was
        // moved out of the root, the list is not empty, no reseed happens, and the filtering below
        // yields an empty screen.
        if (resourceList.isEmpty()) {
            List<Resource> defaultResources = buildDefaultAppResources();
            resourceStore.saveAll(defaultResources);
            // After saving, the list is re-read so it holds the rows as the store returns them
            // rather than the objects that were just built.
            resourceList = resourceStore.queryAll(AccountManager.getInstance().getCurrentAccount().getUid());
        } else {
            // only apps in the root folder are listed here
            Iterator<Resource> iterator = resourceList.iterator();
            while (iterator.hasNext()) {
                Resource resource = iterator.next();
                // Rows whose cfid is not 0 are dropped. For example, stored cfids [0, -1, 0] leave
                // two rows. The seeded branch skips this filter, but every default is built with
                // cfid 0.
                if (resource.getCfid() != 0) {
                    iterator.remove();
                }
            }
        }

        res.setData(resourceList);
        res.setStatus(1);
    }

    @Override
    public void onMove(Resource resource) {
        // Any swiped-open row is closed before the editor opens, so no row is still open when this
        // screen returns.
        listView.closeOpenedItems();
        openEditActivity(resource);
    }

    private void openEditActivity(Resource resource) {
        Intent openFolder = new Intent(SystemAppActivity.this, SystemAppEditActivity.class);
        openFolder.putExtra("resource", resource);
        startActivityForResult(openFolder, REQUEST_EDIT);
    }

    /**
     * Builds the four defaults in a fixed order: bookmarks, course, cloud, download. That order
     * becomes their order in the store.
     */
    private List<Resource> buildDefaultAppResources() {
        List<Resource> list = new ArrayList<>();

        list.add(buildBookmarkAppResource());
        list.add(buildCourseAppResource());
        list.add(buildCloudAppResource());
        list.add(buildDownloadAppResource());

        return list;
    }

    /**
     * Puts the entry in the root folder (cfid 0) for the current uid and stores its details as a
     * JSON string. The appid is set to the same string resource that onItemClick compares against.
     * If building the JSON throws, the resource is still returned, but without its content.
     */
    private Resource buildBookmarkAppResource() {
        Resource resource = new Resource();
        try {
            resource.setCfid(0);
            resource.setOwner(AccountManager.getInstance().getCurrentAccount().getUid());
            resource.setCataid("100000009");
            resource.setCataName(getString(R.string.app));
            resource.setKey(String.valueOf(KEY_BOOKMARKS));

            JSONObject content = new JSONObject();
            content.put("appid", getString(R.string.site_id_res_book_mark));
            content.put("cataid", "100000009");
            content.put("appname", getString(R.string.bookCollections_Bookmarks));
            content.put("isWebapp", 0);

            resource.setContent(NBSJSONObjectInstrumentation.toString(content));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resource;
    }

    /**
     * Same layout as the bookmark entry, with the course site id, course name and KEY_COURSE.
     */
    private Resource buildCourseAppResource() {
        Resource resource = new Resource();
        try {
            resource.setCfid(0);
            resource.setOwner(AccountManager.getInstance().getCurrentAccount().getUid());
            resource.setCataid("100000009");
            resource.setCataName(getString(R.string.app));
            resource.setKey(String.valueOf(KEY_COURSE));

            JSONObject content = new JSONObject();
            content.put("appid", getString(R.string.site_id_res_course));
            content.put("cataid", "100000009");
            content.put("appname", getString(R.string.bookCollections_myCourse));
            content.put("isWebapp", 0);

            resource.setContent(NBSJSONObjectInstrumentation.toString(content));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resource;
    }

    /**
     * Same layout again, with the cloud site id, cloud drive name and KEY_CLOUD.
     */
    private Resource buildCloudAppResource() {
        Resource resource = new Resource();
        try {
            resource.setCfid(0);
            resource.setOwner(AccountManager.getInstance().getCurrentAccount().getUid());
            resource.setCataid("100000009");
            resource.setCataName(getString(R.string.app));
            resource.setKey(String.valueOf(KEY_CLOUD));

            JSONObject content = new JSONObject();
            content.put("appid", getString(R.string.site_id_res_cloud));
            content.put("cataid", "100000009");
            content.put("appname", getString(R.string.bookCollections_PCSyncCloudDrive));
            content.put("isWebapp", 0);

            resource.setContent(NBSJSONObjectInstrumentation.toString(content));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resource;
    }

    /**
     * Same layout again, with the download site id, download centre title and KEY_DOWNLOAD.
     */
    private Resource buildDownloadAppResource() {
        Resource resource = new Resource();
        try {
            resource.setCfid(0);
            resource.setOwner(AccountManager.getInstance().getCurrentAccount().getUid());
            resource.setCataid("100000009");
            resource.setCataName(getString(R.string.app));
            resource.setKey(String.valueOf(KEY_DOWNLOAD));

            JSONObject content = new JSONObject();
            content.put("appid", getString(R.string.site_id_res_down));
            content.put("cataid", "100000009");
            content.put("appname", getString(R.string.downloadcenter_title));
            content.put("isWebapp", 0);

            resource.setContent(NBSJSONObjectInstrumentation.toString(content));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resource;
    }

    private void openBookmarkFragment() {
        Intent intent = new Intent(this, BookOrderFragment.class);
        startFragment(intent);
    }

    private void openCourse() {
        Intent i = new Intent(this, ChapterPickerActivity.class);
        Bundle b = new Bundle();
        b.putInt("toolBar", 1);
        // The toolBar and mode values are passed through unchanged to ChapterPickerActivity, which
        // is started through IntentRouter.
        b.putInt("mode", 26928);
        i.putExtras(b);
        IntentRouter.startFragment(this, i);
    }
    private void openBookshelf(){

        BookshelfActivity.openFromActivity(this,null);
    }

    private void openDalneTia() {
        CloudParams params = new CloudParams();
        params.setFolderEnable(1);
        params.setTitleClickAble(0);
        params.setCloudType(0);
        // The service implementation is looked up through ServiceRouter at the moment of the tap.
        // The params enable folders and set title clicks and cloud type to 0.
        ServiceRouter.getInstance().getService(IDalneTiaService.class).startDalneTia(this, params);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from the editor's back button carry RESULT_CANCELED and are ignored here. So are
        // results with no intent.
        if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK && data != null) {
            Bundle bundle = data.getBundleExtra("data");
            // The edited resource comes back inside the "data" bundle under "resource", the same
            // keys SystemAppEditActivity writes.
            final Resource resource = bundle.getParcelable("resource");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The store write and the broadcast run off the main thread in that order. The
                    // receiver's reload therefore queries the store only after the update has been
                    // written.
                    resourceStore.update(resource);

                    Intent intent = new Intent();
                    intent.setAction(EDIT_ACTION);
                    sendBroadcast(intent);
                }
            }).start();

            // moved out of the root folder: drop it from the list
            if (resource.getCfid() == -1) {
                // Rows moved out of the root (cfid -1) are removed by key right away, so the list
                // updates before the reload finishes. For example, a returned key of "65535"
                // removes the bookmarks row.
                Iterator<Resource> iterator = resources.iterator();
                while (iterator.hasNext()) {
                    Resource next = iterator.next();
                    if (StringUtils3.isEqual(resource.getKey(), next.getKey())) {
                        iterator.remove();
                    }
                }
                resourceAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(SystemAppActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(SystemAppActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(SystemAppActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(SystemAppActivity.class.getName());
        super.onStop();
    }

    public class EditResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter already limits delivery to
            // EDIT_ACTION.
            if (StringUtils3.isEqual(EDIT_ACTION, intent.getAction())) {
                reloadResources();
            }
        }
    }

    private void reloadResources() {
        loadResources();
    }
}
