package com.elnoren.video.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import app.web.protocol.audio.VideoPlayerProtocol;

/**
 * A web page's list of videos opens the player, which takes the whole list and plays the first.
 */
@RunWith(RobolectricTestRunner.class)
public class SsvideoPlayerActivityTest {

    @Test
    public void pageVideoListPlaysInTheListPlayer() {
        // The first video is still loading when the screen is looked at.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://video.example/1.mp4"), new MediaInfo(60000, -1));
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new VideoPlayerProtocol(page, null).handle("{\"type\":1,\"playPosition\":0,\"videolist\":["
                + "{\"videoId\":\"v1\",\"videoName\":\"Lesson 1\",\"playUrl\":\"https://video.example/1.mp4\"},"
                + "{\"videoId\":\"v2\",\"videoName\":\"Lesson 2\",\"playUrl\":\"https://video.example/2.mp4\"}]}");
        Intent intent = shadowOf(page).getNextStartedActivity();

        SsvideoPlayerActivity player = Robolectric.buildActivity(SsvideoPlayerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, player.listPlayer.playlist.size());
        assertEquals(0, player.listPlayer.getPlayingPosition());
        assertEquals("https://video.example/1.mp4", player.listPlayer.videoUrl);
        assertEquals(1, player.listPlayer.getCurrentState());
        assertEquals(View.VISIBLE, player.listPlayer.getVisibility());
        assertEquals("Lesson 1", player.titleView.getText().toString());
    }
}
