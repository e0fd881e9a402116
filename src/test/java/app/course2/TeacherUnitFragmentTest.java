package app.course2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.ui.TeacherUnitActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.net.ApiClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The teacher unit page of a course lists the units and classes the server answers.
 */
@RunWith(RobolectricTestRunner.class)
public class TeacherUnitFragmentTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("gas/course")) {
                    return new MockResponse().setBody("{\"data\":[{\"id\":\"c1\",\"name\":\"Biology\",\"role\":1,"
                            + "\"clazz\":{\"data\":[{\"id\":\"11\",\"name\":\"Class Eleven\"}]}}]}");
                }
                if (request.getPath().contains("courseunit/units")) {
                    return new MockResponse().setBody("{\"result\":1,\"data\":{\"list\":["
                            + "{\"unitId\":\"u1\",\"unitName\":\"Cells\"},{\"unitId\":\"u2\",\"unitName\":\"Genes\"}]}}");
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

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void unitPageShowsTheCourseUnits() throws Exception {
        Course course = new Course();
        course.id = "c1";
        course.name = "Biology";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherUnitActivity.class);
        intent.putExtra("course", (Parcelable) course);
        TeacherUnitActivity activity = Robolectric.buildActivity(TeacherUnitActivity.class, intent).setup().get();
        View page = activity.getSupportFragmentManager().findFragmentById(R.id.fl_container).getView();
        List<String> shown = new ArrayList<>();
        long end = System.currentTimeMillis() + 10000;
        while (!(shown.contains("Genes") && shown.contains("Class Eleven")) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            shown.clear();
            // lays the screen out at a phone's size so that the list binds its rows
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            texts(page.findViewById(R.id.rv_unit), shown);
        }
        assertTrue(shown.toString(), shown.contains("Cells") && shown.contains("Genes") && shown.contains("Class Eleven"));
    }
}
