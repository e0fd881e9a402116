package com.elnoren.mobile.fanya.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ClassTask;
import com.elnoren.mobile.fanya.ClassTaskItem;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.api.SdkInitializer;
import app.classtask.ClassTaskFragment;
import app.net.ApiClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The class task screen as the teacher's class list opens it: the task fragment is shown in its
 * container on the flipper's task page, the class's tasks served are drawn, and a tapped task opens
 * its page.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassTaskActivityTest {

    private MockWebServer server;
    private ActivityController<ClassTaskActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("getTeacherActiveListV2")) {
                    return new MockResponse().setBody("{\"result\":1,\"data\":{\"activeList\":["
                            + "{\"aid\":\"7\",\"title\":\"Quiz 1\",\"activeType\":2,\"status\":1,"
                            + "\"extraInfo\":\"{\\\"url\\\":\\\"https://task.example/7\\\"}\"},"
                            + "{\"aid\":\"8\",\"title\":\"Quiz 2\",\"activeType\":2,\"status\":1,"
                            + "\"extraInfo\":\"{\\\"url\\\":\\\"https://task.example/8\\\"}\"}]}}");
                }
                return new MockResponse().setBody("{\"result\":0,\"msg\":\"none\"}");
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
        // the screen unregisters from EventBus, so later tests' class events do not reach it
        controller.destroy();
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        server.shutdown();
    }

    @Test
    public void servedTasksAreDrawnAndATappedOneOpens() throws Exception {
        Clazz clazz = new Clazz();
        clazz.setId("200");
        clazz.name = "Class 3";
        Course course = new Course();
        course.id = "100";
        course.name = "Physics";
        course.clazzList.add(clazz);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassTaskActivity.class);
        intent.putExtra("clazz", (Parcelable) clazz);
        intent.putExtra("course", (Parcelable) course);

        controller = Robolectric.buildActivity(ClassTaskActivity.class, intent).setup();
        ClassTaskActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.flMissionRight);
        assertTrue(fragment instanceof ClassTaskFragment);
        assertTrue(fragment.getView().getParent() == activity.findViewById(R.id.flMissionRight));
        ViewFlipper flipper = activity.findViewById(R.id.vfMission);
        assertEquals(activity.findViewById(R.id.flMissionRight), flipper.getCurrentView());

        ClassTaskFragment tasks = (ClassTaskFragment) fragment;
        long end = System.currentTimeMillis() + 10000;
        while (tasks.displayItems.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        RecyclerView list = tasks.getView().findViewById(R.id.rv_task);
        assertTrue(list.getHeight() > 0);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_task_title);
            if (title != null && "Quiz 2".equals(title.getText().toString())) {
                row = list.getChildAt(i);
            }
        }
        assertTrue(row != null && row.getHeight() > 0);

        // A task of no special type opens its url in the web viewer; the row inside the swipe
        // layout takes the tap.
        ViewGroup swipeContent = row.findViewById(com.yanzhenjie.recyclerview.R.id.swipe_content);
        swipeContent.getChildAt(0).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebAppViewerActivity.class.getName(), next.getComponent().getClassName());
        WebViewerParams params = next.getParcelableExtra("webViewerParams");
        assertEquals("https://task.example/8", params.getUrl());
    }

    @Test
    public void aTappedResourceTaskWithoutExtraInfoOpensNothing() {
        Clazz clazz = new Clazz();
        clazz.setId("200");
        Course course = new Course();
        course.id = "100";
        course.clazzList.add(clazz);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassTaskActivity.class);
        intent.putExtra("clazz", (Parcelable) clazz);
        intent.putExtra("course", (Parcelable) course);
        controller = Robolectric.buildActivity(ClassTaskActivity.class, intent).setup();
        ClassTaskActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        ClassTaskFragment tasks = (ClassTaskFragment) activity.getSupportFragmentManager().findFragmentById(R.id.flMissionRight);

        ClassTask task = new ClassTask();
        task.setAid("9");
        task.setActiveType(44);
        ClassTaskItem item = new ClassTaskItem();
        item.setClassTask(task);
        tasks.handleItemClick(item);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
