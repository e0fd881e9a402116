package chat.conversation.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ChatMessageBody;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import app.datalist.ListRequestCodes;
import app.list.IntentRouter;
import app.net.ApiClient;

/**
 * Forwarding a message to a chat: the chat picker lists the user's chats, a tap on one asks to
 * confirm, and the message goes to the IM layer addressed to that chat. The IM stand-in has nobody
 * signed in, so the send itself fails there ("not logged in") and the picker closes.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectChatFragmentTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("{\"result\":0}");
            }
        });
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        Account account = new Account();
        account.setUid("5");
        account.setPuid("5");
        account.setName("Li Lei");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
        EMConversation chat = EMClient.getInstance().chatManager()
                .getConversation("u2", EMConversation.EMConversationType.Chat, true);
        chat.insertMessage(EMMessage.createTxtSendMessage("See you", "u2"));
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        EMClient.getInstance().chatManager().deleteConversation("u2", true);
        server.shutdown();
    }

    @Test
    public void messageIsForwardedToTheChosenChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ChatMessageBody body = new ChatMessageBody();
        body.setType(EMMessage.Type.TXT);
        body.setMessageBody(new EMTextMessageBody("Homework is due Friday"));
        ArrayList<ChatMessageBody> bodies = new ArrayList<>();
        bodies.add(body);
        Bundle args = new Bundle();
        args.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode6);
        args.putParcelableArrayList("chatMessageBodyList", bodies);
        Intent intent = new Intent(app, SelectChatFragment.class);
        intent.putExtras(args);
        IntentRouter.startFragment(app, intent);
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        SelectChatFragment fragment = (SelectChatFragment) activity.fragment;

        long end = System.currentTimeMillis() + 5000;
        while (fragment.allConversations.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        ListView list = ((com.elnoren.mobile.chat.widget.LoadListView) activity.findViewById(com.elnoren.mobile.R.id.v_load_list)).getListView();
        int position = -1;
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof ConversationInfo && "u2".equals(((ConversationInfo) item).getId())) {
                position = i;
            }
        }
        assertTrue("the chat is listed", position >= 0);
        list.performItemClick(null, position, 0);
        ShadowLooper.idleMainLooper();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomerDialog);
        ((CustomerDialog) dialog).okButton.performClick();
        // The manager waits up to 5 s for each send's callback before it reports back.
        end = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The forwarded message was handed to the IM layer, addressed to the chosen chat.
        EMMessage sent = EMClient.getInstance().chatManager().getConversation("u2").getLastMessage();
        assertNotNull(sent);
        assertEquals("u2", sent.getTo());
        assertEquals(EMMessage.ChatType.Chat, sent.getChatType());
        assertEquals("Homework is due Friday", ((EMTextMessageBody) sent.getBody()).getMessage());
        assertTrue(activity.isFinishing());
    }
}
