package app.classtask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ui.TeacherCourseActivity;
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
import app.popup.CoursePopupHelper;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The teacher's course page opened from a course card lists the classes the server answers.
 */
@RunWith(RobolectricTestRunner.class)
public class TeacherClazzListFragmentTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("gas/course")) {
                    return new MockResponse().setBody("{\"data\":[{\"id\":\"c1\",\"name\":\"Biology\",\"role\":1,"
                            + "\"clazz\":{\"data\":[{\"id\":\"11\",\"name\":\"Class Eleven\"},"
                            + "{\"id\":\"12\",\"name\":\"Class Twelve\"}]}}]}");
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
    public void courseCardOpensTheClassList() throws Exception {
        CoursePopupHelper.showTeacherCourse(RuntimeEnvironment.getApplication(),
                "{\"courseid\":\"c1\",\"coursename\":\"Biology\"}");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        TeacherCourseActivity activity = Robolectric.buildActivity(TeacherCourseActivity.class, intent).setup().get();
        View page = activity.getSupportFragmentManager().findFragmentById(R.id.flContainer).getView();
        List<String> shown = new ArrayList<>();
        long end = System.currentTimeMillis() + 10000;
        while (!shown.contains("Class Twelve") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            shown.clear();
            // lays the screen out at a phone's size so that the list binds its rows
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            texts(page.findViewById(R.id.rv_clazz), shown);
        }
        assertTrue(shown.toString(), shown.contains("Class Eleven") && shown.contains("Class Twelve"));
        assertEquals(View.GONE, page.findViewById(com.gartetor.R.id.loading_view).getVisibility());
    }
}
