package com.elnoren.mobile.fanya.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.Curriculum;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import account.AccountPrefs;
import app.api.SdkInitializer;
import app.classtask.ClassTaskCurriculumFragment;
import app.config.ApiHosts;
import app.course.live.CourseTaskRepository;
import app.json.GsonFactory;
import app.net.ApiClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The teacher's curriculum entry as the web page's CLIENT_TEA_CURRICULUM_DETAIL message opens it:
 * the task screen shows the entry's course and class and lists the class's activities the server
 * returns, going ones before not-started ones.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassCurriculumTaskActivityTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        AccountManager.INSTANCE = null;
        SdkInitializer.init(RuntimeEnvironment.getApplication());
        server = new MockWebServer();
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        Account account = new Account();
        account.setUid("11");
        account.setPuid("22");
        AccountPrefs.saveAccountJson(RuntimeEnvironment.getApplication(), GsonFactory.toJson(account));
        AccountPrefs.savePuid(RuntimeEnvironment.getApplication(), "22");
        AccountManager.getInstance().reloadAccount();
        CourseTaskRepository.instance = null;
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        ApiHosts.setHosts(null, null, null, null, null, null);
        AccountManager.INSTANCE = null;
        CourseTaskRepository.instance = null;
        server.shutdown();
    }

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void pageMessageOpensTheEntryAndListsTheClassActivities() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\":1,\"data\":{\"activeList\":["
                + "{\"aid\":\"1\",\"title\":\"Quiz one\",\"typeTitle\":\"Quiz\",\"status\":0},"
                + "{\"aid\":\"2\",\"title\":\"Sign in\",\"typeTitle\":\"Sign\",\"status\":1}]}}"));
        WebViewerParams params = new WebViewerParams();
        params.setTitle("Schedule");
        Intent page = new Intent(RuntimeEnvironment.getApplication(), WebAppViewerActivity.class)
                .putExtra("webViewerParams", params);
        WebAppViewerActivity web = Robolectric.buildActivity(WebAppViewerActivity.class, page).setup().get();
        idle(1);

        web.fragment.getWebClient().dispatch("CLIENT_TEA_CURRICULUM_DETAIL", "{\"courseId\":\"100\","
                + "\"courseName\":\"Physics\",\"classId\":\"200\",\"className\":\"Class 3\",\"lessonId\":\"7\","
                + "\"isMirror\":0}");
        ShadowActivity.IntentForResult opened = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(ClassCurriculumTaskActivity.class.getName(), opened.intent.getComponent().getClassName());
        // The task list's repository builds its client on ApiHosts.HOST_L itself (not through
        // ApiClient), so the test server stands in for the default host there.
        ApiHosts.HOST_L = server.url("/").toString();
        ClassCurriculumTaskActivity activity =
                Robolectric.buildActivity(ClassCurriculumTaskActivity.class, opened.intent).setup().get();
        ClassTaskCurriculumFragment fragment = activity.fragment;
        long end = System.currentTimeMillis() + 5000;
        while (fragment.displayItems.isEmpty() && System.currentTimeMillis() < end) {
            idle(1);
        }

        RecordedRequest request = server.takeRequest(5, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue("no request", request != null);
        assertTrue(request.getPath(), request.getPath().startsWith("/ppt/taskAPI/getTeacherActiveListV2?"));
        assertEquals("100", request.getRequestUrl().queryParameter("courseId"));
        assertEquals("200", request.getRequestUrl().queryParameter("classId"));
        assertEquals("22", request.getRequestUrl().queryParameter("uid"));
        View header = fragment.curriculumHeader;
        assertEquals("Physics", ((TextView) header.findViewById(R.id.teacher_tv_course)).getText().toString());
        assertEquals("Class 3", ((TextView) header.findViewById(R.id.teacher_tv_class)).getText().toString());

        fragment.taskList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        fragment.taskList.layout(0, 0, 1080, 4000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < fragment.taskList.getChildCount(); i++) {
            TextView title = fragment.taskList.getChildAt(i).findViewById(R.id.tv_task_title);
            TextView group = fragment.taskList.getChildAt(i).findViewById(R.id.tv_group_name);
            if (title != null) titles.add(title.getText().toString());
            if (group != null) titles.add("[" + group.getText() + "]");
        }
        assertEquals("[[" + activity.getString(R.string.class_task_started) + "], Sign in, ["
                + activity.getString(R.string.class_task_un_start) + "], Quiz one]", titles.toString());
    }
}
