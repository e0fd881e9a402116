package com.elnoren.fanya.aphone.ui.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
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

import app.net.ApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The move screen of a course's data lists the course's folders the server answers, and a
 * folder tapped there gets the data moved into it on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MoveCourseDataActivityTest {

    private MockWebServer server;
    private final List<String> paths = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getPath());
                if (request.getPath().contains("allFolder")) {
                    return new MockResponse().setBody("{\"result\":1,\"data\":["
                            + "{\"cataid\":\"100000017\",\"key\":\"41\",\"content\":\"{\\\"cfid\\\":41,\\\"folderName\\\":\\\"Slides\\\",\\\"pid\\\":-1}\"},"
                            + "{\"cataid\":\"100000017\",\"key\":\"42\",\"content\":\"{\\\"cfid\\\":42,\\\"folderName\\\":\\\"Week 1\\\",\\\"pid\\\":41}\"}]}");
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

    @Test
    public void foldersListedAndTheDataMovedIntoTheTappedOne() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoveCourseDataActivity.class);
        intent.putExtra("courseId", "c1");
        intent.putExtra("dataId", "d9");
        intent.putExtra("unitId", "u1");
        MoveCourseDataActivity activity =
                Robolectric.buildActivity(MoveCourseDataActivity.class, intent).setup().get();
        waitFor(() -> activity.adapter.getCount() == 2);
        assertTrue(paths.get(0), paths.get(0).contains("allFolder?courseId=c1"));

        // The root row, then the top folder, which opens to its subfolder.
        View slides = activity.adapter.getView(1, null, activity.gridView);
        assertEquals("Slides", ((TextView) slides.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, slides.findViewById(R.id.iv_open).getVisibility());

        shadowOf(activity.gridView).performItemClick(1);
        waitFor(activity::isFinishing);

        String move = paths.get(paths.size() - 1);
        assertTrue(move, move.contains("dataMove?dataId=d9&rootId=41&unitId=u1"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
