package app.mainpage.video.player;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elnoren.mobile.study.home.mainpage2.video.player.MainZhiVideoPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Resuming the shared player of an attached holder plays the paused video on.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerHolderTest {

    @After
    public void tearDown() {
        PlayerHolder.sharedPlayer = null;
    }

    @Test
    public void resumeSharedPlayerPlaysThePausedVideoOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MainZhiVideoPlayer player = new PlayerHolder().obtainPlayer(activity);
        // No media engine runs here, so the player is put in its paused state (5) directly.
        player.videoPlayer.setStateAndUi(5);

        PlayerHolder.resumeSharedPlayer();

        assertTrue(player.videoPlayer.isPlaying());
    }
}
