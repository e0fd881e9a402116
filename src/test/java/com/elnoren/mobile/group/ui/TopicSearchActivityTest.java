package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import app.api.SdkInitializer;
import app.group.listing.GroupUtils;
import app.group.listing.TopicNavigator;
import app.net.ApiClient;

import java.util.ArrayList;

/**
 * A group's topic search, opened the way the group's topic list opens it: the screen starts with
 * the group, and on close hands the caller the topics deleted and changed meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicSearchActivityTest {

    @Before
    public void setUp() {
        // No request is answered here; any that is made goes to an unused local port.
        ApiClient.hostOverride = "http://127.0.0.1:9/";
        app.database2.DbRegistry.initAll(RuntimeEnvironment.getApplication());
        SdkInitializer.init(RuntimeEnvironment.getApplication());
        Account account = new Account();
        account.setUid("1");
        account.setPuid("1");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
    }

    private static Topic topic(long id) {
        Topic t = new Topic();
        t.setId(id);
        return t;
    }

    @Test
    public void opensWithTheGroupAndReportsDeletedAndChangedTopicsOnClose() {
        Group group = new Group();
        group.setId("42");
        group.setBbsid("b7");
        GroupUtils.openTopicSearch(RuntimeEnvironment.getApplication(), group, null, null, null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TopicSearchActivity.class.getName(), started.getComponent().getClassName());

        TopicSearchActivity activity =
                Robolectric.buildActivity(TopicSearchActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.searchFragment.isAdded());
        assertEquals("b7", activity.searchFragment.group.getBbsid());

        // Topic 7 is edited, then deleted, in the detail screen; topic 8 is edited.
        TopicNavigator.getInstance().notifyTopicUpdated(topic(7));
        TopicNavigator.getInstance().notifyTopicDeleted(topic(7));
        TopicNavigator.getInstance().notifyTopicUpdated(topic(8));
        activity.finish();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Bundle result = shadow.getResultIntent().getBundleExtra("args");
        assertNotNull(result);
        ArrayList<?> deleted = (ArrayList<?>) result.getSerializable("deletedTopicList");
        ArrayList<?> changed = (ArrayList<?>) result.getSerializable("changedTopicList");
        assertEquals(1, deleted.size());
        assertEquals(7, ((Topic) deleted.get(0)).getId());
        assertEquals(1, changed.size());
        assertEquals(8, ((Topic) changed.get(0)).getId());
    }
}
