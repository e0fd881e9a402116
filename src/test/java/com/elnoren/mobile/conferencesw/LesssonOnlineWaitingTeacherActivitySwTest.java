package com.elnoren.mobile.conferencesw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import app.api.SdkInitializer;
import app.net.ApiClient;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

/**
 * The teacher-wait screen, opened the way the lesson screen opens it when the server asks a student
 * to wait: it reloads the meeting every five seconds and opens the lesson once the wait is over.
 */
@RunWith(RobolectricTestRunner.class)
public class LesssonOnlineWaitingTeacherActivitySwTest {

    private MockWebServer server;
    private volatile String body = meeting(true);

    private static String meeting(boolean jumpMiddlePage) {
        return "{\"result\":1,\"data\":{\"uuid\":\"u1\",\"jumpMiddlePage\":" + jumpMiddlePage + "}}";
    }

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(body);
            }
        });
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        SdkInitializer.init(RuntimeEnvironment.getApplication());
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

    /** Lets the next check fall due and waits until its answer has been handled. */
    private void nextCheck(LesssonOnlineWaitingTeacherActivitySw activity, int requestsBefore) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LesssonOnlineWaitingTeacherActivitySw.CHECK_INTERVAL_MS));
        for (int i = 0; i < 100 && !activity.handler.hasCallbacks(activity.checkTask) && !activity.isFinishing(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(requestsBefore + 1, server.getRequestCount());
    }

    @Test
    public void reloadsTheMeetingUntilTheTeacherIsInThenOpensTheLesson() throws Exception {
        // The lesson screen hands over its extras when the server asks the student to wait.
        android.app.Activity lessonScreen = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        LesssonOnlineWaitingTeacherActivitySw.start(lessonScreen, "c1", "123456", "k1", "e1");
        Intent start = shadowOf(lessonScreen).getNextStartedActivity();
        LesssonOnlineWaitingTeacherActivitySw activity =
                Robolectric.buildActivity(LesssonOnlineWaitingTeacherActivitySw.class, start).setup().get();
        assertEquals(activity.getString(R.string.lesson_waiting_teacher_tip),
                ((android.widget.TextView) activity.findViewById(R.id.tv_waiting_tip)).getText().toString());
        assertEquals(0, server.getRequestCount());

        nextCheck(activity, 0);
        assertEquals("/apis/meet/getMeeting?puid=5&uuid=c1&classid=k1&qrcode=123456&ext=e1",
                server.takeRequest().getPath());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // A refused answer keeps the student waiting too.
        body = "{\"result\":0,\"errorMsg\":\"busy\"}";
        nextCheck(activity, 1);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        body = meeting(false);
        nextCheck(activity, 2);
        Intent lesson = shadowOf(activity).getNextStartedActivity();
        assertEquals(LesssonOnlineActivitySw.class.getName(), lesson.getComponent().getClassName());
        assertEquals("c1", lesson.getStringExtra("courseid"));
        assertEquals("123456", lesson.getStringExtra("channel"));
        assertEquals("k1", lesson.getStringExtra("classid"));
        assertEquals("e1", lesson.getStringExtra("ext"));
        assertTrue(lesson.getBooleanExtra("isTeacherJoined", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingStopsTheChecks() throws Exception {
        android.app.Activity lessonScreen = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        LesssonOnlineWaitingTeacherActivitySw.start(lessonScreen, "c1", "123456", "k1", "e1");
        org.robolectric.android.controller.ActivityController<LesssonOnlineWaitingTeacherActivitySw> controller =
                Robolectric.buildActivity(LesssonOnlineWaitingTeacherActivitySw.class,
                        shadowOf(lessonScreen).getNextStartedActivity()).setup();

        controller.get().findViewById(R.id.tv_waiting_leave).performClick();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));

        assertEquals(0, server.getRequestCount());
    }
}
