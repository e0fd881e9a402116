package com.elnoren.mobile.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.database2.DbManager;
import app.launch.MyCourseManager;
import app.launch.ResourceHelper;
import app.net.ApiClient;
import course.resource.store.CourseResourceDao;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The course list editor, opened as the course screen opens it, lists the stored courses; a
 * ticked course that is deleted is sent to the server and the user's stored courses are dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseListEditorActivityTest {

    private MockWebServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request.getPath() + " " + request.getBody().readUtf8());
                if (request.getPath().contains("batchDelete")) {
                    return new MockResponse().setBody("{\"result\":1,\"msg\":\"ok\"}");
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
        resetStores();
        app.database2.DbRegistry.initAll(RuntimeEnvironment.getApplication());
        // Taps are timed against the last one on a clock that starts again with every test, so the
        // taps of other tests are forgotten.
        Field lastClicks = CommonUtils.class.getDeclaredField("LAST_CLICK_TIMES");
        lastClicks.setAccessible(true);
        ((Map<?, ?>) lastClicks.get(null)).clear();
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        resetStores();
        server.shutdown();
    }

    private static void resetStores() {
        DbManager.instance = null;
        CourseResourceDao.instance = null;
        MyCourseManager.instance = null;
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void storedCoursesShowAndADeletedOneReachesTheServer() throws Exception {
        Resource course = new Resource();
        course.setCataid("100000002");
        course.setKey("tea_c1");
        course.setCfid(-1);
        course.setOwner("5");
        course.setContent("{\"id\":\"c1\",\"name\":\"Biology\",\"cpi\":\"9\",\"roletype\":1}");
        CourseResourceDao.getInstance(RuntimeEnvironment.getApplication()).insertResource(course);

        // ResCourseActivity starts the editor without extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseListEditorActivity.class);
        CourseListEditorActivity activity =
                Robolectric.buildActivity(CourseListEditorActivity.class, intent).setup().get();
        waitFor(() -> activity.resourceAdapter.getCount() == 1);
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);

        View row = activity.courseListView.getChildAt(0);
        assertEquals("Biology", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

        // Tapping the row ticks it; delete asks first, and its ok button sends the removal.
        activity.courseListView.performItemClick(row, 0, 0);
        assertEquals(1, activity.selectedResources.size());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        activity.findViewById(R.id.btn_delete).performClick();
        ((CustomerDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
        waitFor(() -> activity.selectedResources.isEmpty());

        String sent = URLDecoder.decode(String.join("\n", requests), "UTF-8");
        assertTrue(sent, sent.contains("mycourse/batchDelete myCourseIds=[{\"type\":0,\"courseId\":\"c1\""));
        assertTrue(activity.selectedResources.isEmpty());
        assertEquals(0, CourseResourceDao.getInstance(RuntimeEnvironment.getApplication())
                .getResourcesByUser("5").size());
    }

    @Test
    public void movingACourseOffersTheHomeFolderFirst() throws Exception {
        Resource course = new Resource();
        course.setCataid("100000002");
        course.setKey("tea_c1");
        course.setCfid(-1);
        course.setOwner("5");
        course.setContent("{\"id\":\"c1\",\"name\":\"Biology\",\"cpi\":\"9\",\"roletype\":1}");
        CourseResourceDao.getInstance(RuntimeEnvironment.getApplication()).insertResource(course);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseListEditorActivity.class);
        CourseListEditorActivity editor =
                Robolectric.buildActivity(CourseListEditorActivity.class, intent).setup().get();
        waitFor(() -> editor.resourceAdapter.getCount() == 1);

        editor.selectedResources.add(editor.displayedResources.get(0));
        editor.findViewById(R.id.btn_move).performClick();
        Intent move = shadowOf(editor).getNextStartedActivity();
        CourseListEditorActivity mover =
                Robolectric.buildActivity(CourseListEditorActivity.class, move).setup().get();

        assertEquals(CourseListEditorActivity.HOME_FOLDER_CFID,
                ResourceHelper.getFolderInfo(mover.displayedResources.get(0)).getCfid());
    }
}
