package com.elnoren.fanya.aphone.ui.chapter.detail.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.net.ApiClient;
import chapter.detail.card.CardWrapperFragment;
import chapter.detail.card.ChapterCardFragment;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A chapter with two cards: one page per card, and the shown card's page loads its cards
 * address.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterDetailActivityTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("gas/knowledge")) {
                    return new MockResponse().setBody("{\"data\":[{\"id\":\"k1\",\"name\":\"Motion\",\"card\":{\"data\":["
                            + "{\"id\":\"c1\",\"title\":\"Speed\",\"description\":\"<p>v</p>\",\"cardorder\":0},"
                            + "{\"id\":\"c2\",\"title\":\"Force\",\"description\":\"<p>F</p>\",\"cardorder\":1}]}}]}");
                }
                return new MockResponse().setBody("{\"result\":0}");
            }
        });
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        Account account = new Account();
        account.setUid("1");
        account.setPuid("10");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        server.shutdown();
    }

    @Test
    public void twoCardsGiveTwoPagesAndTheShownCardLoadsItsPage() throws Exception {
        // The extras the teacher's chapter list puts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChapterDetailActivity.class);
        intent.putExtra("knowledgeId", "k1");
        intent.putExtra("courseId", "300");
        intent.putExtra("fid", "100");
        intent.putExtra("comefrom", "teacher");
        ChapterDetailActivity activity = Robolectric.buildActivity(ChapterDetailActivity.class, intent).setup().get();

        for (int i = 0; i < 50 && activity.adapter.getCount() < 2; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, activity.adapter.getCount());
        assertEquals("Motion", activity.toolbar.getTitleView().getText().toString());

        CardWrapperFragment wrapper = (CardWrapperFragment) activity.adapter.getFragments().get(0);
        for (int i = 0; i < 20 && wrapper.getCardFragment() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        ChapterCardFragment card = (ChapterCardFragment) wrapper.getCardFragment();
        assertNotNull(card);
        shadowOf(Looper.getMainLooper()).idle();
        String loaded = shadowOf(card.webView).getLastLoadedUrl();
        assertNotNull(loaded);
        assertTrue(loaded, loaded.contains("knowledge/cards") && loaded.contains("courseid=300") && loaded.contains("knowledgeid=k1"));
    }
}
