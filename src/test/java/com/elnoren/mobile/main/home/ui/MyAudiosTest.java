package com.elnoren.mobile.main.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.video.player.AudioPlayerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import app.main.core.rss.data.ResourceDataManager;
import app.net.ApiClient;

/**
 * The user's audio grid lists the subscribed audio channels; a cell's play button hands the
 * channel to the player service, which asks the server for its first page of episodes.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAudiosTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        server.shutdown();
    }

    @Test
    public void playButtonHandsTheChannelToThePlayerService() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\":1,\"pageCount\":1,\"data\":[]}"));
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        Application app = RuntimeEnvironment.getApplication();
        Account account = new Account();
        account.setPuid("8");
        AccountManager.create(app, null).cachedAccount = account;
        ResourceDataManager.getInstance(app).addChannel(MyVideosTest.channel("a1", "Stories", 4));
        AudioPlayerService service = Robolectric.setupService(AudioPlayerService.class);
        AudioPlayerService.PlayerBinder binder = (AudioPlayerService.PlayerBinder) service.onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioPlayerService.class), binder);

        MyAudios audios = Robolectric.buildActivity(MyAudios.class).setup().get();
        long end = System.currentTimeMillis() + 5000;
        while ((audios.adapter.getCount() == 0 || audios.playerBinder == null) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, audios.adapter.getCount());
        assertEquals("Stories", ((RssChannelInfo) audios.adapter.getItem(0)).getChannel());

        View cell = audios.adapter.getView(0, null, audios.gridView);
        cell.findViewById(R.id.ivPlay).performClick();
        assertEquals("a1", binder.getSeriesId());
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(request.getPath(), request.getPath().contains("getAudioItems") && request.getPath().contains("dxid=a1"));
    }

    @Test
    public void closingBeforeThePlayerConnectsClosesTheScreen() {
        Account account = new Account();
        account.setPuid("8");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;

        MyAudios audios = Robolectric.buildActivity(MyAudios.class).create().destroy().get();
        assertTrue(audios.isDestroyed());
    }
}
