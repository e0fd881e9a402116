package pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.api.SdkInitializer;
import app.image3.PreferenceUtils;
import app.list.IntentRouter;
import app.net.ApiClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The pay screen as a red packet opens it: the wallet's balance is asked for and shown.
 */
@RunWith(RobolectricTestRunner.class)
public class PayFragmentTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        SdkInitializer.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        server.shutdown();
    }

    @Test
    public void theWalletBalanceIsShown() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\":1,\"msg\":\"1250\"}"));
        // As CreateRedPacketFragment opens it for a new red packet.
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        bundle.putInt("money", 500);
        bundle.putString("orderInfo", "{}");
        bundle.putInt("category", 3);
        bundle.putString("type", "123");
        IntentRouter.startFragment(app, new Intent(app, PayFragment.class).putExtras(bundle));
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        TextView balance = activity.findViewById(R.id.tv_balances);
        long end = System.currentTimeMillis() + 5000;
        while (balance.getText().length() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(balance.getText().toString(), balance.getText().toString().contains("¥12.5"));
        assertEquals("/api/purse", server.takeRequest().getPath());
    }

    @Test
    public void aPrizePacketKeepsTheWalletOverASavedWeChatChoice() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\":1,\"msg\":\"1250\"}"));
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtils.putInt(app, "last_pay_type", 1);
        // As CreateRedPacketFragment opens it for a prize red packet with no server rule.
        Bundle bundle = new Bundle();
        bundle.putInt("money", 500);
        bundle.putString("orderInfo", "{}");
        bundle.putInt("category", 3);
        bundle.putInt("prize_sign", 1);
        IntentRouter.startFragment(app, new Intent(app, PayFragment.class).putExtras(bundle));
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        TextView balance = activity.findViewById(R.id.tv_balances);
        long end = System.currentTimeMillis() + 5000;
        while (balance.getText().length() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(balance.getText().toString(), balance.getText().toString().contains("¥12.5"));
        assertTrue(((CheckBox) activity.findViewById(R.id.cb_wallet_selected)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.cb_wx_selected)).isChecked());
    }
}
