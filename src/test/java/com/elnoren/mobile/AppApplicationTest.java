package com.elnoren.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.arch.lifecycle.Lifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.api.CrashHandler;
import app.api.SdkInitializer2;
import app.lib.base.http.AcceptLanguageUtil;
import app.lib.weblink.route.WebLinkRouter;
import app.result.ResultDispatcherHolder;
import com.elnoren.study.account.AccountManager;

/**
 * Robolectric creates AppApplication from the manifest and runs its onCreate before the test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppApplicationTest {

    @Test
    public void onCreateRunsTheStartupSteps() {
        AppApplication application = (AppApplication) RuntimeEnvironment.getApplication();

        assertEquals(Lifecycle.State.RESUMED, application.getLifecycle().getCurrentState());
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        assertNotNull(AccountManager.getInstance());
        assertNotNull(AcceptLanguageUtil.getConfig());
        assertNotNull(WebLinkRouter.getInstance().getRouter());
        assertNotNull(ResultDispatcherHolder.getInstance().getDispatcher());
        // A fresh install is a guest who has not accepted the policy: the push SDKs wait.
        assertTrue(AccountManager.getInstance().isGuest());
        assertFalse(SdkInitializer2.isInitialized());
    }
}
