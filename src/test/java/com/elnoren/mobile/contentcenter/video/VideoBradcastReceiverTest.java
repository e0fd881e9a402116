package com.elnoren.mobile.contentcenter.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.elnoren.video.document.AudioChannelInfo;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.player.AudioPlayerActivity3;
import com.elnoren.video.player.SsvideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import shared.mobile.content.action.ContentActions;

/**
 * Content broadcasts reach the receiver declared in the manifest, which opens the named screen.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoBradcastReceiverTest {

    @Test
    public void broadcastsOpenTheSeriesPlayers() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(ContentActions.ACTION_VIDEO_OPERATE)
                .putExtra("module", 6).putExtra("seriesId", "s6"));
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SsvideoPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("s6", ((VideoSeriesInfo) next.getSerializableExtra("SeriesInfo")).getSerid());

        app.sendBroadcast(new Intent(ContentActions.ACTION_AUDIO_SERIES).putExtra("seriesId", "a4"));
        ShadowLooper.idleMainLooper();
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(AudioPlayerActivity3.class.getName(), next.getComponent().getClassName());
        assertEquals("a4", ((AudioChannelInfo) next.getSerializableExtra("audioInfo")).getDxid());
    }

    @Test
    public void playWithoutAVideoOpensNothing() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(ContentActions.ACTION_VIDEO_PLAY).putExtra("module", 1));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
