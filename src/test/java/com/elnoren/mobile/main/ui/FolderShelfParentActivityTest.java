package com.elnoren.mobile.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.ui.FolderShelfFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.course.create.FolderEditorFragment;
import app.course.create.FolderResourceAdapter;
import app.database2.DbManager;
import app.net.ApiClient;
import course.resource.store.ResourceDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A shelf folder opened as its screen: it lists the rows stored in the folder, and a row moved
 * to another folder through the move dialog is stored there and the move is sent to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderShelfParentActivityTest {

    private MockWebServer server;
    private final List<String> paths = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getPath());
                return new MockResponse().setBody("{\"result\":1}");
            }
        });
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        DbManager.instance = null;
        ResourceDao.instance = null;
        app.database2.DbRegistry.initAll(RuntimeEnvironment.getApplication());
        Account account = new Account();
        account.setUid("5");
        account.setPuid("5");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        DbManager.instance = null;
        ResourceDao.instance = null;
        server.shutdown();
    }

    private static Resource folder(long cfid, String name, long inFolder) {
        Resource resource = new Resource();
        resource.setOwner("5");
        resource.setCataid("100000017");
        resource.setKey(String.valueOf(cfid));
        resource.setCfid(inFolder);
        resource.setContent("{\"cfid\":" + cfid + ",\"folderName\":\"" + name + "\",\"shareType\":0,\"subsCount\":2}");
        ResourceDao.getInstance(RuntimeEnvironment.getApplication()).save(resource);
        return resource;
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Opens the folder Reading (holding Poems and Essays) as its screen, once it lists its rows.
     */
    private FolderShelfFragment openReading() throws Exception {
        Resource reading = folder(30, "Reading", -1);
        folder(31, "Poems", 30);
        folder(32, "Essays", 30);
        folder(40, "Archive", -1);
        return open(reading);
    }

    private FolderShelfFragment open(Resource reading) throws Exception {
        Bundle data = new Bundle();
        data.putParcelable("resource", reading);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FolderShelfParentActivity.class);
        intent.putExtra("data", data);
        FolderShelfParentActivity activity =
                Robolectric.buildActivity(FolderShelfParentActivity.class, intent).setup().get();
        FolderShelfFragment shelf = activity.fragment.getShelfFragment();
        waitFor(() -> shelf.isAdded() && FolderShelfFragment.getResources(shelf).size() == 2);
        return shelf;
    }

    @Test
    public void folderListsItsRowsAndAMovedRowGoesToTheChosenFolder() throws Exception {
        FolderShelfFragment shelf = openReading();

        FolderResourceAdapter adapter = FolderShelfFragment.getAdapter(shelf);
        assertEquals(2, adapter.getCount());
        List<String> titles = new ArrayList<>();
        ListView listView = FolderShelfFragment.getListView(shelf);
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listView);
            titles.add(((android.widget.TextView) row.findViewById(com.elnoren.mobile.R.id.tvName)).getText().toString());
        }
        Collections.sort(titles);
        assertEquals("[Essays, Poems]", titles.toString());

        // The row's move action, then "Archive" in the dialog.
        int poems = "31".equals(adapter.getItem(0).getKey()) ? 0 : 1;
        adapter.getView(poems, null, listView).findViewById(com.elnoren.mobile.R.id.btnMove).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView folders = dialog.getListView();
        int archive = -1;
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            if ("Archive".equals(String.valueOf(folders.getAdapter().getItem(i)))) {
                archive = i;
            }
        }
        org.robolectric.Shadows.shadowOf(folders).performItemClick(archive);
        waitFor(() -> paths.size() > 0 && FolderShelfFragment.getResources(shelf).size() == 1);

        Resource moved = ResourceDao.getInstance(RuntimeEnvironment.getApplication()).find("5", "100000017", "31");
        assertEquals(40, moved.getCfid());
        assertEquals(1, FolderShelfFragment.getResources(shelf).size());
        assertTrue(paths.toString(), paths.get(0).contains("cfid=40") && paths.get(0).contains("key=31"));
    }

    /**
     * Moves the row of this key into the folder of this name through its move action and dialog,
     * once the server has been told.
     */
    private void moveRow(FolderShelfFragment shelf, String key, String folderName) throws Exception {
        FolderResourceAdapter adapter = FolderShelfFragment.getAdapter(shelf);
        int row = key.equals(adapter.getItem(0).getKey()) ? 0 : 1;
        adapter.getView(row, null, FolderShelfFragment.getListView(shelf))
                .findViewById(com.elnoren.mobile.R.id.btnMove).performClick();
        ListView folders = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            if (folderName.equals(String.valueOf(folders.getAdapter().getItem(i)))) {
                org.robolectric.Shadows.shadowOf(folders).performItemClick(i);
            }
        }
        waitFor(() -> paths.size() > 0);
    }

    @Test
    public void sharedFolderMovedIntoAnUnsharedOneUnsharesAllFoldersInside() throws Exception {
        ResourceDao dao = ResourceDao.getInstance(RuntimeEnvironment.getApplication());
        Resource reading = folder(30, "Reading", -1);
        Resource poems = folder(31, "Poems", 30);
        folder(32, "Essays", 30);
        folder(40, "Archive", -1);
        // Poems is shared and holds Odes, stored the way the phone saves a folder (no share type),
        // which holds the shared Sonnets.
        poems.setContent(poems.getContent().replace("\"shareType\":0", "\"shareType\":1"));
        dao.update(poems);
        Resource odes = folder(33, "Odes", 31);
        odes.setContent("{\"cfid\":33,\"folderName\":\"Odes\",\"subsCount\":1,\"uid\":\"5\"}");
        dao.update(odes);
        Resource sonnets = folder(34, "Sonnets", 33);
        sonnets.setContent(sonnets.getContent().replace("\"shareType\":0", "\"shareType\":1"));
        dao.update(sonnets);

        moveRow(open(reading), "31", "Archive");

        assertTrue(paths.toString(), paths.get(0).contains("cfid=40") && paths.get(0).contains("key=31"));
        assertEquals(0, ResourceClassBridge.toFolderInfo(dao.find("5", "100000017", "31")).getShareType());
        assertEquals(0, ResourceClassBridge.toFolderInfo(dao.find("5", "100000017", "34")).getShareType());
    }

    @Test
    public void sharedFolderMovedIntoAnUnsharedOneStaysThere() throws Exception {
        ResourceDao dao = ResourceDao.getInstance(RuntimeEnvironment.getApplication());
        Resource reading = folder(30, "Reading", -1);
        Resource poems = folder(31, "Poems", 30);
        folder(32, "Essays", 30);
        folder(40, "Archive", -1);
        poems.setContent(poems.getContent().replace("\"shareType\":0", "\"shareType\":1"));
        dao.update(poems);

        moveRow(open(reading), "31", "Archive");

        assertEquals(40, dao.find("5", "100000017", "31").getCfid());
        assertEquals(0, ResourceClassBridge.toFolderInfo(dao.find("5", "100000017", "31")).getShareType());
    }

    @Test
    public void removedRowLeavesTheStoreAndTheList() throws Exception {
        FolderShelfFragment shelf = openReading();
        FolderResourceAdapter adapter = FolderShelfFragment.getAdapter(shelf);
        int poems = "31".equals(adapter.getItem(0).getKey()) ? 0 : 1;

        // Poems is an empty folder, so it goes without asking.
        adapter.getView(poems, null, FolderShelfFragment.getListView(shelf))
                .findViewById(com.elnoren.mobile.R.id.btnDelete).performClick();
        waitFor(() -> FolderShelfFragment.getResources(shelf).size() == 1);

        ResourceDao dao = ResourceDao.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(null, dao.find("5", "100000017", "31"));
        assertEquals("32", ((Resource) FolderShelfFragment.getResources(shelf).get(0)).getKey());
        assertTrue(dao.find("5", "100000017", "30").getContent().contains("\"subsCount\":1"));
    }

    @Test
    public void longPressOpensTheEditorWhereATapPinsTheRow() throws Exception {
        FolderShelfFragment shelf = openReading();
        ListView listView = FolderShelfFragment.getListView(shelf);
        int poems = listView.getHeaderViewsCount()
                + ("31".equals(FolderShelfFragment.getAdapter(shelf).getItem(0).getKey()) ? 0 : 1);
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, poems, 0);

        Intent editor = org.robolectric.Shadows.shadowOf(shelf.getActivity()).getNextStartedActivity();
        FragmentContainerActivity host =
                Robolectric.buildActivity(FragmentContainerActivity.class, editor).setup().get();
        FolderEditorFragment fragment = (FolderEditorFragment) host.fragment;
        waitFor(() -> fragment.resources.size() == 2);
        int row = "31".equals(fragment.resources.get(0).getKey()) ? 0 : 1;
        org.robolectric.Shadows.shadowOf(fragment.listView).performItemClick(row);
        waitFor(() -> paths.size() > 0);

        assertEquals(1, ResourceDao.getInstance(RuntimeEnvironment.getApplication())
                .find("5", "100000017", "31").getTopsign());
        assertTrue(paths.toString(), paths.get(0).contains("stick-subscribe") && paths.get(0).contains("key=31"));
    }
}
