package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.settings.SwitchAccountViewModel;
import com.elnoren.mobile.settings.account.LocalAccount;
import com.elnoren.mobile.sign.ui.SignInfoActivity;
import com.elnoren.mobile.study.home.mainpage2.active.bean.ActiveListData;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.attachment.videoupload.MessageLimitManager;
import app.course.CourseLoader;
import app.course.agora.LessonOnlineSession;
import app.home.activelist.ActiveListRepository;
import app.settings.account.LocalAccountStore;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Each client family the app builds sends its request to the server named by
 * ApiClient.hostOverride alone, and the app's code parses the answer.
 */
@RunWith(RobolectricTestRunner.class)
public class HostOverrideTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        Account account = new Account();
        account.setUid("5");
        account.setPuid("5");
        account.setFid("100");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        MessageLimitManager.instance = null;
        server.shutdown();
    }

    /** Runs the main looper until done or about five seconds have passed. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void retrofitFromNetworkBuilderPostsTheActivityList() throws Exception {
        server.enqueue(new MockResponse().setBody(
                "{\"result\":1,\"data\":{\"lastValue\":9,\"list\":[{\"cataid\":\"100000001\",\"key\":\"k1\"}]}}"));

        final Resource2<DataModel<ActiveListData>>[] result = new Resource2[1];
        new ActiveListRepository().getActiveListByCata("5", "100000001", 20, -1)
                .observeForever(resource -> result[0] = resource);
        waitFor(() -> result[0] != null && !result[0].isLoading());

        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("/apis/_activity/getActivityList", request.getPath());
        assertTrue(request.getBody().readUtf8().contains("cataid=100000001"));
        assertTrue(result[0].isSuccess());
        assertEquals(9, result[0].data.getData().lastValue);
        assertEquals("k1", result[0].data.getData().list.get(0).key);
    }

    @Test
    public void wholeUrlFromTheCourseHostLoadsTheCourse() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"id\":\"c1\",\"name\":\"Physics 101\"}"));
        AppCompatActivity owner = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        final Course[] course = new Course[1];
        final boolean[] answered = new boolean[1];
        CourseLoader.loadCourse(owner, "c1", owner, value -> {
            answered[0] = true;
            course[0] = value;
        });
        waitFor(() -> answered[0]);

        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        assertTrue(request.getPath(), request.getPath().startsWith("/gas/course?id=c1&fields="));
        assertEquals("Physics 101", course[0].name);
    }

    @Test
    public void httpHelperGetsTheWholeSensitiveWordUrl() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\":1,\"data\":{\"version\":7,\"list\":["
                + "{\"id\":1,\"type\":3,\"value\":\"bad.example\"},{\"id\":2,\"type\":1,\"value\":\"word\"}]}}"));
        final MessageLimitManager manager = MessageLimitManager.getInstance(RuntimeEnvironment.getApplication());

        manager.loadLimitData();
        waitFor(() -> manager.getLimitData() != null);

        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("/apis/sensitive/getSensitivesWithPoff?fid=100&pageSize=5000&version=0", request.getPath());
        assertEquals(7, manager.getLimitData().getVersion());
        assertEquals(1, manager.getRestrictedLinks().size());
        assertEquals("bad.example", manager.getRestrictedLinks().get(0).getValue());
    }

    @Test
    public void conferenceEngineClientGetsTheProfileFromTheMeetingHost() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/room/profile/get")) {
                    return new MockResponse().setBody("{\"errcode\":0,\"errmsg\":\"\",\"data\":{\"ss\":\"s1\"}}");
                }
                return new MockResponse().setBody("{\"errcode\":0,\"errmsg\":\"\",\"data\":{}}");
            }
        });
        final LessonOnlineSession session = new LessonOnlineSession(RuntimeEnvironment.getApplication());

        session.initAndJoin("r1", 1, "Li Lei", "key1", 1, 1, new Handler(Looper.getMainLooper()));
        waitFor(() -> server.getRequestCount() >= 2);

        RecordedRequest profile = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("/room/profile/get", profile.getPath());
        assertTrue(profile.getBody().readUtf8().contains("\"userName\":\"Li Lei\""));
        assertTrue(session.connected);
        assertEquals("s1", session.engine.session);
        RecordedRequest join = server.takeRequest(1, TimeUnit.SECONDS);
        assertTrue(join.getBody().readUtf8().contains("\"ss\":\"s1\""));
    }

    @Test
    public void volleyQueueSendsTheScannedSignIn() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"statusCode\":300,\"status\":true,\"msg\":\"ok\",\"stuName\":\"Li Lei\","
                + "\"data\":{\"userName\":\"Li Lei\",\"courseName\":\"Physics\",\"className\":\"A\",\"addTime\":{\"time\":0}}}"));
        final SignInfoActivity activity = Robolectric.buildActivity(SignInfoActivity.class).setup().get();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;

        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "{\"time\":\"1700000000\",\"signId\":\"s9\"}"));
        waitFor(() -> activity.llSuccess.getVisibility() == View.VISIBLE);

        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        assertTrue(request.getPath(), request.getPath().startsWith("/widget/sign/e?signId=s9&userId=5&time=1700000000"));
        assertEquals(View.VISIBLE, activity.llSuccess.getVisibility());
        assertEquals("Physics", activity.courseName);
    }

    @Test
    public void switchAccountClientDropsTheAbandonedAccount() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"status\":true,\"isAbandonedUid\":\"7\"}"));
        LocalAccountStore.upsertAccount(RuntimeEnvironment.getApplication(), localAccount("5", "info5"));
        LocalAccountStore.upsertAccount(RuntimeEnvironment.getApplication(), localAccount("7", "info7"));
        SwitchAccountViewModel model = new SwitchAccountViewModel(RuntimeEnvironment.getApplication());
        model.refreshAccounts();
        shadowOf(Looper.getMainLooper()).idle();

        model.checkAbandonedAccounts();
        waitFor(() -> LocalAccountStore.getAccounts(RuntimeEnvironment.getApplication()).size() == 1);

        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("/api/isAbandonedUid", request.getPath());
        List<LocalAccount> accounts = LocalAccountStore.getAccounts(RuntimeEnvironment.getApplication());
        assertEquals(1, accounts.size());
        assertEquals("5", accounts.get(0).getPuid());
    }

    private static LocalAccount localAccount(String puid, String switchInfo) {
        LocalAccount account = new LocalAccount();
        account.setPuid(puid);
        account.setSwitchInfo(switchInfo);
        return account;
    }
}
