package com.calvodor.chat.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvodor.chat.ZalveToChatBaseChat;
import com.calvodor.chat.ZalveToChatBaseMessage;
import com.calvodor.chat.ZalveToChatMessageManager;
import com.calvodor.chat.interfaces.ZalveToChatRequestCallBack;
import com.calvodor.sdkbase.ZalveTo;
import com.calvodor.sdkbase.impl.BaseMessageManager;
import com.calvodor.sdkbase.interfaces.InitCallBack;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.net.ApiClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A text pushed to the account is stored in the sender's chat; forwarding it to another account
 * sends it to the server and stores it there as sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ZalveToChatMessageManagerImplTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("{\"code\":0}");
            }
        });
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
    }

    @After
    public void tearDown() throws Exception {
        ZalveTo.unInit();
        ApiClient.hostOverride = null;
        server.shutdown();
    }

    @Test
    public void receivedTextIsStoredAndForwardedToTheServer() throws Exception {
        ZalveTo.init(RuntimeEnvironment.getApplication(), "alice", "secret", new InitCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail(int errorCode) {
            }
        });
        ZalveToChatMessageManagerImpl manager = (ZalveToChatMessageManagerImpl) ZalveToChatMessageManager.getInstance();

        JSONObject mms = new JSONObject().put("type", "MMS").put("id", "m1").put("srcname", "bob").put("dest", "alice")
                .put("mime", "text").put("text", "hello").put("time", 1700000000L);
        BaseMessageManager.getInstance().onReceivedMessage(
                new JSONObject().put("sl", 1).put("ptype", ZalveTo.PTYPE_CHAT).put("msg", mms.toString()).toString());
        ZalveToChatBaseMessage received = manager.mChatDao.queryChatMsg("m1");
        assertEquals("bob", received.mChatId);
        assertEquals("hello", received.mContent);
        assertEquals(ZalveToChatBaseMessage.MSG_DIRECTION.RECEIVE, received.mDirection);

        final CountDownLatch sent = new CountDownLatch(1);
        manager.forwardChatMsg("m1", "Carol", new ZalveToChatRequestCallBack() {
            @Override
            public void onSuccess(Object result) {
                sent.countDown();
            }

            @Override
            public void onFailed(int errorCode, Object object) {
            }

            @Override
            public void onProgress(int value) {
            }
        });
        assertTrue(sent.await(10, TimeUnit.SECONDS));

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        while (!request.getPath().startsWith("/3.0/sendMessage.do")) {
            request = server.takeRequest(5, TimeUnit.SECONDS);
        }
        String body = request.getBody().readUtf8();
        assertTrue(body, body.contains("dest=carol") && body.contains("text=hello"));
        List<ZalveToChatBaseMessage> stored = manager.queryAllMsgsByType("carol", "TEXT");
        assertEquals(1, stored.size());
        assertEquals(ZalveToChatBaseMessage.MSG_STATUS.SEND_SENDED, stored.get(0).mStatus);
    }

    @Test
    public void deletingTheNewestMessageTwiceLeavesTheOldestAsTheLastMessage() throws Exception {
        ZalveToChatMessageManagerImpl manager = initAlice();
        for (int i = 1; i <= 3; i++) {
            JSONObject mms = new JSONObject().put("type", "MMS").put("id", "d" + i).put("srcname", "dave").put("dest", "alice")
                    .put("mime", "text").put("text", "hello " + i).put("time", 1700000000L + i);
            BaseMessageManager.getInstance().onReceivedMessage(
                    new JSONObject().put("sl", i).put("ptype", ZalveTo.PTYPE_CHAT).put("msg", mms.toString()).toString());
        }

        manager.deleteChatMsg("dave", "d3", false);
        manager.deleteChatMsg("dave", "d2", false);

        ZalveToChatBaseChat chat = manager.mChatDao.queryChatBaseInfo("dave");
        assertEquals("d1", manager.mChatDao.queryChatMsg(chat.mLastMsgId).mMsgSerialNum);
    }

    @Test
    public void receivedFileIsStoredOnADeviceWithATurkishLocale() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            ZalveToChatMessageManagerImpl manager = initAlice();
            JSONObject mms = new JSONObject().put("type", "MMS").put("id", "f1").put("srcname", "bob").put("dest", "alice")
                    .put("mime", "file").put("fid", 7L).put("size", 10L).put("filename", "notes.pdf").put("time", 1700000000L);
            BaseMessageManager.getInstance().onReceivedMessage(
                    new JSONObject().put("sl", 1).put("ptype", ZalveTo.PTYPE_CHAT).put("msg", mms.toString()).toString());

            ZalveToChatBaseMessage received = manager.mChatDao.queryChatMsg("f1");
            assertEquals("notes.pdf", received.mFileName);
        } finally {
            Locale.setDefault(locale);
        }
    }

    private ZalveToChatMessageManagerImpl initAlice() {
        ZalveTo.init(RuntimeEnvironment.getApplication(), "alice", "secret", new InitCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail(int errorCode) {
            }
        });
        return (ZalveToChatMessageManagerImpl) ZalveToChatMessageManager.getInstance();
    }
}
