package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicHistory;
import com.elnoren.mobile.group.TopicTagsInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import app.api.SdkInitializer;
import app.group.cache.TopicHistoryDao;
import app.net.ApiClient;
import app.popup2.CacheManager;
import note.editor.EditorPage;
import note.editor.NoteEditorFragment;

/**
 * A topic written in the editor that a group's topic list opens ("write"), with the bundled editor
 * page answering the app's calls: the draft is saved as it is written, and Finish posts it.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateTopicActivityNewTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        Field lastClicks = CommonUtils.class.getDeclaredField("LAST_CLICK_TIMES");
        lastClicks.setAccessible(true);
        ((Map<?, ?>) lastClicks.get(null)).clear();
        // A topic to edit that another test handed over and no editor took stays in the cache.
        CacheManager.getInstance().remove(CreateTopicActivityNew.TOPIC_KEY);
        server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"result\":1,\"msg\":\"Posted\",\"data\":{\"id\":9}}"));
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        SdkInitializer.init(RuntimeEnvironment.getApplication());
        Account account = new Account();
        account.setUid("5");
        account.setPuid("5");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        server.shutdown();
    }

    @Test
    public void aWrittenTopicIsSavedAsDraftAndPosted() throws Exception {
        CreateTopicActivityNew activity = openNewTopic();
        NoteEditorFragment editor = (NoteEditorFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);

        try (EditorPage page = new EditorPage(editor)) {
            page.run("zss_editor.setTitle('Trip plan');"
                    + "zss_editor.insertHTML('Pack the tent<br>Bring water')");
            // The auto-save stores the draft that the group's draft list reads.
            TopicHistoryDao drafts = TopicHistoryDao.create(activity);
            long end = System.currentTimeMillis() + 10000;
            List<TopicHistory> stored = drafts.queryAllById("5", "42", "bbs42");
            while (stored.isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                page.answer();
                stored = drafts.queryAllById("5", "42", "bbs42");
            }
            assertEquals(1, stored.size());
            assertEquals("Trip plan", stored.get(0).getTitle());
            assertEquals("Pack the tent\nBring water", stored.get(0).getContent());
            assertTrue(stored.get(0).getLabel_list(), stored.get(0).getLabel_list().contains("\"u1\""));

            activity.rightAction.performClick();
            end = System.currentTimeMillis() + 10000;
            while (!activity.isFinishing() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                page.answer();
            }
        }
        assertTrue(activity.isFinishing());
        assertEquals("Posted", ShadowToast.getTextOfLatestToast());
        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("/apis/topic/addTopic", request.getPath());
        String body = URLDecoder.decode(request.getBody().readUtf8(), "UTF-8");
        assertTrue(body, body.contains("topicTitle=Trip plan"));
        assertTrue(body, body.contains("topicContent=Pack the tent\nBring water"));
        assertTrue(body, body.contains("label=u1"));
    }

    @Test
    public void saveInTheCloseMenuStoresTheDraftAndCloses() throws Exception {
        CreateTopicActivityNew activity = openNewTopic();
        NoteEditorFragment editor = (NoteEditorFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        try (EditorPage page = new EditorPage(editor)) {
            page.run("zss_editor.setTitle('Trip plan');"
                    + "zss_editor.insertHTML('Pack the tent<br>Bring water')");
            activity.onBackPressed();
            page.answer();
            // A new topic's close menu keeps the dialog's own texts; the user taps 保存.
            assertTrue(activity.popupWindow.isShowing());
            ViewGroup menu = (ViewGroup) ((ViewGroup) activity.popupWindow.getContentView()).getChildAt(0);
            View save = null;
            for (int i = 0; i < menu.getChildCount(); i++) {
                if (menu.getChildAt(i) instanceof TextView && "保存".contentEquals(((TextView) menu.getChildAt(i)).getText())) {
                    save = menu.getChildAt(i);
                }
            }
            save.performClick();
            long end = System.currentTimeMillis() + 10000;
            while (!activity.isFinishing() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                page.answer();
            }
        }
        assertTrue(activity.isFinishing());
        List<TopicHistory> stored = TopicHistoryDao.create(activity).queryAllById("5", "42", "bbs42");
        assertEquals(1, stored.size());
        assertEquals("Trip plan", stored.get(0).getTitle());
        assertEquals("Pack the tent\nBring water", stored.get(0).getContent());
    }

    private static CreateTopicActivityNew openNewTopic() {
        TopicTagsInfo label = new TopicTagsInfo();
        label.setUuid("u1");
        label.setName("Trips");
        Group group = new Group();
        group.setId("42");
        group.setBbsid("bbs42");
        group.setCircleLabel(Collections.singletonList(label));
        // The intent TopicRootListFragment.openCreateTopic sends from the list of the label "Trips".
        Bundle bundle = new Bundle();
        bundle.putParcelable("createTopicLable", label);
        bundle.putParcelable("groupInfo", group);
        bundle.putParcelable("courseGroupClassInfo", null);
        bundle.putParcelable("chapterDiscuss", null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateTopicActivityNew.class).putExtra("args", bundle);
        return Robolectric.buildActivity(CreateTopicActivityNew.class, intent).setup().get();
    }
}
