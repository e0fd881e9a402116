package app.attachment.videoupload;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import app.base.lifecycle.AppLifecycleManager;

/**
 * A revoke command that the IM service delivers removes the revoked message from its chat; an app
 * alert that arrives while no activity is current is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatCmdManagerTest {

    @Test
    public void receivedRevokeCommandRemovesTheMessage() throws Exception {
        // The IM entry is made at sign-in, as SessionCallbackImpl does.
        ChatManager.getInstance(RuntimeEnvironment.getApplication());
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setFrom("peer");
        EMConversation conversation = EMClient.getInstance().chatManager()
                .getConversation("peer", EMConversation.EMConversationType.Chat, true);
        conversation.insertMessage(message);

        EMMessage revoke = EMMessage.createReceiveMessage(EMMessage.Type.CMD);
        revoke.setFrom("peer");
        revoke.addBody(new EMCmdMessageBody("REVOKE_FLAG"));
        revoke.setAttribute("msgId", message.getMsgId());
        deliverCmd(revoke);
        assertNotNull(conversation.getMessage(message.getMsgId(), false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertNull(conversation.getMessage(message.getMsgId(), false));
    }

    @Test
    public void appAlertWithNoCurrentActivityIsIgnored() throws Exception {
        ChatManager.getInstance(RuntimeEnvironment.getApplication());
        // The app is in the background: no activity is current.
        AppLifecycleManager.getInstance().currentActivity = null;
        EMMessage alert = EMMessage.createReceiveMessage(EMMessage.Type.CMD);
        alert.setFrom("admin");
        alert.addBody(new EMCmdMessageBody("CMD_APP_ALERT"));
        alert.setAttribute("alertData", "{\"type\":1,\"alert\":{\"title\":\"Notice\",\"msg\":\"Hello\"},"
                + "\"data\":{\"url\":\"http://localhost/notice\"}}");

        deliverCmd(alert);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Hands the command to the listeners registered with the IM stand-in, as the SDK does on
     * receipt.
     */
    @SuppressWarnings("unchecked")
    private static void deliverCmd(EMMessage message) throws Exception {
        Field field = EMClient.getInstance().chatManager().getClass().getDeclaredField("messageListeners");
        field.setAccessible(true);
        for (EMMessageListener listener : (List<EMMessageListener>) field.get(EMClient.getInstance().chatManager())) {
            listener.onCmdMessageReceived(Collections.singletonList(message));
        }
    }
}
