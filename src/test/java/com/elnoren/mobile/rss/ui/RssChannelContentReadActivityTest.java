package com.elnoren.mobile.rss.ui;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.document.RssFavoriteInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.favorite.FavoriteStore;
import lib.app.module.rss.data.ReadStatusManager;

/**
 * Reading my favorite articles: the article opened is marked read for my account.
 */
@RunWith(RobolectricTestRunner.class)
public class RssChannelContentReadActivityTest {

    private ActivityController<RssChannelContentReadActivity> controller;

    @Before
    public void setUp() {
        Account account = new Account();
        account.setUid("71");
        account.setPuid("71");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        AccountManager.INSTANCE = null;
    }

    private static void addFavorite(FavoriteStore store, String id) {
        RssFavoriteInfo info = new RssFavoriteInfo();
        info.setNewsId(id);
        info.setTitle("Article " + id);
        info.setDetailUrl("http://news.example/" + id);
        store.addFavorite(info);
    }

    @Test
    public void openedArticleIsMarkedRead() throws Exception {
        FavoriteStore store = FavoriteStore.getInstance(RuntimeEnvironment.getApplication(), "71");
        addFavorite(store, "n2");
        addFavorite(store, "n1");

        // The second favorite of the list is tapped.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RssChannelContentReadActivity.class)
                .putExtra("position", 2).putExtra("id", "n2").putExtra("favorite", true);
        controller = Robolectric.buildActivity(RssChannelContentReadActivity.class, intent).setup();
        RssChannelContentReadActivity activity = controller.get();
        long end = System.currentTimeMillis() + 5000;
        while (activity.viewPager.getCurrentItem() != 1 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertTrue(new ReadStatusManager(activity).getItem("n2").getAlreadyReadedUsers().contains("71"));
    }
}
