package com.elnoren.mobile.resource.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;

import com.elnoren.mobile.resource.bean.RecommendResourceList;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.Result;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.net.ApiClient;
import app.net.Resource2;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The recommended resources are asked for with the account's puid and page, and the server's list
 * is handed on.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceViewModelTest {

    private MockWebServer server;

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        server.shutdown();
    }

    @Test
    public void theRecommendedResourcesOfTheAccountAreLoaded() throws Exception {
        server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"status\":1,\"data\":{\"cpage\":2,\"pageCount\":5,"
                + "\"list\":[{\"cataid\":\"100000015\",\"key\":\"r1\"}]}}"));
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        Account account = new Account();
        account.setPuid("42");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
        ResourceViewModel viewModel = new ResourceViewModel(RuntimeEnvironment.getApplication());

        LiveData<Resource2<Result<RecommendResourceList>>> liveData = viewModel.getRecommendResources(2, 10);
        final Object[] answer = new Object[1];
        liveData.observeForever(new Observer<Resource2<Result<RecommendResourceList>>>() {
            @Override
            public void onChanged(Resource2<Result<RecommendResourceList>> value) {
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

        RecordedRequest request = server.takeRequest();
        assertTrue(request.getPath(), request.getPath().startsWith("/api/subject/recommend2/42?cpage=2&size=10"));
        Resource2<Result<RecommendResourceList>> result = (Resource2<Result<RecommendResourceList>>) answer[0];
        assertEquals(1, result.data.getData().getList().size());
        assertEquals("r1", result.data.getData().getList().get(0).getKey());
    }
}
