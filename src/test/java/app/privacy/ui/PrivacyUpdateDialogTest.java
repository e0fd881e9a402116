package app.privacy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.elnoren.mobile.activity.PrivacyPolicyHelper;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.main.ui.MainTabChangeManager;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import account.AccountPrefs;
import app.api.SdkInitializer;
import app.clipboard.PrefsHelper;
import app.json.GsonFactory;

/**
 * After a login the account names the privacy policy version; a newer one than the user has seen
 * puts the update dialog over the main screen, and answering it records the version.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyUpdateDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The account manager is a process-wide singleton; a previous test's one would hold that
        // test's application.
        AccountManager.INSTANCE = null;
        SdkInitializer.init(RuntimeEnvironment.getApplication());
        Account account = new Account();
        account.setUid("11");
        account.setPuid("22");
        account.setPrivacyPolicyVersion("5");
        AccountPrefs.saveAccountJson(app, GsonFactory.toJson(account));
        AccountPrefs.savePuid(app, "22");
        AccountManager.getInstance().reloadAccount();
    }

    @After
    public void tearDown() {
        AccountManager.INSTANCE = null;
        // The main screen's last tab and its "active" flag outlive the test.
        MainTabActivity.mainTabActive = false;
        MainTabChangeManager.instance = null;
    }

    private void storeSeenVersion(String version) {
        PrefsHelper.getPreferences(app, PrivacyPolicyHelper.PREFS_NAME).edit()
                .putString(PrivacyPolicyHelper.KEY_PRIVACY_VERSION, version).commit();
    }

    @Test
    public void aNewerPolicyShowsTheDialogAndReadingItRecordsTheVersion() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        storeSeenVersion("3");
        PrivacyPolicyHelper.check(app);
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyUpdateDialog);
        assertTrue(dialog.isShowing());
        shadowOf(main).getNextStartedActivity();
        ((PrivacyUpdateDialog) dialog).readButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals("5", PrivacyPolicyHelper.getPrivacyVersion(app));
        Intent page = shadowOf(app).getNextStartedActivity();
        assertNotNull(page);
        WebViewerParams params = page.getParcelableExtra("webViewerParams");
        assertEquals("http://homewh.example/agree/agreement?appId=APP_ID&type=1", params.getUrl());
    }

    @Test
    public void aFirstRunOrAnOlderVersionShowsNoDialog() {
        Robolectric.buildActivity(MainTabActivity.class).setup();
        ShadowDialog.reset();

        storeSeenVersion("0");
        assertFalse(PrivacyPolicyHelper.isPolicyUpdated(app));
        // A first run records the account's version as the baseline.
        assertEquals("5", PrivacyPolicyHelper.getPrivacyVersion(app));

        storeSeenVersion("7");
        PrivacyPolicyHelper.check(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
