package com.elnoren.mobile.conferencehx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calvodor.multiVoice.ZalveToMeeting;
import com.calvodor.multiVoice.ZalveToMeetingRole;
import com.calvodor.multiVoice.ZalveToMeetingType;
import com.calvodor.multiVoice.ZalveToVMRslType;
import com.calvodor.multiVoice.interfaces.ZalveToMeetingStateCallBack;
import com.calvodor.sdkbase.ZalveTo;
import com.calvodor.sdkbase.interfaces.InitCallBack;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.UnitConfigInfo;
import com.zaldavia.jni.impl.ZaldaViaJNIImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.core.conference.meeting.MeetingManager;
import app.net.ApiClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The lesson meeting's member list, opened from its manifest entry while a meeting is dialed the
 * way RkLivePlayActivity dials it: members that the meeting engine reports joining are listed, and
 * the one leaving is dropped; the dialing screen still hears the events.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonMemberActivityTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/3.0/getRoom.do")) {
                    return new MockResponse().setBody("{\"code\":0,\"rs\":\"rs.example\",\"prefix\":\"10251\",\"room\":\"12\"}");
                }
                return new MockResponse().setBody("{}");
            }
        });
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        Account account = new Account();
        account.setUid("5");
        account.setPuid("5");
        account.setUnitConfigInfo(new UnitConfigInfo());
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() throws Exception {
        ZalveToMeeting.unInit();
        ZalveTo.unInit();
        MeetingManager.instance = null;
        AccountManager.INSTANCE = null;
        ApiClient.hostOverride = null;
        server.shutdown();
    }

    @Test
    public void listsTheMembersThatTheMeetingReports() throws Exception {
        // RkLivePlayActivity's initRtcMeeting and dialMeeting
        ZalveTo.setRootHost("voice-room.example", 443);
        ZalveTo.init(RuntimeEnvironment.getApplication(), "5", "5", new InitCallBack() {
            @Override
            public void onSuccess() {
                ZalveToMeeting.init();
            }

            @Override
            public void onFail(int errorCode) {
            }
        });
        final List<String> dialerEvents = new CopyOnWriteArrayList<>();
        ZalveToMeeting.zalveToMeetingManager.dial("12", ZalveToMeetingRole.RKMEETING_ROLE_GUEST,
                ZalveToMeetingType.MEETING_TYPE_AUDIO, ZalveToVMRslType.VIDEO_MEETING_RSL_NULL, new ZalveToMeetingStateCallBack() {
                    @Override
                    public void onConfStateChangeCallBack(int confState) {
                    }

                    @Override
                    public void onConfStateSYNCallBack() {
                    }

                    @Override
                    public void onCallStateCallback(int callState, int reason) {
                    }

                    @Override
                    public void onConfControlResultCallBack(int action, int result) {
                    }

                    @Override
                    public void onConfMemberStateChangeCallBack(String number, int type) {
                        dialerEvents.add(number + ":" + type);
                    }
                });
        assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getPath().startsWith("/3.0/getRoom.do"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LessonMemberActivity.class)
                .putExtra("chatRoomId", "room-1");
        LessonMemberActivity activity = Robolectric.buildActivity(LessonMemberActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.rv_speeker);
        assertEquals(0, list.getAdapter().getItemCount());

        // the SIP engine reports two members joining, then one leaving
        conferenceEvent("bob", 1);
        conferenceEvent("carol", 1);
        waitFor(list, () -> list.getAdapter().getItemCount() == 2);
        conferenceEvent("bob", 2);
        waitFor(list, () -> list.getAdapter().getItemCount() == 1);

        assertEquals("carol", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("[bob:1, carol:1, bob:2]", dialerEvents.toString());
    }

    private static void conferenceEvent(String user, int event) {
        ZaldaViaJNIImpl.getInnerInstance().onEvent(4, "{\"info\":\"CNF 0 conf 1025112_00 " + user + " " + event + "\"}");
    }

    private static void waitFor(RecyclerView list, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertTrue(condition.getAsBoolean());
    }
}
