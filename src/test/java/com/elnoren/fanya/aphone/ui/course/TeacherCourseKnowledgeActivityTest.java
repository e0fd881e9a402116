package com.elnoren.fanya.aphone.ui.course;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elnoren.fanya.common.model.Course;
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

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import app.course2.CourseChapterListFragment;
import app.net.ApiClient;

/**
 * The teacher's chapter list of a course: the course the server answers, with its chapters nested
 * under knowledge, is listed chapter by chapter.
 */
@RunWith(RobolectricTestRunner.class)
public class TeacherCourseKnowledgeActivityTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("gas/course")) {
                    return new MockResponse().setBody("{\"data\":[{\"id\":\"c1\",\"name\":\"Biology\","
                            + "\"knowledge\":{\"data\":[{\"id\":\"k1\",\"name\":\"Cells\",\"layer\":1},"
                            + "{\"id\":\"k2\",\"name\":\"Plants\",\"layer\":1}]},"
                            + "\"coursesetting\":{\"data\":[{\"id\":1,\"courseid\":1,\"hiddencoursecover\":1}]}}]}");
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

    @Test
    public void courseChaptersAreListed() throws Exception {
        Course course = new Course();
        course.id = "c1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherCourseKnowledgeActivity.class);
        intent.putExtra("course", (android.os.Parcelable) course);
        TeacherCourseKnowledgeActivity activity =
                Robolectric.buildActivity(TeacherCourseKnowledgeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CourseChapterListFragment fragment = (CourseChapterListFragment)
                activity.getSupportFragmentManager().findFragmentById(android.R.id.content);

        long end = System.currentTimeMillis() + 10000;
        while (fragment.chapters.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(2, fragment.chapters.size());
        assertEquals("Cells", fragment.chapters.get(0).name);
        assertEquals("Biology", fragment.course.name);
        assertEquals(1, fragment.course.coursesetting.getData().get(0).getHiddencoursecover());
    }
}
