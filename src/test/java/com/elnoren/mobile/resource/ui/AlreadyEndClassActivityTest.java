package com.elnoren.mobile.resource.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.yanzhenjie.recyclerview.SwipeMenuView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.net.ApiClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The ended-course list draws the courses the server answers, and a course recovered from its
 * swipe menu is sent to the server and leaves the drawn rows while the others stay.
 */
@RunWith(RobolectricTestRunner.class)
public class AlreadyEndClassActivityTest {

    private MockWebServer server;
    private final List<String> paths = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getPath());
                if (request.getPath().contains("end-course-list")) {
                    return new MockResponse().setBody("{\"result\":1,\"channelList\":[{\"cataid\":\"100000002\","
                            + "\"key\":\"tea_c1\",\"cfid\":7,\"content\":{\"id\":\"c1\",\"name\":\"Biology\",\"roletype\":1}},"
                            + "{\"cataid\":\"100000002\",\"key\":\"tea_c2\",\"cfid\":7,"
                            + "\"content\":{\"id\":\"c2\",\"name\":\"Chemistry\",\"roletype\":1}}]}");
                }
                return new MockResponse().setBody("{\"result\":1,\"msg\":\"ok\"}");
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

    private static void waitFor(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private static void layout(AlreadyEndClassActivity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /**
     * The course names of the rows the list draws.
     */
    private static List<String> drawnNames(AlreadyEndClassActivity activity) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < activity.endClassList.getChildCount(); i++) {
            TextView name = activity.endClassList.getChildAt(i).findViewById(R.id.tv_course_name);
            if (name != null && name.getHeight() > 0) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /**
     * The row's swipe menu that holds items (the right one).
     */
    private static SwipeMenuView menu(View view) {
        if (view instanceof SwipeMenuView && ((SwipeMenuView) view).getChildCount() > 0) {
            return (SwipeMenuView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SwipeMenuView found = menu(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The first row's swipe menu: its first item recovers the course, after the dialog agrees.
     */
    private static void recoverFirstRow(AlreadyEndClassActivity activity) {
        View row = activity.endClassList.getLayoutManager().findViewByPosition(0);
        menu(row).getChildAt(0).performClick();
        ((CustomerDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
    }

    @Test
    public void listShowsTheEndedCoursesAndARecoveredOneLeavesIt() throws Exception {
        AlreadyEndClassActivity.Params params = new AlreadyEndClassActivity.Params().setMode(0).setCurrentShowMode(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlreadyEndClassActivity.class);
        intent.putExtra(AlreadyEndClassActivity.EXTRA_PARAMS, params);
        AlreadyEndClassActivity activity =
                Robolectric.buildActivity(AlreadyEndClassActivity.class, intent).setup().get();
        waitFor(() -> activity.adapter.getItemCount() == 2);
        layout(activity);

        assertTrue(activity.endClassList.getHeight() > 0);
        assertEquals(Arrays.asList("Biology", "Chemistry"), drawnNames(activity));
        assertTrue(paths.get(0), paths.get(0).contains("end-course-list") && paths.get(0).contains("role=1"));

        recoverFirstRow(activity);
        waitFor(() -> activity.adapter.getItemCount() == 1);
        layout(activity);

        String action = paths.get(paths.size() - 1);
        assertTrue(action, action.contains("end-course-operate") && action.contains("courseid=c1")
                && action.contains("operate=0") && action.contains("cfid=7"));
        assertEquals(Collections.singletonList("Chemistry"), drawnNames(activity));
        assertEquals(View.GONE, activity.promptMessageView.getVisibility());

        // The last course recovered leaves no row, and the prompt says the list is empty.
        recoverFirstRow(activity);
        waitFor(() -> activity.adapter.getItemCount() == 0);
        layout(activity);
        assertTrue(paths.get(paths.size() - 1).contains("courseid=c2"));
        assertEquals(Collections.emptyList(), drawnNames(activity));
        assertEquals(View.VISIBLE, activity.promptMessageView.getVisibility());
    }
}
