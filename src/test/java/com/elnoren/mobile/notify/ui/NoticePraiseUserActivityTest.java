package com.elnoren.mobile.notify.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NotePraiseUser;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.UnitConfigInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.api.SdkInitializer;
import app.net.ApiClient;

import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * An opened notice shows who liked it; a tap there opens the likers screen, which lists the users
 * the server returns.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticePraiseUserActivityTest {

    private MockWebServer server;
    private final LinkedBlockingQueue<String> praiseRequests = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.contains("apis/notice/getNotice")) {
                    return new MockResponse().setBody("{\"result\":1,\"msg\":{\"id\":7,\"title\":\"Exam week\","
                            + "\"praise_count\":2,\"praise_users\":[{\"puid\":131,\"uname\":\"Ann\"},{\"puid\":132,\"uname\":\"Bob\"}]}}");
                }
                if (path.contains("getPraises_v2")) {
                    praiseRequests.add(path);
                    return new MockResponse().setBody("{\"result\":1,\"data\":{\"allCount\":2,\"lastValue\":\"p2\","
                            + "\"list\":[{\"uid\":\"31\",\"puid\":\"131\",\"name\":\"Ann\"},"
                            + "{\"uid\":\"32\",\"puid\":\"132\",\"name\":\"Bob\"}]}}");
                }
                return new MockResponse().setBody("{\"result\":1,\"data\":{\"list\":[]}}");
            }
        });
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        SdkInitializer.init(RuntimeEnvironment.getApplication());
        Account account = new Account();
        account.setUid("1");
        account.setPuid("1");
        account.setUnitConfigInfo(new UnitConfigInfo());
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        server.shutdown();
    }

    @Test
    public void noticeLikersOpenAndListTheServersUsers() throws Exception {
        Intent noticeIntent = new Intent(RuntimeEnvironment.getApplication(), NoticeBodyActivity.class).putExtra("noticeId", 7);
        NoticeBodyActivity noticeActivity = Robolectric.buildActivity(NoticeBodyActivity.class, noticeIntent).setup().get();
        waitFor(() -> noticeActivity.findViewById(R.id.tvPraiseUser) != null
                && ((TextView) noticeActivity.findViewById(R.id.tvPraiseUser)).length() > 0);
        assertEquals("Ann、Bob ", ((TextView) noticeActivity.findViewById(R.id.tvPraiseUser)).getText().toString());

        noticeActivity.findViewById(R.id.rlPraiseUser).performClick();
        Intent intent = shadowOf(noticeActivity).getNextStartedActivity();
        assertEquals(NoticePraiseUserActivity.class.getName(), intent.getComponent().getClassName());
        NoticePraiseUserActivity activity = Robolectric.buildActivity(NoticePraiseUserActivity.class, intent)
                .setup().get();

        String path = praiseRequests.poll(5, TimeUnit.SECONDS);
        assertNotNull("no likers request", path);
        assertTrue(path, path.contains("relationId=7") && path.contains("pageSize=20") && path.contains("page=1"));
        ListView list = activity.findViewById(R.id.lvPraiseUser);
        waitFor(() -> countUsers(list) == 2);
        assertEquals(2, countUsers(list));
        assertEquals("p2", activity.lastValue);
        assertEquals("2 liked this", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static int countUsers(ListView list) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof NotePraiseUser) {
                n++;
            }
        }
        return n;
    }
}
