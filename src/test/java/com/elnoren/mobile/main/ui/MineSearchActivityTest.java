package com.elnoren.mobile.main.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;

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
 * The search of my own shelf: a keyword sent from the search bar lists my stored resources
 * holding it.
 */
@RunWith(RobolectricTestRunner.class)
public class MineSearchActivityTest {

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

    @Test
    public void searchKeyListsMyMatchingResources() {
        MySubDataSearchActivityTest.store("5", "11", "Algebra notes");
        MySubDataSearchActivityTest.store("5", "12", "Physics");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MineSearchActivity.class);
        MineSearchActivity activity = Robolectric.buildActivity(MineSearchActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        activity.keywordEdit.setText("Phys");
        activity.keywordEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper();

        assertEquals(1, activity.searchFragment.listView.getAdapter().getCount());
        assertEquals("Physics", activity.searchFragment.listView.getAdapter().getItem(0));
    }
}
