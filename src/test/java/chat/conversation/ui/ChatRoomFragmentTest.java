package chat.conversation.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import app.chat.message.MessageItem;
import app.net.ApiClient;

/**
 * The chat room screen: text typed in the footer and sent shows up as the newest message of the
 * list and is stored in the room's conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomFragmentTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"result\":0}"));
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        Account account = new Account();
        account.setUid("5");
        account.setPuid("5");
        account.setName("Li Lei");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        EMClient.getInstance().chatManager().deleteConversation("room1", true);
        server.shutdown();
    }

    /** Opened the way the app opens a chat room: launch routes it to the fragment container. */
    private static ChatRoomFragment openRoom() {
        Application app = RuntimeEnvironment.getApplication();
        ChatRoomFragment.launch(app, "room1", null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        FragmentContainerActivity activity =
                Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (ChatRoomFragment) activity.fragment;
    }

    @Test
    public void sentTextIsListedAsTheNewestMessage() throws Exception {
        ChatRoomFragment room = openRoom();
        ChatFooterFragment footer = room.footerFragment;

        footer.messageEdit.setText("Hello class");
        footer.sendButton.performClick();
        long end = System.currentTimeMillis() + 5000;
        while (room.messageItems.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        List<MessageItem> items = room.messageItems;
        assertEquals(1, items.size());
        EMMessage sent = items.get(0).message;
        assertEquals("Hello class", ((EMTextMessageBody) sent.getBody()).getMessage());
        assertEquals("room1", sent.getTo());
        assertEquals(EMMessage.ChatType.ChatRoom, sent.getChatType());
        assertEquals(1, room.chatAdapter.getCount());
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation("room1");
        assertEquals(1, conversation.getAllMsgCount());
        // The input is cleared once the message has gone out.
        assertEquals("", footer.messageEdit.getText().toString());
    }

    @Test
    public void blankTextIsRefusedAndKeptInTheInput() throws Exception {
        ChatRoomFragment room = openRoom();
        ChatFooterFragment footer = room.footerFragment;

        footer.messageEdit.setText("   ");
        footer.sendButton.performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("不能发送空白消息", ShadowToast.getTextOfLatestToast());
        assertTrue(room.messageItems.isEmpty());
        assertEquals(null, EMClient.getInstance().chatManager().getConversation("room1").getLastMessage());
        assertEquals("   ", footer.messageEdit.getText().toString());
    }
}
