package com.calvodor.av.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.calvodor.av.ZalveToAVCallLog;
import com.calvodor.sdkbase.ZalveTo;
import com.calvodor.sdkbase.impl.BaseMessageManager;
import com.calvodor.sdkbase.interfaces.InitCallBack;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * A voice call pushed to the account (NCR) moves the state machine to the called side; when the
 * caller gives up (RMC) the engine frees the call, the listener hears of a missed call and the call
 * log is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class ZalveToAVManagerImplTest {

    @After
    public void tearDown() {
        ZalveTo.unInit();
    }

    @Test
    public void missedVoiceCallReachesTheListenerAndTheCallLog() throws Exception {
        ZalveTo.init(RuntimeEnvironment.getApplication(), "alice", "secret", new InitCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail(int errorCode) {
            }
        });
        final ZalveToAVManagerImpl manager = ZalveToAVManagerImpl.getInstance();
        final List<Message> events = new CopyOnWriteArrayList<>();
        manager.mNewCallCallBack = msg -> events.add(Message.obtain(msg));

        JSONObject ncr = new JSONObject().put("type", "NCR").put("id", "call-1").put("srcname", "bob")
                .put("src", "u-bob").put("rs", "rs.example").put("tcp", "5060").put("isvideo", 0)
                .put("sdp", "v=0\r\nm=audio 9 RTP/AVP 0\r\n").put("time", 1700000000L);
        push(1, ncr);
        waitFor(() -> manager.callStateMachine.getCallState() == CallState.CALLED_PREPARE);
        assertEquals("bob", manager.callStateMachine.getCallInfo().remoteAccount);
        assertFalse(manager.callStateMachine.getCallInfo().isVideoCall);

        push(2, new JSONObject().put("type", "RMC").put("id", "call-1").put("srcname", "bob").put("src", "u-bob"));
        waitFor(() -> !events.isEmpty() && manager.callStateMachine.getCallState() == CallState.IDLE);

        Message missed = events.get(0);
        assertEquals(1, missed.what);
        assertEquals("bob", missed.getData().getString("name"));
        assertFalse(missed.getData().getBoolean("isVideoCall"));
        List<ZalveToAVCallLog> logs = manager.mCallLogDao.queryAllCallLog();
        assertEquals(1, logs.size());
        assertEquals("call-1", logs.get(0).realCallId);
        assertEquals("bob", logs.get(0).number);
        assertEquals(1, logs.get(0).callType);
    }

    private static void push(long sl, JSONObject msg) throws Exception {
        BaseMessageManager.getInstance().onReceivedMessage(
                new JSONObject().put("sl", sl).put("ptype", ZalveTo.PTYPE_AV).put("msg", msg.toString()).toString());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
