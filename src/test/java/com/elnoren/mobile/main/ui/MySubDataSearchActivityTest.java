package com.elnoren.mobile.main.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;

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
import org.robolectric.shadows.ShadowLooper;

import app.database2.DbManager;
import course.resource.store.ResourceDao;

/**
 * The search of my collections that the shelf folder opens for a result: a typed keyword lists my
 * stored resources holding it, and a tap hands the resource back to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class MySubDataSearchActivityTest {

    @Before
    public void setUp() {
        DbManager.instance = null;
        ResourceDao.instance = null;
        app.database2.DbRegistry.initAll(RuntimeEnvironment.getApplication());
        Account account = new Account();
        account.setUid("5");
        account.setPuid("5");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() {
        AccountManager.INSTANCE = null;
        DbManager.instance = null;
        ResourceDao.instance = null;
    }

    static void store(String owner, String key, String name) {
        Resource resource = new Resource();
        resource.setOwner(owner);
        resource.setCataid("100000017");
        resource.setKey(key);
        resource.setContent("{\"cfid\":" + key + ",\"folderName\":\"" + name + "\"}");
        ResourceDao.getInstance(RuntimeEnvironment.getApplication()).save(resource);
    }

    @Test
    public void typedKeywordListsMyResourcesAndATapReturnsOne() {
        store("5", "11", "Algebra notes");
        store("5", "12", "Physics");
        store("6", "13", "Algebra of another user");

        // Started as the shelf folder starts it: no extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MySubDataSearchActivity.class);
        MySubDataSearchActivity activity =
                Robolectric.buildActivity(MySubDataSearchActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        MineSearchFragment fragment = (MineSearchFragment) activity.getSupportFragmentManager()
                .findFragmentById(com.elnoren.mobile.R.id.flContainer);

        fragment.keywordEdit.setText("Algebra");
        fragment.keywordEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(1, fragment.listView.getAdapter().getCount());
        assertEquals("Algebra notes", fragment.listView.getAdapter().getItem(0));

        shadowOf(fragment.listView).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Resource chosen = shadowOf(activity).getResultIntent().getBundleExtra("data").getParcelable("resource");
        assertEquals("11", chosen.getKey());
    }
}
