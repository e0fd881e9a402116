package com.elnoren.mobile.fanya.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.screencast.ClassCastScreenManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.net.ApiClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The class mission screen counts the class's missions by status, opens on the tab that has
 * missions in progress and lists them from the server; a tap on one opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassMissionActivityTest {

    private MockWebServer server;
    private ActivityController<ClassMissionActivity> controller;
    private final List<String> paths = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                paths.add(path);
                if (path.contains("getActiveLibraryCount")) {
                    return new MockResponse().setBody("{\"status\":1,\"count\":3}");
                }
                if (path.contains("getTaskStatus")) {
                    return new MockResponse().setBody("{\"status\":1,\"data\":[{\"status\":0,\"count\":\"0\"},"
                            + "{\"status\":1,\"count\":\"1\"},{\"status\":2,\"count\":\"4\"}]}");
                }
                if (path.contains("taskAPI/getList")) {
                    return new MockResponse().setBody("{\"status\":1,\"cresult\":1,\"mcode\":\"m1\","
                            + "\"taskList\":[{\"id\":\"g1\",\"name\":\"Week one\"}],"
                            + "\"message\":[{\"attachmentType\":15,\"att_chat_course\":{\"aid\":\"a7\",\"planId\":\"g1\","
                            + "\"activeType\":2,\"title\":\"Reading quiz\",\"url\":\"https://mobile.example/quiz?id=a7\"}}]}");
                }
                // The screen cast answers the state it switched to, or its state when only asked.
                return new MockResponse().setBody("{\"result\":1,\"data\":" + (path.endsWith("status=1") ? 1 : 0) + "}");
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
        // The cast state is the app's singleton: a cast left on would close the next course player.
        ClassCastScreenManager.getInstance().setState(ClassCastScreenManager.STATE_NONE);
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
    private static View waitForText(ClassMissionActivity activity, String text) throws Exception {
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

    private ClassMissionActivity open() {
        Course course = new Course();
        course.id = "c1";
        course.role = 1;
        Clazz clazz = new Clazz();
        clazz.setId("11");
        clazz.name = "Class Eleven";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassMissionActivity.class);
        intent.putExtra("clazz", (android.os.Parcelable) clazz);
        intent.putExtra("course", (android.os.Parcelable) course);
        controller = Robolectric.buildActivity(ClassMissionActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void listsTheMissionsInProgressAndOpensOneOnTap() throws Exception {
        ClassMissionActivity activity = open();
        View row = waitForText(activity, "Reading quiz");
        assertNotNull(row);
        assertNotNull(findText(activity.getWindow().getDecorView(), "In progress (1)"));
        assertNotNull(findText(activity.getWindow().getDecorView(), "Finished (4)"));
        assertNotNull(findText(activity.getWindow().getDecorView(), "Week one"));
        assertEquals(1, activity.missionFlipper.getDisplayedChild());
        String list = null;
        for (String path : paths) {
            if (path.contains("taskAPI/getList")) {
                list = path;
            }
        }
        assertTrue(String.valueOf(list), list != null && list.contains("courseId=c1") && list.contains("classId=11")
                && list.contains("uid=5") && list.contains("status=1") && list.contains("role=1"));

        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebAppViewerActivity.class.getName(), started.getComponent().getClassName());
        WebViewerParams params = started.getParcelableExtra("webViewerParams");
        assertEquals("https://mobile.example/quiz?id=a7", params.getUrl());
    }

    @Test
    public void switchesTheScreenCastOn() throws Exception {
        ClassMissionActivity activity = open();
        assertNotNull(waitForText(activity, "Reading quiz"));
        assertEquals(activity.getString(R.string.mission_control_open), activity.controlButton.getText().toString());

        activity.controlButton.performClick();
        assertNotNull(waitForText(activity, activity.getString(R.string.mission_control_close)));
        assertTrue(paths.toString(), paths.get(paths.size() - 1).endsWith("toScreenSwitchStatus?status=1"));
        assertEquals(1, activity.castStatus);
    }

    @Test
    public void coursewareItemShowsTheUploadChoices() throws Exception {
        ClassMissionActivity activity = open();
        assertNotNull(waitForText(activity, "Reading quiz"));

        activity.missionFragment.listener.onOperationSelected(R.string.attach_ppt);
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(sheet != null && sheet.isShowing());
        assertNotNull(findText(sheet.getContentView(), activity.getString(R.string.choose_from_cloud)));
        assertNotNull(findText(sheet.getContentView(), activity.getString(R.string.cloud_pc_upload)));
    }
}
