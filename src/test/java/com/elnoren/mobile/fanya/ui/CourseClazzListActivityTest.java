package com.elnoren.mobile.fanya.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.ui.ClazzAssignSelectActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.net.ApiClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The class management list shows the course's classes from the server, and deleting a class
 * from its swipe menu files it on the server and reloads the list.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseClazzListActivityTest {

    private MockWebServer server;
    private final List<String> requests = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                synchronized (requests) {
                    requests.add(path);
                }
                if (path.contains("clazz-list")) {
                    return new MockResponse().setBody("{\"result\":1,\"data\":[{\"id\":\"11\",\"name\":\"Class Eleven\","
                            + "\"clazzAssign\":[{\"userId\":\"u2\",\"userName\":\"Bob\"}]},"
                            + "{\"id\":\"12\",\"name\":\"Class Twelve\"},"
                            + "{\"id\":\"13\",\"name\":\"Old Class\",\"isFiled\":1}]}");
                }
                if (path.contains("getTeacher")) {
                    return new MockResponse().setBody("{\"result\":1,\"data\":{\"teamTeacherList\":["
                            + "{\"personId\":\"p1\",\"userId\":\"u1\",\"userName\":\"Ann\"},"
                            + "{\"personId\":\"p2\",\"userId\":\"u2\",\"userName\":\"Bob\"}],\"teamAssistantList\":[]}}");
                }
                if (path.contains("assign-clazz-teacher")) {
                    return new MockResponse().setBody("{\"result\":1}");
                }
                if (path.contains("updateClassFiled")) {
                    return new MockResponse().setBody("{\"status\":true,\"msg\":\"ok\"}");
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

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // Runs the main looper and lays the screen out at a phone's size until the text shows.
    private static View waitForText(Activity activity, String text) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        View found = null;
        while (found == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            found = findText(root, text);
        }
        return found;
    }

    private int count(String part) {
        int n = 0;
        synchronized (requests) {
            for (String path : requests) {
                if (path.contains(part)) {
                    n++;
                }
            }
        }
        return n;
    }

    private static CourseClazzListActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseClazzListActivity.class);
        intent.putExtra("courseId", "c1");
        intent.putExtra("role", 1);
        CourseClazzListActivity activity = Robolectric.buildActivity(CourseClazzListActivity.class, intent).setup().get();
        // the fast-click guard keeps the last taps of earlier tests while each test's clock starts again
        Field lastClicks = CommonUtils.class.getDeclaredField("LAST_CLICK_TIMES");
        lastClicks.setAccessible(true);
        ((Map<?, ?>) lastClicks.get(null)).clear();
        return activity;
    }

    @Test
    public void listsClassesAndDeletesOneFromItsMenu() throws Exception {
        CourseClazzListActivity activity = open();
        assertNotNull(waitForText(activity, "Class Eleven"));
        assertNotNull(waitForText(activity, "Class Twelve"));
        assertTrue(requests.toString(), count("courseId=c1") > 0);

        // the first row's swipe menu: assign, sort, rename, delete
        View delete = waitForText(activity, activity.getString(R.string.common_delete));
        assertNotNull(delete);
        ((View) delete.getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CustomerDialog dialog = (CustomerDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        int listLoads = count("clazz-list");
        dialog.okButton.performClick();

        RecordedRequest filed = null;
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && (filed == null || count("clazz-list") <= listLoads)) {
            RecordedRequest next = server.takeRequest(20, TimeUnit.MILLISECONDS);
            if (next != null && next.getPath().contains("updateClassFiled")) {
                filed = next;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(requests.toString(), filed);
        String body = filed.getBody().readUtf8();
        assertTrue(body, body.contains("courseId=c1") && body.contains("classId=11") && body.contains("isfiled=1"));
        assertEquals(activity.getString(R.string.teacher_course_delete_clazz), ShadowToast.getTextOfLatestToast());
        assertTrue(requests.toString(), count("clazz-list") > listLoads);
    }

    @Test
    public void assignsTeachersToAClass() throws Exception {
        CourseClazzListActivity activity = open();
        View assign = waitForText(activity, activity.getString(R.string.clazz_option_allocation));
        assertNotNull(assign);
        ((View) assign.getParent()).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClazzAssignSelectActivity.class.getName(), intent.getComponent().getClassName());

        ClazzAssignSelectActivity select = Robolectric.buildActivity(ClazzAssignSelectActivity.class, intent).setup().get();
        View ann = waitForText(select, "Ann");
        assertNotNull(ann);
        // Bob is assigned already; Ann is picked
        assertTrue(((CheckedTextView) waitForText(select, "Bob")).isChecked());
        ann.performClick();
        waitForText(select, select.getString(R.string.save)).performClick();

        long end = System.currentTimeMillis() + 10000;
        while (!select.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        RecordedRequest request = null;
        while ((request = server.takeRequest(100, TimeUnit.MILLISECONDS)) != null
                && !request.getPath().contains("assign-clazz-teacher")) {
        }
        assertNotNull(request);
        String body = request.getBody().readUtf8();
        assertTrue(body, body.contains("clazzId=11") && body.contains("teacherIds=p1%2Cp2"));
    }

    @Test
    public void recoversADeletedClass() throws Exception {
        CourseClazzListActivity activity = open();
        // deleted classes come folded under their label; a tap unfolds them
        assertNotNull(waitForText(activity, "Class Twelve"));
        assertNull(findText(activity.getWindow().getDecorView(), "Old Class"));
        waitForText(activity, activity.getString(R.string.course_clazz_filed_clazzs) + "(1)").performClick();
        assertNotNull(waitForText(activity, "Old Class"));
        View recover = waitForText(activity, activity.getString(R.string.clazz_option_recover));
        ((View) recover.getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int listLoads = count("clazz-list");
        ((CustomerDialog) ShadowDialog.getLatestDialog()).okButton.performClick();

        RecordedRequest filed = null;
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && (filed == null || count("clazz-list") <= listLoads)) {
            RecordedRequest next = server.takeRequest(20, TimeUnit.MILLISECONDS);
            if (next != null && next.getPath().contains("updateClassFiled")) {
                filed = next;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(requests.toString(), filed);
        String body = filed.getBody().readUtf8();
        assertTrue(body, body.contains("classId=13") && body.contains("isfiled=0"));
        assertEquals("ok", ShadowToast.getTextOfLatestToast());
        assertTrue(requests.toString(), count("clazz-list") > listLoads);
    }
}
