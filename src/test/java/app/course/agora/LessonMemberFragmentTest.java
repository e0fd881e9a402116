package app.course.agora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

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

import app.api.SdkInitializer;
import app.net.ApiClient;
import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.LessonMemberSwActivity;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.UnitConfigInfo;

/**
 * The lesson's member list, opened the way the lesson screen's members button opens it. The members
 * come from the status manager; their names from the server's user lookup.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonMemberFragmentTest {

    private MockWebServer server;
    private ActivityController<LessonMemberSwActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("apis/user/getUser")) {
                    String puid = request.getRequestUrl().queryParameter("puid");
                    String name = "71".equals(puid) ? "Lily Chen" : "Me";
                    return new MockResponse().setBody("{\"result\":1,\"msg\":{\"uid\":\"" + puid + "\",\"puid\":\""
                            + puid + "\",\"name\":\"" + name + "\"}}");
                }
                return new MockResponse().setBody("{\"result\":1,\"data\":{}}");
            }
        });
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        SdkInitializer.init(RuntimeEnvironment.getApplication());
        Account account = new Account();
        account.setUid("5");
        account.setPuid("5");
        account.setUnitConfigInfo(new UnitConfigInfo());
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        LessonOnlineManager.instance = null;
        UserStatusManager.instance = null;
        CourseOnlineConfig.resetConfig();
        server.shutdown();
    }

    private static String nameAt(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void listsTheLessonsMembersWithTheirNamesFromTheServer() throws Exception {
        // Joined: this user and one other member.
        UserStatusManager.getInstance().addStatusByUid(71);
        UserStatusManager.getInstance().addStatusByUid(5);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LessonMemberSwActivity.class);
        intent.putExtra("currentPage", 1);
        controller = Robolectric.buildActivity(LessonMemberSwActivity.class, intent).setup();
        LessonMemberSwActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.rv_speeker);
        for (int i = 0; i < 100 && (list.getChildCount() < 2 || !"Lily Chen".equals(nameAt(list, 1))); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
        }

        assertEquals(2, list.getAdapter().getItemCount());
        // This user is listed first, then the other member under the name the server gives.
        assertEquals("Me", nameAt(list, 0));
        assertEquals("Lily Chen", nameAt(list, 1));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void closesWithAMessageWhenThisUserIsNotAmongTheMembers() throws Exception {
        UserStatusManager.getInstance().addStatusByUid(71);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LessonMemberSwActivity.class);
        intent.putExtra("currentPage", 1);
        controller = Robolectric.buildActivity(LessonMemberSwActivity.class, intent).setup();
        LessonMemberSwActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("加载成员列表失败！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
