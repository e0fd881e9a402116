package com.elnoren.mobile.dalnetia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.CloudParams;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.net.ApiClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The cloud disk, opened through its ARouter service as the mine page does, lists the served
 * files, in one list also after its screen is recreated; a file opens its details, and a
 * third-party file's details close when the server sends no file for it.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudFragmentTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        Account account = new Account();
        account.setUid("7");
        account.setPuid("7");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        server.shutdown();
    }

    @Test
    public void aListedFileOpensItsDetails() throws Exception {
        final List<String> paths = new CopyOnWriteArrayList<>();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getPath());
                if (request.getPath().contains("token/uservalid")) {
                    return new MockResponse().setBody("{\"result\":true,\"_token\":\"t1\"}");
                }
                return new MockResponse().setBody("{\"result\":true,\"data\":[{\"isfile\":true,"
                        + "\"name\":\"notes.pdf\",\"resid\":\"r1\",\"size\":\"1024\",\"suffix\":\"pdf\"}]}");
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        CloudParams params = new CloudParams();
        params.setFolderEnable(1);
        ARouter.getInstance().navigation(IDalneTiaService.class).openDalneTia(app, params);
        Intent listIntent = shadowOf(app).getNextStartedActivity();
        CloudFileListActivity listActivity = Robolectric.buildActivity(CloudFileListActivity.class, listIntent).setup().get();

        RecyclerView list = null;
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && (list == null || list.getAdapter().getItemCount() == 0)) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            list = findList(listActivity.getWindow().getDecorView());
        }
        assertTrue(paths.toString(), paths.get(paths.size() - 1).contains("getMyDirAndFiles?puid=7"));
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent detailsIntent = shadowOf(listActivity).getNextStartedActivity();
        assertEquals(CloudDetailsActivity.class.getName(), detailsIntent.getComponent().getClassName());
        CloudDetailsActivity details = Robolectric.buildActivity(CloudDetailsActivity.class, detailsIntent).setup().get();
        assertEquals("notes.pdf", details.nameView.getText().toString());
    }

    @Test
    public void theCloudDiskKeepsOneListWhenItsScreenIsRecreated() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("token/uservalid")) {
                    return new MockResponse().setBody("{\"result\":true,\"_token\":\"t1\"}");
                }
                return new MockResponse().setBody("{\"result\":true,\"data\":[]}");
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        CloudParams params = new CloudParams();
        params.setFolderEnable(1);
        ARouter.getInstance().navigation(IDalneTiaService.class).openDalneTia(app, params);
        Intent listIntent = shadowOf(app).getNextStartedActivity();
        ActivityController<CloudFileListActivity> controller =
                Robolectric.buildActivity(CloudFileListActivity.class, listIntent).setup();

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        int lists = 0;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.flContainer) {
                lists++;
            }
        }
        assertEquals(1, lists);
    }

    @Test
    public void aThirdPartyFileThatTheServerSendsNoDataForClosesItsDetails() throws Exception {
        final List<String> paths = new CopyOnWriteArrayList<>();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getPath());
                if (request.getPath().contains("token/uservalid")) {
                    return new MockResponse().setBody("{\"result\":true,\"_token\":\"t1\"}");
                }
                return new MockResponse().setBody("{\"result\":true}");
            }
        });
        DalneTiaFile1 file = new DalneTiaFile1();
        file.setName("notes.pdf");
        file.setResid("r1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudDetailsActivity.class);
        intent.putExtra("cloudFile", file);
        intent.putExtra("from", CloudDetailsActivity.FROM_THIRD_PARTY);
        CloudDetailsActivity details = Robolectric.buildActivity(CloudDetailsActivity.class, intent).setup().get();

        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && !details.isFinishing()) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(paths.toString(), paths.get(paths.size() - 1).contains("external/m/file/r1"));
        assertTrue(details.isFinishing());
    }

    private static RecyclerView findList(android.view.View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
