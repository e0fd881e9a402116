package app.course.student;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.fanya.ui.StudentResourceActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicInteger;

import app.net.ApiClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A student's course data list asks the server again each time it is refreshed.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseResourceFragmentTest {

    private MockWebServer server;
    private final AtomicInteger listRequests = new AtomicInteger();
    private ActivityController<StudentResourceActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("student-datalist")) {
                    listRequests.incrementAndGet();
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
        if (controller != null) {
            controller.destroy();
        }
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        server.shutdown();
    }

    private void waitFor(int requests, CourseResourceFragment fragment) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (listRequests.get() < requests && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            if (fragment != null) {
                // a pull while the last refresh is still under way is ignored
                fragment.onRefresh();
            }
        }
    }

    @Test
    public void refreshAsksAgainAfterAnAnswerWithoutResult() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudentResourceActivity.class);
        intent.putExtra("courseId", "c1");
        intent.putExtra("clazzId", "11");
        controller = Robolectric.buildActivity(StudentResourceActivity.class, intent).setup();
        waitFor(1, null);
        CourseResourceFragment fragment = null;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof CourseResourceFragment) {
                fragment = (CourseResourceFragment) f;
            }
        }

        fragment.onRefresh();
        waitFor(2, null);
        waitFor(3, fragment);

        assertEquals(3, listRequests.get());
    }
}
