package com.elnoren.fanya.aphone.ui.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;

import com.elnoren.fanya.common.model.Clazz;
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

import app.net.ApiClient;

/**
 * A student's course opened as the app opens it: the class the server answers, with its course
 * and chapters nested, is shown as the course, not as a deleted one.
 */
@RunWith(RobolectricTestRunner.class)
public class StudentCourseActivityTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.contains("gas/clazzperson")) {
                    return new MockResponse().setBody("{\"data\":[{\"clazzid\":\"z1\",\"personid\":\"p1\"}]}");
                }
                if (path.contains("gas/clazz")) {
                    return new MockResponse().setBody("{\"data\":[{\"id\":\"z1\",\"name\":\"Class 1\",\"isstart\":true,"
                            + "\"course\":{\"data\":[{\"id\":\"c1\",\"name\":\"Biology\","
                            + "\"knowledge\":{\"data\":[{\"id\":\"k1\",\"name\":\"Cells\",\"layer\":1}]}}]}}]}");
                }
                if (path.contains("myjobsnodesmap")) {
                    return new MockResponse().setBody("{\"k1\":{\"unfinishcount\":2}}");
                }
                if (path.contains("get-course-setting")) {
                    return new MockResponse().setBody("{\"result\":1,\"data\":{\"phoneTask\":0,\"phoneMore\":0,"
                            + "\"phoneChapter\":1}}");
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

    private StudentCourseActivity openCourse() throws Exception {
        Course course = new Course();
        course.id = "c1";
        course.name = "Biology";
        Clazz clazz = new Clazz();
        clazz.id = "z1";
        clazz.course = course;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudentCourseActivity.class);
        intent.putExtra("clazz", (Parcelable) clazz);
        intent.putExtra("knowledgeId", clazz.knowledgeId);
        intent.putExtra("from", clazz.comeFrom);
        StudentCourseActivity activity =
                Robolectric.buildActivity(StudentCourseActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        long end = System.currentTimeMillis() + 10000;
        while (!activity.clazzLoaded && activity.deleteTipView.getVisibility() != View.VISIBLE
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    @Test
    public void courseOfTheClassIsShown() throws Exception {
        StudentCourseActivity activity = openCourse();

        assertEquals(View.GONE, activity.deleteTipView.getVisibility());
        assertTrue(activity.clazzLoaded);
        assertEquals("Biology", activity.course.name);
        assertEquals(1, activity.course.chapterList.size());
        assertEquals("Cells", activity.course.chapterList.get(0).name);
        assertEquals(2, activity.course.chapterList.get(0).jobUnfinishedCount);
        assertEquals(1, activity.pagerAdapter.getCount());
    }

    @Test
    public void classLoadedAgainAfterAVerifiedChapterKeepsEachTabOnce() throws Exception {
        StudentCourseActivity activity = openCourse();
        assertTrue(activity.clazzLoaded);

        activity.onChapterVerified();
        long end = System.currentTimeMillis() + 10000;
        while (activity.loadingView.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(View.GONE, activity.loadingView.getVisibility());
        assertEquals(1, activity.pagerAdapter.getCount());
    }
}
