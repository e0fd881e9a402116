package chat.conversation.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.elnoren.mobile.chat.bean.MessageSearchResult;
import com.elnoren.mobile.chat.ui.ConversationSearchActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.net.ApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Searching chat records only: the server's matching people are paged through, then the chat
 * records are listed.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationSearchFragmentTest {

    private MockWebServer server;
    private ActivityController<ConversationSearchActivity> controller;
    private final List<String> personPages = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("search-person")) {
                    personPages.add(request.getPath());
                    return new MockResponse().setBody("{\"result\":1,\"data\":{\"allCount\":1,"
                            + "\"list\":[{\"uid\":\"7\",\"puid\":\"7\",\"name\":\"Homework Han\"}]}}");
                }
                return new MockResponse().setBody("{\"result\":0}");
            }
        });
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        app.database2.DbRegistry.initAll(RuntimeEnvironment.getApplication());
        Account account = new Account();
        account.setUid("5");
        account.setPuid("5");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        EMClient.getInstance().chatManager().deleteConversation("8", true);
        server.shutdown();
    }

    @Test
    public void chatRecordSearchListsRecordsAfterThePeoplePages() throws Exception {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.setTo("8");
        message.addBody(new EMTextMessageBody("Homework is due"));
        EMClient.getInstance().chatManager().updateMessage(message);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationSearchActivity.class);
        intent.putExtra("searchType", 63);
        controller = Robolectric.buildActivity(ConversationSearchActivity.class, intent).setup();
        ConversationSearchActivity activity = controller.get();
        activity.keywordInput.setText("Homework");
        ConversationSearchFragment fragment = (ConversationSearchFragment) activity.resultFragment;

        long end = System.currentTimeMillis() + 5000;
        while (!hasRecord(fragment) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertTrue("chat records not searched: " + fragment.searchResults, hasRecord(fragment));
        assertEquals(1, personPages.size());
    }

    private static boolean hasRecord(ConversationSearchFragment fragment) {
        for (Object item : new ArrayList<>(fragment.searchResults)) {
            if (item instanceof MessageSearchResult) {
                return true;
            }
        }
        return false;
    }
}
