package com.elnoren.mobile.conferencesw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import app.api.SdkInitializer;
import app.base.lifecycle.ConfirmDialog;
import app.course.agora.CourseOnlineConfig;
import app.course.agora.TextRtmMessage;
import app.course.agora.UserStatusManager;
import app.net.ApiClient;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.UnitConfigInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The online-lesson screen, opened the way the waiting room opens it once the lesson lets the
 * member in. The room engine is a stand-in that cannot join, so the screen takes its join-failure path.
 */
@RunWith(RobolectricTestRunner.class)
public class LesssonOnlineActivitySwTest {

    private MockWebServer server;
    private String meetingBody;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("apis/meet/getMeeting")) {
                    return new MockResponse().setBody(meetingBody);
                }
                if (request.getPath().startsWith("/room/")) {
                    // The meeting server turns the room engine away.
                    return new MockResponse().setResponseCode(500);
                }
                return new MockResponse().setBody("{\"result\":1,\"data\":{}}");
            }
        });
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        SdkInitializer.init(RuntimeEnvironment.getApplication());
        Account account = new Account();
        account.setUid("5");
        account.setPuid("5");
        account.setUnitConfigInfo(new UnitConfigInfo());
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        LessonOnlineManager.instance = null;
        UserStatusManager.instance = null;
        CourseOnlineConfig.resetConfig();
        server.shutdown();
    }

    private static String meeting(int allowToLeave) {
        return "{\"result\":1,\"data\":{\"uuid\":\"u1\",\"title\":\"Physics 101\",\"qrcode\":\"123456\","
                + "\"tokens\":\"{\\\"rtc_video_token\\\":\\\"tk\\\",\\\"rtc_appid\\\":\\\"app\\\"}\","
                + "\"meetExtend\":{\"isAllowToLeave\":" + allowToLeave + "}}}";
    }

    /** Starts the screen with the extras the waiting room passes and waits until the meeting is applied. */
    private LesssonOnlineActivitySw openLesson(String body) throws Exception {
        meetingBody = body;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LesssonOnlineActivitySw.class);
        intent.putExtra("courseid", "c1");
        intent.putExtra("channel", "123456");
        intent.putExtra("classid", "k1");
        intent.putExtra("ext", "");
        intent.putExtra("isWaitingAllowed", true);
        ActivityController<LesssonOnlineActivitySw> controller =
                Robolectric.buildActivity(LesssonOnlineActivitySw.class, intent).setup();
        LesssonOnlineActivitySw activity = controller.get();
        for (int i = 0; i < 100 && activity.moreLayout.getVisibility() != View.VISIBLE && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void showsTheLessonAndTheMembersButtonOpensTheMemberList() throws Exception {
        LesssonOnlineActivitySw activity = openLesson(meeting(1));

        // The room engine's own requests reach the server too; the meeting is asked for among them.
        RecordedRequest request = server.takeRequest();
        while (!request.getPath().startsWith("/apis/meet/")) {
            request = server.takeRequest();
        }
        assertEquals("/apis/meet/getMeeting?puid=5&uuid=c1&classid=k1&qrcode=123456&ext=", request.getPath());
        assertEquals("Physics 101", activity.titleText.getText().toString());
        assertEquals(activity.getString(R.string.course_online_leave), activity.rightText.getText().toString());
        assertEquals(View.VISIBLE, activity.moreLayout.getVisibility());
        assertEquals(View.GONE, activity.loadingView.getVisibility());
        // The room engine cannot join: the user is told so and the screen stays open.
        assertEquals(activity.getString(R.string.lesson_join_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.memberLayout.performClick();
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LessonMemberSwActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(1, next.intent.getIntExtra("currentPage", 0));
        assertEquals(1003, next.requestCode);
    }

    @Test
    public void confirmingLeaveClosesTheScreen() throws Exception {
        LesssonOnlineActivitySw activity = openLesson(meeting(1));

        activity.rightText.performClick();
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.course_online_leave), dialog.okButton.getText().toString());
        dialog.okButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aStudentCannotLeaveWhenTheTeacherForbidsIt() throws Exception {
        LesssonOnlineActivitySw activity = openLesson(meeting(0));

        assertEquals(View.GONE, activity.rightText.getVisibility());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aRefusedMeetingShowsTheServersMessageAndCloses() throws Exception {
        LesssonOnlineActivitySw activity = openLesson("{\"result\":0,\"errorMsg\":\"Lesson has ended\"}");

        // The room engine, turned away by the meeting server, may report its own failure after it.
        assertTrue(ShadowToast.showedToast("Lesson has ended"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void twoHandUpsArrivingTogetherAreBothListedAndCounted() throws Exception {
        LessonOnlineManager manager = LessonOnlineManager.getInstance(RuntimeEnvironment.getApplication());
        final List<Integer> counts = new ArrayList<>();
        manager.addListener(new LessonOnlineManager.LessonOnlineListener() {
            @Override public void onAllMuteChanged() {}
            @Override public void onMemberCountUpdated(int count) {}
            @Override public void onChatMessageReceived() {}
            @Override public void onWaitRoomChanged() {}
            @Override public void onMeetingEnded() {}
            @Override public void onMessageReceived(String data) {}
            @Override public void onFloatViewAction() {}
            @Override public void onAudioUpdated() {}

            @Override
            public void onHandCountChanged(int count) {
                counts.add(count);
            }
        });

        manager.roomListener.onMessageReceived(handUp("p1", "Ann"), "p1");
        manager.roomListener.onMessageReceived(handUp("p2", "Bob"), "p2");

        assertEquals(Arrays.asList(1, 2), counts);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, manager.getRaiseHandsOnline().size());
    }

    private static TextRtmMessage handUp(String puid, String name) {
        TextRtmMessage message = new TextRtmMessage();
        message.setText("{\"raiseHands\":{\"memberPuid\":\"" + puid + "\",\"memberName\":\"" + name
                + "\",\"raiseHandsTime\":1,\"op\":1}}");
        return message;
    }
}
