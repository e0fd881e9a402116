package app.bridge.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.course.agora.LessonOnlineSession;
import app.course.agora.events.MeetingStatusEvent;
import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.LesssonOnlineActivitySw;
import com.gartetor.ui.WebClient;
import conference.engine.ConferenceEngine;

/**
 * The page's CLIENT_CXMEETING message, handed over the web bridge the way a web-app page posts it:
 * it opens the meeting, or returns to the running one.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingJoinHandlerTest {

    private Activity page;
    private WebClient client;

    @Before
    public void setUp() {
        page = Robolectric.buildActivity(Activity.class).setup().get();
        client = new WebClient(page, new WebView(page));
    }

    @After
    public void tearDown() {
        for (Object protocol : client.getProtocols()) {
            ((MeetingJoinHandler) protocol).destory();
        }
        LessonOnlineManager.instance = null;
        LessonOnlineSession.instance = null;
    }

    @Test
    public void opensTheMeetingThePageNames() {
        String meetData = "{\\\"rtc_appid\\\":\\\"app\\\",\\\"rtc_video_token\\\":\\\"tk\\\",\\\"courseid\\\":\\\"c1\\\","
                + "\\\"classId\\\":\\\"k1\\\",\\\"uuid\\\":\\\"u1\\\"}";
        assertTrue(client.dispatch("CLIENT_CXMEETING", "{\"meetingRoomId\":\"123456\",\"audioStatus\":1,"
                + "\"videoStatus\":1,\"joburl\":\"https%3A%2F%2Fjob.example%2Fj%3Fid%3D3\",\"meetData\":\"" + meetData + "\"}"));

        Intent lesson = shadowOf(page).getNextStartedActivity();
        assertEquals(LesssonOnlineActivitySw.class.getName(), lesson.getComponent().getClassName());
        assertEquals("123456", lesson.getStringExtra("channel"));
        assertEquals("c1", lesson.getStringExtra("courseid"));
        assertEquals("k1", lesson.getStringExtra("classid"));
        assertEquals("u1", lesson.getStringExtra("uuid"));
        assertEquals(1, lesson.getIntExtra("audioStatus", 0));
        assertEquals(1, lesson.getIntExtra("videoStatus", 0));
        assertEquals("https://job.example/j?id=3", lesson.getStringExtra("jobUrl"));

        // Once the lesson reports the meeting as joined, the page is told so.
        EventBus.getDefault().post(new MeetingStatusEvent("123456"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("jsBridge.trigger('CLIENT_CXMEETING', {\"status\":1})",
                shadowOf(client.getWebView()).getLastEvaluatedJavascript());
    }

    @Test
    public void whileInALessonTheSameMeetingIsBroughtBackAndAnotherIsRefused() {
        LessonOnlineSession.getInstance(page).engine = ConferenceEngine.getInstance(page);
        LessonOnlineManager.getInstance(page).setLessonCode("123456");
        String meetData = "{\\\"courseid\\\":\\\"c1\\\",\\\"uuid\\\":\\\"u1\\\"}";

        client.dispatch("CLIENT_CXMEETING", "{\"meetingRoomId\":\"654321\",\"meetData\":\"" + meetData + "\"}");
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals(page.getString(R.string.course_online_conflict), ShadowToast.getTextOfLatestToast());

        client.dispatch("CLIENT_CXMEETING", "{\"meetingRoomId\":\"123456\",\"meetData\":\"" + meetData + "\"}");
        Intent back = shadowOf(page).getNextStartedActivity();
        assertEquals(LesssonOnlineActivitySw.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
    }
}
