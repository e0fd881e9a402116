package com.elnoren.mobile.fanya.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import app.net.ApiClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The class weight screen shows the class's weights from the server and saves them only when
 * the proportions add up to 100%.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseWeightActivityTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("getweights")) {
                    return new MockResponse().setBody("{\"result\":1,\"data\":{\"flagConfig\":{\"flag\":0},\"list\":["
                            + "{\"title\":\"Homework\",\"proportion\":{\"key\":\"work\",\"value\":\"60%\"}},"
                            + "{\"title\":\"Exam\",\"proportion\":{\"key\":\"exam\",\"value\":\"40%\"},"
                            + "\"config\":[{\"key\":\"examCount\",\"title\":\"Exams\",\"value\":2}]}]}}");
                }
                if (request.getPath().contains("setWeights")) {
                    return new MockResponse().setBody("{\"status\":true,\"msg\":\"Saved\"}");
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

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // Runs the main looper and lays the screen out at a phone's size until the text shows.
    private static View waitForText(CourseWeightActivity activity, String text) throws Exception {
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

    private CourseWeightActivity open() throws Exception {
        Course course = new Course();
        course.id = "c1";
        Clazz clazz = new Clazz();
        clazz.setId("11");
        clazz.name = "Class Eleven";
        course.clazzList.add(clazz);
        Clazz other = new Clazz();
        other.setId("12");
        other.name = "Class Twelve";
        course.clazzList.add(other);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseWeightActivity.class);
        intent.putExtra("course", (android.os.Parcelable) course);
        CourseWeightActivity activity = Robolectric.buildActivity(CourseWeightActivity.class, intent).setup().get();
        assertNotNull(waitForText(activity, "Homework"));
        assertNotNull(waitForText(activity, "60%"));
        assertNotNull(waitForText(activity, "Exams  2"));
        RecordedRequest load = server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(load.getPath(), load.getPath().contains("classId=11") && load.getPath().contains("courseId=c1"));
        return activity;
    }

    private RecordedRequest takeSave() throws Exception {
        RecordedRequest request;
        while ((request = server.takeRequest(500, TimeUnit.MILLISECONDS)) != null
                && !request.getPath().contains("setWeights")) {
        }
        return request;
    }

    @Test
    public void savesTheWeightsOfTheClass() throws Exception {
        CourseWeightActivity activity = open();
        waitForText(activity, activity.getString(R.string.finish)).performClick();

        RecordedRequest save = takeSave();
        assertNotNull(save);
        String body = URLDecoder.decode(save.getBody().readUtf8(), "UTF-8");
        assertTrue(body, body.contains("courseId=c1") && body.contains("classId=11") && body.contains("flag=0"));
        JSONObject weights = new JSONObject(body.substring(body.indexOf("analysisWeight=") + 15).split("&")[0]);
        assertEquals(60, weights.getInt("work"));
        assertEquals(40, weights.getInt("exam"));
        assertEquals(2, weights.getInt("examCount"));
        long end = System.currentTimeMillis() + 5000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void proportionsNotAddingUpToAHundredAreNotSent() throws Exception {
        CourseWeightActivity activity = open();
        waitForText(activity, "60%").performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        GridView grid = find(picker.getWindow().getDecorView(), GridView.class);
        grid.performItemClick(null, 50, 50);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(waitForText(activity, "50%"));

        waitForText(activity, activity.getString(R.string.finish)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomerDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(takeSave());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void showsTheWeightsOfTheClassPickedInTheTitle() throws Exception {
        CourseWeightActivity activity = open();
        waitForText(activity, "Class Eleven").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView classes = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        assertEquals(2, classes.getAdapter().getCount());
        classes.performItemClick(null, 1, 1);
        assertNotNull(waitForText(activity, "Class Twelve"));
        RecordedRequest load = server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(load.getPath(), load.getPath().contains("classId=12") && load.getPath().contains("courseId=c1"));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }
}
