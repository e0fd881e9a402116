package com.elnoren.mobile.redpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.net.ApiClient;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The reward list asks the server for the target's rewards page by page and lists them.
 */
@RunWith(RobolectricTestRunner.class)
public class RedPaperListActivityTest {

    private MockWebServer server;
    private final LinkedBlockingQueue<String> listRequests = new LinkedBlockingQueue<>();
    private volatile boolean failNext;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("reward-list") && failNext) {
                    failNext = false;
                    listRequests.add(request.getPath());
                    return new MockResponse().setBody("{\"result\":0,\"errorMsg\":\"busy\"}");
                } else if (request.getPath().contains("reward-list")) {
                    listRequests.add(request.getPath());
                    return new MockResponse().setBody("{\"result\":1,\"data\":{\"pageCount\":1,\"list\":["
                            + "{\"uid\":\"5\",\"puid\":\"50\",\"name\":\"Ann\",\"money\":\"2.00\",\"time\":1000},"
                            + "{\"uid\":\"6\",\"puid\":\"60\",\"name\":\"Bob\",\"money\":\"1.50\",\"time\":2000}]}}");
                }
                return new MockResponse().setBody("{\"result\":0}");
            }
        });
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        Account account = new Account();
        account.setUid("1");
        account.setPuid("10");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        server.shutdown();
    }

    private static Intent rewardsOf(String sid) {
        // The extras ViewReward puts when its summary is tapped.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RedPaperListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("byUid", "9");
        bundle.putString("byPuid", "90");
        bundle.putInt("category", 3);
        bundle.putString("sid", sid);
        bundle.putInt("redPaperCount", 2);
        intent.putExtras(bundle);
        return intent;
    }

    @Test
    public void opensAndListsTheServersRewards() throws Exception {
        RedPaperListActivity activity = Robolectric.buildActivity(RedPaperListActivity.class, rewardsOf("topic-7")).setup().get();

        String path = listRequests.poll(10, TimeUnit.SECONDS);
        assertNotNull(path);
        assertTrue(path, path.contains("sid=topic-7") && path.contains("category=3") && path.contains("page=1"));
        for (int i = 0; i < 50 && activity.redPapers.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, activity.redPapers.size());
        assertEquals("Ann", activity.redPapers.get(0).getName());
        assertEquals(2, activity.adapter.getCount());
        assertEquals(View.GONE, activity.loadingView.getVisibility());
        assertEquals(2, activity.pageIndex);
    }

    @Test
    public void reloadAfterAFailedFirstPageAsksThatPageAgain() throws Exception {
        failNext = true;
        RedPaperListActivity activity = Robolectric.buildActivity(RedPaperListActivity.class, rewardsOf("topic-8")).setup().get();
        assertNotNull(listRequests.poll(10, TimeUnit.SECONDS));
        for (int i = 0; i < 50 && activity.reloadView.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, activity.reloadView.getVisibility());

        activity.reloadView.performClick();
        String path = listRequests.poll(10, TimeUnit.SECONDS);
        assertNotNull(path);
        assertTrue(path, path.contains("page=1&"));
    }
}
