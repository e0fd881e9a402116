package com.elnoren.mobile.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.calvodor.multiVoice.ZalveToMeeting;
import com.calvodor.multiVoice.ZalveToMeetingRole;
import com.calvodor.multiVoice.ZalveToMeetingType;
import com.calvodor.multiVoice.ZalveToVMRslType;
import com.calvodor.multiVoice.impl.ZalveToMeetingManagerImpl;
import com.calvodor.multiVoice.interfaces.ZalveToMeetingStateCallBack;
import com.calvodor.sdkbase.ZalveTo;
import com.calvodor.sdkbase.interfaces.InitCallBack;
import com.elnoren.mobile.R;
import com.zaldavia.jni.impl.ZaldaViaJNIImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.core.conference.meeting.MeetingManager;
import app.net.ApiClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The meeting management screen, opened from its manifest entry during a dialed meeting: it shows
 * the room and its members, and ending the meeting asks the meeting server to close the room.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingManageActivityTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        ZalveToMeeting.unInit();
        ZalveTo.unInit();
        MeetingManager.instance = null;
        ApiClient.hostOverride = null;
        server.shutdown();
    }

    @Test
    public void showsTheMeetingAndEndsIt() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"rs\":\"rs.example\",\"prefix\":\"10251\",\"room\":\"12\"}"));
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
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
        ZalveToMeeting.zalveToMeetingManager.dial("12", ZalveToMeetingRole.RKMEETING_ROLE_GUEST,
                ZalveToMeetingType.MEETING_TYPE_AUDIO, ZalveToVMRslType.VIDEO_MEETING_RSL_NULL, new ZalveToMeetingStateCallBack() {
                    public void onConfStateChangeCallBack(int confState) {
                    }

                    public void onConfStateSYNCallBack() {
                    }

                    public void onCallStateCallback(int callState, int reason) {
                    }

                    public void onConfControlResultCallBack(int action, int result) {
                    }

                    public void onConfMemberStateChangeCallBack(String number, int type) {
                    }
                });
        server.takeRequest(5, TimeUnit.SECONDS);
        waitFor(() -> ZalveToMeetingManagerImpl.getInnerInstance().mMeetingId != null);

        MeetingManageActivity activity = Robolectric.buildActivity(MeetingManageActivity.class).setup().get();
        ZaldaViaJNIImpl.getInnerInstance().onEvent(4, "{\"info\":\"CNF 0 conf 1025112_00 bob 1\"}");
        RecyclerView list = activity.findViewById(R.id.rv_members);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Meeting room 12, members: 1", ((TextView) activity.findViewById(R.id.tv_room)).getText().toString());

        activity.findViewById(R.id.tv_close_meeting).performClick();
        RecordedRequest close = server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(close.getPath().startsWith("/3.0/closeMeeting.do"));
        assertTrue(close.getBody().readUtf8().contains("room=12"));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
