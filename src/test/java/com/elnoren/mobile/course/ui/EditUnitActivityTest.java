package com.elnoren.mobile.course.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.CourseUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.net.ApiClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A unit renamed in the unit editor is saved to the server and handed back to the unit page.
 */
@RunWith(RobolectricTestRunner.class)
public class EditUnitActivityTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"result\":1}"));
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        server.shutdown();
    }

    @Test
    public void renamedUnitIsSavedAndReturned() throws Exception {
        Course course = new Course();
        course.id = "c1";
        CourseUnit unit = new CourseUnit();
        unit.setUnitId("u1");
        unit.setUnitName("Cells");
        ArrayList<CourseUnit> units = new ArrayList<>();
        units.add(unit);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditUnitActivity.class);
        intent.putExtra("course", (Parcelable) course);
        intent.putParcelableArrayListExtra("list", units);
        EditUnitActivity activity = Robolectric.buildActivity(EditUnitActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);

        EditText name = activity.unitList.getChildAt(0).findViewById(R.id.tv_label);
        name.performClick();
        name.setText("Cell Biology");
        activity.toolBar.getRightAction().performClick();

        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertTrue(request.getPath(), request.getPath().contains("courseunit/rename-units"));
        String body = URLDecoder.decode(request.getBody().readUtf8(), "UTF-8");
        assertTrue(body, body.contains("Cell Biology"));
        ShadowActivity shadow = shadowOf(activity);
        long end = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        ArrayList<CourseUnit> list = shadow.getResultIntent().getParcelableArrayListExtra("list");
        assertEquals("Cell Biology", list.get(0).getUnitName());
    }
}
