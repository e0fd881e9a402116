package chat.conversation.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.main.ui.MainTabChangeManager;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.image3.PreferenceUtils;
import app.net.ApiClient;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The messages tab lists the notice inbox; tapping it fetches the notice session mode, keeps it
 * for the user and opens the notice list.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationListFragmentTest {

    private MockWebServer server;
    private final LinkedBlockingQueue<String> modeRequests = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("getSessionMode")) {
                    modeRequests.add(request.getPath());
                    return new MockResponse().setBody("{\"data\":{\"mode\":2,\"sessionSwitch\":1}}");
                }
                return new MockResponse().setBody("{\"result\":1,\"data\":{}}");
            }
        });
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        // The remembered tab and the main-screen flag outlive the test; later tests (the splash
        // screen) must see a fresh start that opens on home.
        MainTabChangeManager.instance = null;
        MainTabActivity.mainTabActive = false;
        server.shutdown();
    }

    @Test
    public void messagesTabListsTheInboxAndTappingItOpensNotices() throws Exception {
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        activity.tabHost.getTabIndicator(MainTabActivity.TAB_MESSAGE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ConversationListFragment fragment = (ConversationListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(MainTabActivity.TAB_MESSAGE);

        String inbox = activity.getString(R.string.in_box);
        ListAdapter adapter = fragment.listView.getAdapter();
        int position = -1;
        long end = System.currentTimeMillis() + 10000;
        while (position < 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            for (int i = 0; i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                if (item instanceof ConversationInfo
                        && ((ConversationInfo) item).getType() == 3) {
                    position = i;
                }
            }
        }
        assertTrue("inbox row not shown", position >= 0);
        assertEquals(inbox, ((ConversationInfo) adapter.getItem(position)).getTitle());

        // The tap guard keeps other tests' taps while each test's clock restarts.
        Field lastClicks = CommonUtils.class.getDeclaredField("LAST_CLICK_TIMES");
        lastClicks.setAccessible(true);
        ((Map<?, ?>) lastClicks.get(null)).clear();
        fragment.listView.performItemClick(null, position, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("tapping the inbox opened nothing", next);
        assertEquals(NoticeListActivity.class.getName(), next.getComponent().getClassName());

        assertNotNull("no session mode request", modeRequests.poll(5, TimeUnit.SECONDS));
        Context app = RuntimeEnvironment.getApplication();
        String key = "notice_session_mode" + AccountManager.getInstance().getCurrentUser().getUid();
        end = System.currentTimeMillis() + 5000;
        while (PreferenceUtils.getInt(app, key, 0) != 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(2, PreferenceUtils.getInt(app, key, 0));
    }
}
