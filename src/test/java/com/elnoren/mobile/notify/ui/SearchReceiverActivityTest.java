package com.elnoren.mobile.notify.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactPersonInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import app.net.ApiClient;

/**
 * The receiver search opened from a receiver picker: a name typed into its search bar is searched
 * on the server and the people found are listed.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchReceiverActivityTest {

    private MockWebServer server;
    private final List<String> paths = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getPath());
                if (request.getPath().contains("search-user-with-cnt")) {
                    return new MockResponse().setBody("{\"result\":1,\"data\":{\"list\":["
                            + "{\"puid\":\"7\",\"uid\":\"7\",\"name\":\"Wang Fang\"}]}}");
                }
                if (request.getPath().contains("circle-list")) {
                    return new MockResponse().setBody("{\"result\":1,\"data\":{\"list\":[]}}");
                }
                return new MockResponse().setBody("{\"result\":0}");
            }
        });
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        Account account = new Account();
        account.setUid("5");
        account.setPuid("5");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        server.shutdown();
    }

    private static boolean lists(ListView listView, String name) {
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ContactPersonInfo && name.equals(((ContactPersonInfo) item).getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void typedNameFindsReceivers() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchReceiverActivity.class);
        SearchReceiverActivity activity =
                Robolectric.buildActivity(SearchReceiverActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.keywordInput.setText("Wang");
        ListView listView = activity.findViewById(com.elnoren.mobile.R.id.listView);
        long end = System.currentTimeMillis() + 10000;
        while (!lists(listView, "Wang Fang") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertTrue(paths.toString(), paths.toString().contains("keyword2=Wang"));
        assertTrue(lists(listView, "Wang Fang"));
    }
}
