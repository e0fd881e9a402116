package com.elnoren.mobile.resource.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.ListAdapter;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.database2.DbManager;
import app.net.ApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The search in another user's subscriptions: the user's list comes from the server and a
 * submitted keyword lists the subscriptions holding it.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchHisSubscripeActivityTest {

    private MockWebServer server;
    private final List<String> paths = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getPath());
                if (request.getPath().contains("user-subscribes")) {
                    return new MockResponse().setBody("{\"result\":1,\"msg\":["
                            + "{\"cataid\":\"100000017\",\"key\":\"21\",\"content\":{\"cfid\":21,\"folderName\":\"Poetry\"}},"
                            + "{\"cataid\":\"100000017\",\"key\":\"22\",\"content\":{\"cfid\":22,\"folderName\":\"History\"}}]}");
                }
                return new MockResponse().setBody("{\"result\":0}");
            }
        });
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        DbManager.instance = null;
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
        server.shutdown();
    }

    @Test
    public void submittedKeywordListsHisMatchingSubscriptions() throws Exception {
        Bundle args = new Bundle();
        args.putString("uid", "7");
        args.putString("puid", "70");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchHisSubscripeActivity.class);
        intent.putExtra("args", args);
        SearchHisSubscripeActivity activity =
                Robolectric.buildActivity(SearchHisSubscripeActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        activity.keywordInput.setText("Poe");
        activity.keywordInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper();
        long end = System.currentTimeMillis() + 5000;
        while ((activity.searchFragment23.listView == null
                || activity.searchFragment23.listView.getAdapter().getCount() != 1)
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertTrue(paths.toString(), paths.get(0).contains("uid=7") && paths.get(0).contains("puid=70"));
        ListAdapter adapter = activity.searchFragment23.listView.getAdapter();
        assertEquals(1, adapter.getCount());
        assertEquals("Poetry", adapter.getItem(0));
    }
}
