package note.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;

import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.main.ui.MainTabChangeManager;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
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

import app.net.ApiClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The notes tab of the main screen loads the user's own feed from the server, draws its notes and
 * opens a note that is tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteParentFragmentTest {

    private MockWebServer server;
    private final List<String> paths = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getPath());
                if (request.getPath().contains("apis/activity/getActivitys_me")) {
                    return new MockResponse().setBody("{\"result\":1,\"data\":{\"list\":["
                            + "{\"type\":2,\"note\":{\"cid\":\"c1\",\"title\":\"Field trip\"}}]}}");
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
        // Taps are timed against the last one on a clock that starts again with every test.
        Field lastClicks = CommonUtils.class.getDeclaredField("LAST_CLICK_TIMES");
        lastClicks.setAccessible(true);
        ((Map<?, ?>) lastClicks.get(null)).clear();
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        // The main screen remembers the last tab; the next test starts on home again.
        MainTabChangeManager.instance = null;
        MainTabActivity.mainTabActive = false;
        server.shutdown();
    }

    @Test
    public void notesTabListsTheServersNotes() throws Exception {
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        activity.tabHost.getTabIndicator(MainTabActivity.TAB_NOTE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NoteParentFragment parent = (NoteParentFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(MainTabActivity.TAB_NOTE);
        DynamicNoteFragment feed = parent.noteFragment;
        assertNotNull(feed);

        long end = System.currentTimeMillis() + 5000;
        while (feed.dataList.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The own-feed URL is fetched as built, for the signed-in user.
        assertTrue(paths.toString(), paths.contains(
                "/apis/activity/getActivitys_me?puid=5&pageSize=20&kw=&maxW=720&index_updateTime=&index_Id="));
        assertEquals(1, feed.dataList.size());
        DynamicDataInfo item = (DynamicDataInfo) feed.dataList.get(0);
        assertEquals("Field trip", item.getNote().title);

        // The list takes the screen below the title bar, and the note's row is drawn.
        View root = activity.getWindow().getDecorView();
        root.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        assertEquals(feed.refreshLayout, feed.recyclerView.getParent());
        assertTrue(feed.recyclerView.getHeight() > 0);
        View row = null;
        for (int i = 0; i < feed.recyclerView.getChildCount() && row == null; i++) {
            if (findText(feed.recyclerView.getChildAt(i), "Field trip")) {
                row = feed.recyclerView.getChildAt(i);
            }
        }
        assertNotNull("the note's row is not drawn", row);
        assertTrue(row.getHeight() > 0);

        // A tap on the row opens the note.
        row.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowNoteActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("c1", next.getStringExtra("noteId"));
    }

    @Test
    public void backToTopScrollsTheFeedUp() {
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        activity.tabHost.getTabIndicator(MainTabActivity.TAB_NOTE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DynamicNoteFragment feed = ((NoteParentFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(MainTabActivity.TAB_NOTE)).noteFragment;
        feed.emptyImage.setVisibility(View.VISIBLE);
        feed.emptyImage.performClick();
        assertEquals(View.GONE, feed.emptyImage.getVisibility());
    }

    private static boolean findText(View view, String text) {
        if (view instanceof TextView && view.isShown()
                && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (findText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
