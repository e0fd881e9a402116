package com.elnoren.mobile.resource.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.elnoren.mobile.resource.Resource;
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
import org.robolectric.shadows.ShadowLooper;

import app.database2.DbManager;
import course.resource.store.ResourceDao;

/**
 * My apps: moving an app out of the list reloads the list from the store.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemAppActivityTest {

    private ActivityController<SystemAppActivity> controller;

    @Before
    public void setUp() {
        DbManager.instance = null;
        ResourceDao.instance = null;
        Application application = RuntimeEnvironment.getApplication();
        app.database2.DbRegistry.initAll(application);
        Account account = new Account();
        account.setUid("6");
        account.setPuid("6");
        AccountManager.create(application, null).cachedAccount = account;
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        AccountManager.INSTANCE = null;
        DbManager.instance = null;
        ResourceDao.instance = null;
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void anEditedAppReloadsTheListThroughTheAppsOwnBroadcast() throws Exception {
        controller = Robolectric.buildActivity(SystemAppActivity.class).create().start().postCreate(null).resume();
        SystemAppActivity activity = controller.get();
        waitFor(() -> activity.resources.size() == 4);

        // An app saved to the root folder elsewhere while the list is open.
        Resource added = new Resource();
        added.setOwner("6");
        added.setCfid(0);
        added.setCataid("100000009");
        added.setKey("42");
        added.setContent("{\"appid\":\"42\",\"cataid\":\"100000009\",\"appname\":\"Maps\"}");
        activity.resourceStore.save(added);

        activity.onMove(activity.resources.get(0));
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<SystemAppEditActivity> editor =
                Robolectric.buildActivity(SystemAppEditActivity.class, edit).setup();
        editor.get().folderLayout.performClick();
        shadowOf(activity).receiveResult(edit, shadowOf(editor.get()).getResultCode(),
                shadowOf(editor.get()).getResultIntent());
        editor.pause().stop().destroy();

        // Three defaults are left and the reload brings in the added app.
        waitFor(() -> activity.resources.size() == 4);
        assertEquals(4, activity.resources.size());
        assertTrue(activity.resources.stream().anyMatch(r -> "42".equals(r.getKey())));
    }
}
