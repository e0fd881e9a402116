package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.document.Global;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.api.SdkInitializer;
import app.main.mobile.shelf.prefs.ShelfPrefs;
import app.net.ApiClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import java.util.concurrent.TimeUnit;

/**
 * The settings screen: a chosen reading style is stored and reported back; its about row opens
 * the about screen, whose version row asks the server and offers the newer version.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        SdkInitializer.init(RuntimeEnvironment.getApplication());
        Account account = new Account();
        account.setUid("1");
        account.setPuid("7");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
        ThemeSettings.styleIndex = 0;
        Global.verName = "";
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        ThemeSettings.styleIndex = 0;
        Global.verName = "";
        server.shutdown();
    }

    @Test
    public void choosingAStyleStoresItAndReportsTheChange() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.rbRedStyle).performClick();

        assertEquals(3, ThemeSettings.styleIndex);
        assertEquals(3, ShelfPrefs.getStyleIndex(activity));
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isUpdate", false));
    }

    @Test
    public void aboutChecksTheServerAndOffersTheNewerVersion() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\":1,\"msg\":{\"apkInfo\":{"
                + "\"downloadurl\":\"https://apps.example/app.apk\",\"version\":\"2.5\","
                + "\"message\":\"Faster start\",\"isForcedUpdate\":\"0\"}}}"));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.sivAbout).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();

        about.findViewById(R.id.rlUpgrade).performClick();

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull(request);
        assertTrue(request.getPath(), request.getPath().contains("puid=7"));
        long end = System.currentTimeMillis() + 5000;
        while (!(ShadowDialog.getLatestDialog() instanceof CustomerDialog) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        CustomerDialog dialog = (CustomerDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("2.5", ((TextView) about.findViewById(R.id.tvNewVersion)).getText().toString());
        assertEquals("https://apps.example/app.apk", Global.downloadUrl);
    }
}
