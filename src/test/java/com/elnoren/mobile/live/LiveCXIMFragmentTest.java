package com.elnoren.mobile.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowToast;

import app.attachment.videoupload.IMClientManager;
import app.net.ApiClient;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * A viewer's live: the chat tab joins the live's room on the app's CXIM client, sends through it and
 * lists what the room delivers.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveCXIMFragmentTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        for (int i = 0; i < 20; i++) {
            server.enqueue(new MockResponse().setBody("{\"result\":0}"));
        }
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        Account account = new Account();
        account.setUid("1");
        account.setPuid("10");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        IMClientManager.getInstance(RuntimeEnvironment.getApplication()).destroy();
        AccountManager.INSTANCE = null;
        server.shutdown();
    }

    @Test
    public void chatGoesThroughTheLivesRoomOnTheChatClient() throws Exception {
        LiveParams params = new LiveParams();
        params.setChatRoomId(7);
        params.streamName = "s1";
        params.vdoid = "v1";
        params.puid = 20;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class).putExtra(LiveActivity.B, params);
        LiveActivity activity = Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
        LiveChatView chatView = null;
        for (int i = 0; i < 50 && chatView == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            chatView = activity.findViewById(R.id.live_cxim_chat_view);
        }

        // The user sends a message; the chat client is not connected, so the send fails.
        chatView.header.editText.setText("hi all");
        chatView.header.sendButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.send_failure_please), ShadowToast.getTextOfLatestToast());
        ListView list = activity.findViewById(R.id.live_cxim_list);
        assertEquals(0, list.getAdapter().getCount());

        // The live's room delivers a message.
        IMClientManager.getInstance(activity).getChatRoomManager()
                .onMessageReceived("7", "{\"name\":\"Ann\",\"content\":\"hello\"}");
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        assertTrue(list.getHeight() > 0);
        LiveChatItemView row = list.getChildAt(0).findViewById(R.id.item_live_chat_view);
        assertEquals("hello", row.tvContent.getText().toString());
    }
}
