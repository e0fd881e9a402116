package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageDispatcherTest {

    @After
    public void tearDown() {
        AccountManager.INSTANCE = null;
    }

    @Test
    public void activeContentOpensFromTheApplicationContext() throws Exception {
        Account account = new Account();
        account.setUid("1");
        account.setPuid("1");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
        JSONObject content = new JSONObject().put("resTitle", "Spring fair").put("resUrl", "https://active.example/42").put("activeId", "42");
        JSONObject message = new JSONObject().put("body", new JSONObject().put("content", content).toString());

        MessageDispatcher.openActiveContent(message, RuntimeEnvironment.getApplication());

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the active content did not open", next);
        assertEquals(WebAppCommonViewer.class.getName(), next.getComponent().getClassName());
        assertEquals("https://active.example/42", ((WebViewerParams) next.getParcelableExtra("webViewerParams")).getUrl());
    }
}
