package com.elnoren.mobile.fanya.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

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

import java.util.concurrent.TimeUnit;

import app.net.ApiClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The personal mission library lists the teacher's missions and folders from the server; a folder
 * opens on tap and Back goes up to the root again.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalMissionLibraryTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("keyword=reading+quiz")) {
                    return new MockResponse().setBody("{\"result\":1,\"data\":[{\"id\":\"m1\",\"name\":\"Reading quiz\",\"isFolder\":0}]}");
                }
                if (request.getPath().contains("folderId=f1")) {
                    return new MockResponse().setBody("{\"result\":1,\"data\":[{\"id\":\"m2\",\"name\":\"Vote\",\"isFolder\":0}]}");
                }
                return new MockResponse().setBody("{\"result\":1,\"data\":[{\"id\":\"f1\",\"name\":\"Week one\",\"isFolder\":1},"
                        + "{\"id\":\"m1\",\"name\":\"Reading quiz\",\"isFolder\":0}]}");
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

    // Runs the main looper and lays the screen out at a phone's size until the text shows.
    private static View waitForText(PersonalMissionLibrary activity, String text) throws Exception {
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

    private PersonalMissionLibrary open() throws Exception {
        Course course = new Course();
        course.id = "c1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalMissionLibrary.class);
        intent.putExtra("course", (android.os.Parcelable) course);
        PersonalMissionLibrary activity = Robolectric.buildActivity(PersonalMissionLibrary.class, intent).setup().get();
        assertNotNull(waitForText(activity, "Week one"));
        assertNotNull(waitForText(activity, "Reading quiz"));
        RecordedRequest load = server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(load.getPath(), load.getPath().contains("personalMissionList") && load.getPath().contains("uid=5")
                && load.getPath().contains("courseId=c1") && load.getPath().contains("folderId=0"));
        return activity;
    }

    @Test
    public void listsTheLibraryOpensAFolderAndGoesBackUp() throws Exception {
        PersonalMissionLibrary activity = open();
        ListView list = activity.findViewById(com.elnoren.mobile.R.id.lvMission);
        list.performItemClick(null, 0, 0);
        assertNotNull(waitForText(activity, "Vote"));
        assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getPath().contains("folderId=f1"));

        activity.onBackPressed();
        assertNotNull(waitForText(activity, "Reading quiz"));
        assertFalse(activity.isFinishing());
        assertEquals(2, list.getAdapter().getCount());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    // The search screen hands its keyword to the library's search (the screen itself stops at its
    // hidden action colour as it opens).
    @Test
    public void searchSendsTheKeywordFromTheRoot() throws Exception {
        PersonalMissionLibrary activity = open();
        ListView list = activity.findViewById(com.elnoren.mobile.R.id.lvMission);
        list.performItemClick(null, 0, 0);
        assertNotNull(waitForText(activity, "Vote"));
        server.takeRequest(5, TimeUnit.SECONDS);

        activity.libraryFragment.search(true, "reading quiz");
        assertNotNull(waitForText(activity, "Reading quiz"));
        String path = server.takeRequest(5, TimeUnit.SECONDS).getPath();
        assertTrue(path, path.contains("keyword=reading+quiz") && path.contains("folderId=0"));
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(activity.libraryFragment.hasPrevious());
    }
}
