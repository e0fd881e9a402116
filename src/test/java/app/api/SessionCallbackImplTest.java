package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.classtask.BookState;
import app.image3.PreferenceUtils;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.study.account.LoginMethodHelper;
import com.elnoren.study.account.AccountManager;

/**
 * The app registers its session callback when it starts; signing out through AccountManager runs its
 * teardown, so the next account does not inherit the last one's state.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionCallbackImplTest {

    @After
    public void tearDown() {
        AccountManager.INSTANCE = null;
        LessonOnlineManager.instance = null;
        LoginMethodHelper.instance = null;
        BookState.selectedFiles = 0;
    }

    @Test
    public void signingOutClearsTheSignedInUsersState() {
        Application app = RuntimeEnvironment.getApplication();
        // State the signed-in user left behind: cached course data, a list selection, an automatic login.
        PreferenceUtils.putLong(app, "course", "last_course_sync", 42L);
        BookState.selectedFiles = 3;
        LoginMethodHelper.getInstance().setLoginMethod(LoginMethodHelper.LoginMethod.AutoLogin);

        AccountManager.getInstance().logout();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(app.getSharedPreferences("course", 0).getAll().isEmpty());
        assertEquals(0, BookState.selectedFiles);
        // The teardown's last step ran: the next login is a manual one.
        assertTrue(LoginMethodHelper.getInstance().isManualLogin());
    }
}
