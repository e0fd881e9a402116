package app.course.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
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
 * A student's course data list asks the server again each time it is refreshed, and shows what
 * the refresh left of it.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseResourceFragmentTest {

    private MockWebServer server;
    private final AtomicInteger listRequests = new AtomicInteger();
    private volatile String listAnswer = "{\"result\":0}";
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
                return new MockResponse().setBody(request.getPath().contains("student-datalist") ? listAnswer : "{\"result\":0}");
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

    private static View rowShowing(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = rowShowing(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return view.getId() == R.id.resourceList ? ((ViewGroup) view).getChildAt(i) : found;
                }
            }
        }
        return null;
    }

    private View rowShowingAfterLayout(String text) {
        View root = controller.get().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return rowShowing(root.findViewById(R.id.resourceList), text);
    }

    @Test
    public void refreshAnsweredWithoutResultTakesTheClearedRowsOffTheList() throws Exception {
        listAnswer = "{\"result\":1,\"data\":[{\"dataName\":\"Lab notes\",\"cataid\":\"100000001\"}]}";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudentResourceActivity.class);
        intent.putExtra("courseId", "c1");
        intent.putExtra("clazzId", "11");
        controller = Robolectric.buildActivity(StudentResourceActivity.class, intent).setup();
        long end = System.currentTimeMillis() + 5000;
        while (rowShowingAfterLayout("Lab notes") == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        CourseResourceFragment fragment = null;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof CourseResourceFragment) {
                fragment = (CourseResourceFragment) f;
            }
        }

        assertNotNull(rowShowingAfterLayout("Lab notes"));

        listAnswer = "{\"result\":0}";
        fragment.onRefresh();
        end = System.currentTimeMillis() + 5000;
        while (rowShowingAfterLayout("Lab notes") != null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View row = rowShowingAfterLayout("Lab notes");
        if (row != null) {
            // a row still on screen is one the user can tap
            row.performClick();
        }

        assertNull(row);
    }
}
