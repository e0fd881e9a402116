package app.invitecode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.ui.InvitationCodeActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.UnitConfigInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import account.AccountPrefs;
import app.api.SdkInitializer;
import app.net.ApiClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The invitation code screen as the group home opens it: the entered code is sent to the server
 * while the loading cover, which holds its own text, tells the user it is being checked; a valid
 * code becomes the account's invitation code.
 */
@RunWith(RobolectricTestRunner.class)
public class InvitationCodeFragmentTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        for (int i = 0; i < 20; i++) {
            server.enqueue(new MockResponse().setBody("{\"result\":0,\"errorCode\":-1,\"errorMsg\":\"unknown code\"}"));
        }
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        SdkInitializer.init(RuntimeEnvironment.getApplication());
        Account account = new Account();
        account.setUid("1");
        account.setPuid("1");
        account.setUnitConfigInfo(new UnitConfigInfo());
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        server.shutdown();
    }

    @Test
    public void enteredCodeIsSentForChecking() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvitationCodeActivity.class);
        intent.putExtra("fromWhere", "home_update");
        intent.putExtra("mustBindHome", 0);
        InvitationCodeActivity activity = Robolectric.buildActivity(InvitationCodeActivity.class, intent).setup().get();
        View root = activity.fragment.getView();
        assertEquals(View.GONE, root.findViewById(R.id.pbWait).getVisibility());

        ((EditText) root.findViewById(R.id.etInvitationCode)).setText("ABC123");
        root.findViewById(R.id.btnValidInviteCode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView loadingText = root.findViewById(R.id.tvLoading);
        assertEquals(activity.getString(R.string.validating), loadingText.getText().toString());
        assertTrue(loadingText.getParent() == root.findViewById(R.id.pbWait));

        RecordedRequest request;
        do {
            request = server.takeRequest(5, TimeUnit.SECONDS);
        } while (request != null && !(request.getPath() + request.getBody().readUtf8()).contains("ABC123"));
        assertTrue("the code was not sent", request != null);
        for (int i = 0; i < 100 && root.findViewById(R.id.pbWait).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, root.findViewById(R.id.pbWait).getVisibility());
    }

    @Test
    public void aValidCodeUpdatesTheAccountsCode() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("{\"result\":1,\"msg\":\"Code accepted\","
                        + "\"data\":{\"homeConfig\":{\"dwcode\":\"NEW1\"}}}");
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvitationCodeActivity.class);
        intent.putExtra("fromWhere", "home_update");
        intent.putExtra("mustBindHome", 0);
        InvitationCodeActivity activity = Robolectric.buildActivity(InvitationCodeActivity.class, intent).setup().get();
        View root = activity.fragment.getView();
        ((EditText) root.findViewById(R.id.etInvitationCode)).setText("ABC123");
        root.findViewById(R.id.btnValidInviteCode).performClick();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertEquals("NEW1", AccountPrefs.getAccount(RuntimeEnvironment.getApplication()).getInvitecode());
    }
}
