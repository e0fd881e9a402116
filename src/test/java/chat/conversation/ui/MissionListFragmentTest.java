package chat.conversation.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elnoren.mobile.chat.ui.CourseMissionListActivity;
import com.elnoren.mobile.rklive.RkLivePlayActivity;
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

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import app.net.ApiClient;

/**
 * The course mission list: tapping a live mission asks for the live's status and opens the live.
 */
@RunWith(RobolectricTestRunner.class)
public class MissionListFragmentTest {

    private MockWebServer server;
    private ActivityController<CourseMissionListActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.startsWith("/apis/mission/getMissionList")) {
                    return new MockResponse().setBody("{\"status\":1,\"underWayCount\":1,\"data\":[{\"id\":7,"
                            + "\"activeType\":17,\"nameTwo\":\"Physics live\",\"isLook\":1,"
                            + "\"description\":{\"streamName\":\"s1\",\"vdoid\":\"v1\",\"liveId\":\"l1\"}}]}");
                }
                if (path.startsWith("/liveAPI/getlivestatus")) {
                    return new MockResponse().setBody(
                            "{\"streamName\":\"s1\",\"vdoid\":\"v1\",\"liveId\":\"l1\",\"livestatus\":1}");
                }
                if (path.startsWith("/liveAPI/checkNewLivePwd")) {
                    return new MockResponse().setBody("{\"result\":1,\"data\":0}");
                }
                return new MockResponse().setBody("{}");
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
        if (controller != null) {
            controller.destroy();
        }
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        server.shutdown();
    }

    @Test
    public void tappingLiveMissionOpensTheLive() throws Exception {
        controller = Robolectric.buildActivity(CourseMissionListActivity.class).setup();
        MissionListFragment fragment = (MissionListFragment) controller.get().fragments.get(0);
        for (int i = 0; i < 100 && fragment.adapter.getCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, fragment.adapter.getCount());

        fragment.listView.performItemClick(null, fragment.listView.getHeaderViewsCount(), 0);
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(controller.get()).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(RkLivePlayActivity.class.getName(), started.getComponent().getClassName());
    }
}
