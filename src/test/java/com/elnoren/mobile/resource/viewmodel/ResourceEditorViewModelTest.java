package com.elnoren.mobile.resource.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.net.ApiClient;
import app.net.Resource2;
import course.resource.store.ResourceDao;

import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A resource subscribed through the editor's view model is stored in the user's shelf before the
 * answer is handed on; a new order the server accepts is written to the stored rows.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceEditorViewModelTest {

    private MockWebServer server;
    private ResourceDao dao;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        app.database2.DbRegistry.initAll(RuntimeEnvironment.getApplication());
        Account account = new Account();
        account.setUid("1");
        account.setPuid("1");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
        dao = ResourceDao.getInstance(RuntimeEnvironment.getApplication());
        for (Resource resource : dao.queryAll("1")) {
            dao.delete("1", resource.getCataid(), resource.getKey());
        }
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        server.shutdown();
    }

    private static <T> Resource2<T> await(LiveData<Resource2<T>> liveData) throws Exception {
        final Object[] answer = new Object[1];
        liveData.observeForever(new Observer<Resource2<T>>() {
            @Override
            public void onChanged(Resource2<T> value) {
                if (value != null && !value.isLoading()) {
                    answer[0] = value;
                }
            }
        });
        long end = System.currentTimeMillis() + 5000;
        while (answer[0] == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return (Resource2<T>) answer[0];
    }

    @Test
    public void aSubscribedResourceIsStoredBeforeTheAnswerIsHandedOn() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"status\":1,\"message\":\"ok\",\"data\":"
                + "{\"cataid\":\"100000015\",\"key\":\"k9\",\"content\":\"{}\",\"cfid\":3}}"));
        Map<String, String> params = new HashMap<>();
        params.put("key", "k9");
        ResourceEditorViewModel viewModel = new ResourceEditorViewModel(RuntimeEnvironment.getApplication());

        Resource2<?> answer = await(viewModel.loadResource(params));

        RecordedRequest request = server.takeRequest();
        assertTrue(request.getPath(), request.getPath().contains("addSubscribe"));
        assertTrue(answer.isSuccess());
        Resource stored = dao.find("1", "100000015", "k9");
        assertEquals(3, stored.getCfid());
    }

    @Test
    public void anAcceptedOrderIsWrittenToTheStoredRows() throws Exception {
        Resource resource = new Resource();
        resource.setCataid("100000015");
        resource.setKey("k1");
        resource.setOrder(1);
        dao.save(resource);
        server.enqueue(new MockResponse().setBody("{\"result\":1,\"msg\":\"done\",\"data\":{\"successList\":"
                + "[{\"cataid\":\"100000015\",\"key\":\"k1\",\"order\":7}]}}"));
        ResourceEditorViewModel viewModel = new ResourceEditorViewModel(RuntimeEnvironment.getApplication());

        Resource2<com.gartetor.loader.Data1<com.elnoren.mobile.resource.bean.SortResult>> answer =
                await(viewModel.loadSortResult(new HashMap<String, String>()));

        assertEquals("操作成功", answer.data.getMsg());
        assertEquals(7, dao.find("1", "100000015", "k1").getOrder());
    }
}
