package com.elnoren.video.player;

import android.content.Intent;

import com.elnoren.video.document.AudioChannelInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The audio player screen opened for a series.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerActivity3Test {

    @Test
    public void closingBeforeThePlayerServiceConnectsDoesNotCrash() {
        AudioChannelInfo info = new AudioChannelInfo();
        info.setDxid("a4");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPlayerActivity3.class)
                .putExtra("audioInfo", info);
        // Destroyed right after onCreate: no binding has connected yet.
        Robolectric.buildActivity(AudioPlayerActivity3.class, intent).create().destroy();
    }
}
