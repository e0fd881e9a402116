package app.mine.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.main.ui.MainTabChangeManager;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.api.SdkInitializer;
import app.web.WebLauncher;

/**
 * A guest on the mine tab sees "not logged in", and tapping the profile or the settings card opens
 * the login page instead of the screen behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Before
    public void setUp() {
        // The account manager is a process-wide singleton; a previous test's one would hold that
        // test's application.
        AccountManager.INSTANCE = null;
        SdkInitializer.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        AccountManager.INSTANCE = null;
        // The main screen's last tab and its "active" flag outlive the test.
        MainTabActivity.mainTabActive = false;
        MainTabChangeManager.instance = null;
    }

    @Test
    public void aGuestTappingProfileOrSettingsGetsTheLoginPage() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class)
                .putExtra(MainTabActivity.EXTRA_SWITCH_TO_MINE_TAB, true);
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment mineTab = activity.getSupportFragmentManager().findFragmentByTag(MainTabActivity.TAB_MINE);
        TextView name = mineTab.getView().findViewById(R.id.tv_name);
        assertEquals(activity.getString(R.string.unlogin), name.getText().toString());

        for (int card : new int[]{R.id.cv_personal_info, R.id.cv_settings}) {
            mineTab.getView().findViewById(card).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(WebAppViewerActivity.class.getName(), next.getComponent().getClassName());
            WebViewerParams params = next.getParcelableExtra(WebLauncher.EXTRA_PARAMS);
            assertEquals("http://campus.example/ydd/login", params.getUrl());
            assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
