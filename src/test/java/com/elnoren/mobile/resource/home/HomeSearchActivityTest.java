package com.elnoren.mobile.resource.home;

import static org.junit.Assert.assertEquals;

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
import app.search.history.SearchHistoryItem;
import app.search.history.db.SearchHistoryDao;

/**
 * The home resource search: a keyword picked from the search history is searched again and its
 * count rises by one.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeSearchActivityTest {

    private ActivityController<HomeSearchActivity> controller;

    @Before
    public void setUp() {
        DbManager.instance = null;
        SearchHistoryDao.instance = null;
        app.database2.DbRegistry.initAll(RuntimeEnvironment.getApplication());
        Account account = new Account();
        account.setUid("3");
        account.setPuid("3");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        AccountManager.INSTANCE = null;
        DbManager.instance = null;
        SearchHistoryDao.instance = null;
    }

    @Test
    public void pickingAHistoryKeywordCountsItOnce() throws Exception {
        SearchHistoryItem stored = new SearchHistoryItem();
        stored.setKeyword("algebra");
        stored.setCount(3);
        stored.setSearchTime(1000L);
        stored.setType(1);
        SearchHistoryDao.getInstance(RuntimeEnvironment.getApplication()).insert(stored);

        controller = Robolectric.buildActivity(HomeSearchActivity.class).setup();
        HomeSearchActivity activity = controller.get();
        long end = System.currentTimeMillis() + 5000;
        while (!activity.keywordEdit.isEnabled() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        activity.searchFragment.tagContainer.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(4, SearchHistoryDao.getInstance(activity).queryItem(1, "algebra").getCount());
    }
}
