package app.attachment.videoupload;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ChatMessageBody;
import com.elnoren.mobile.chat.dao.MessageLimiteDatabase;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import app.async.AsyncCallback;
import app.net.ApiClient;

/**
 * The unit's message limit: with a limit of one message in the window, the first forward goes out
 * and is recorded, the second is refused with the unit's message.
 */
@RunWith(RobolectricTestRunner.class)
public class ForwardMessageManagerTest {

    private MockWebServer server;
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"result\":1,\"data\":{\"list\":[],"
                + "\"unitLimit\":{\"msgNum\":1,\"msgNumTime\":10,\"msgNumMsg\":\"Too many messages\"}}}"));
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        Account account = new Account();
        account.setUid("5");
        account.setPuid("5");
        account.setFid("100");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        server.shutdown();
        AccountManager.INSTANCE = null;
        MessageLimitManager.instance = null;
        MessageLimiteDatabase.INSTANCE = null;
    }

    private void forwardText(ForwardMessageManager manager, String text) throws Exception {
        ChatMessageBody body = new ChatMessageBody();
        body.setType(EMMessage.Type.TXT);
        body.setMessageBody(new EMTextMessageBody(text));
        List<ChatMessageBody> bodies = new ArrayList<>();
        bodies.add(body);
        int before = results.size();
        manager.forwardMessages(bodies, new AsyncCallback() {
            @Override
            public void onPostExecute(Object result) {
                results.add(result);
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (results.size() == before && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void secondForwardIsLimited() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MessageLimitManager limits = MessageLimitManager.getInstance(app);
        limits.loadLimitData();
        long end = System.currentTimeMillis() + 5000;
        while (limits.getUnitLimit() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, limits.getUnitLimit().getMsgNum());

        ForwardMessageManager manager = new ForwardMessageManager(app);
        ConversationInfo target = new ConversationInfo();
        target.setId("7");
        target.setType(1);
        manager.setTarget(target);

        forwardText(manager, "first");
        assertEquals(1, results.size());
        assertEquals(1, MessageLimiteDatabase.getInstance(app).getMessageLimiteDao()
                .queryMessages("5", System.currentTimeMillis(), 600000).size());

        forwardText(manager, "second");
        assertEquals(ForwardMessageManager.RESULT_DONE, results.get(1));
        assertEquals("Too many messages", ShadowToast.getTextOfLatestToast());
        assertEquals(1, MessageLimiteDatabase.getInstance(app).getMessageLimiteDao()
                .queryMessages("5", System.currentTimeMillis(), 600000).size());
    }
}
