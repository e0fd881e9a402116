package com.elnoren.mobile.note.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elnoren.mobile.note.NoteInfo;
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

import app.core.mobile.note.detail.ShareCommonLogListFragment;
import app.net.ApiClient;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * After a start and end date are picked, the shared common logs of that range are asked from the
 * server and listed; tapping one opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareCommonLogListActivityTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        Account account = new Account();
        account.setUid("5");
        account.setPuid("5");
        AccountManager manager = AccountManager.create(RuntimeEnvironment.getApplication(), null);
        manager.cachedAccount = account;
        manager.loginVerified = true;
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        server.shutdown();
    }

    @Test
    public void theLogsOfThePickedDatesAreListedAndOpen() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\":1,\"data\":{\"allCount\":1,"
                + "\"list\":[{\"cid\":\"n1\",\"title\":\"Weekly log\"}]}}"));
        CommLogCalanderSelectActivity select =
                Robolectric.buildActivity(CommLogCalanderSelectActivity.class).setup().get();
        // The dates the two pickers would have set.
        select.startTime = new GregorianCalendar(2024, Calendar.MARCH, 1).getTime();
        select.endTime = new GregorianCalendar(2024, Calendar.MARCH, 31).getTime();
        select.okView.performClick();
        Intent intent = shadowOf(select).getNextStartedActivity();
        assertEquals(ShareCommonLogListActivity.class.getName(), intent.getComponent().getClassName());

        ShareCommonLogListActivity activity =
                Robolectric.buildActivity(ShareCommonLogListActivity.class, intent).setup().get();
        ShareCommonLogListFragment fragment = (ShareCommonLogListFragment)
                activity.getSupportFragmentManager().getFragments().get(0);
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        String path = request.getPath();
        assertTrue(path, path.startsWith("/apis/activity/commonLogActivity?puid=5&"));
        assertTrue(path, path.contains("startTime=2024-03-01&endTime=2024-03-31&page=1&pageSize=20"));
        long end = System.currentTimeMillis() + 5000;
        while (fragment.logList.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, fragment.adapter.getCount());
        assertEquals("Weekly log", ((NoteInfo) fragment.logList.get(0)).getTitle());

        shadowOf(Looper.getMainLooper()).idle();
        fragment.listView.performItemClick(null, 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowNoteActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("n1", open.getStringExtra("noteId"));
    }
}
